/*
 * A row of two stacked texts, a title and a subtitle, whose text and colour resources are set
 * independently. The layout is inflated lazily, so the row stays empty until the first setter
 * runs.
 */
package app.forms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import app.ui.binding.TwoTextRowBinding
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.R

class DualTextView(context: Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0
    ) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding: TwoTextRowBinding by lazy {
        TwoTextRowBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Applies the colour on every call, so leaving out the colour resets it to text_col3 and
     * overrides an earlier setDownTextColor.
     */
    fun setDownText(downText: String, @ColorRes textColor: Int = R.color.text_col3) {
        binding.subtitleText.text = downText
        binding.subtitleText.setTextViewColorRes(textColor)
    }

    fun setUpText(upText: String) {
        binding.titleText.text = upText
    }

    fun setDownTextColor(@ColorRes textColor: Int) {
        binding.subtitleText.setTextViewColorRes(textColor)
    }
    fun setUpTextColor(@ColorRes textColor: Int) {
        binding.titleText.setTextViewColorRes(textColor)
    }
}
