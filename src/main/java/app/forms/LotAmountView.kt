/*
 * A constraint layout that shows one line of text, built from a lot and an amount through a format
 * string resource. Its SingleTextBinding layout is inflated and attached on first use, so the
 * first setLotAmount call creates it.
 */
package app.forms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.SingleTextBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.string

class LotAmountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding by lazy {
        SingleTextBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setLotAmount(lotText: String, amountText: String) {
        this.binding.text.text = string(R.string.format_lot_amount, lotText, amountText)
    }
}
