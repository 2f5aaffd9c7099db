/*
 * A constraint layout card that shows an icon with two lines of text, inflating its
 * GuidelineCardBinding layout on first use. setTitleDetail writes the title argument into
 * subtitleText, the text argument into titleText and the drawable into icon.
 */
package app.forms

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.GuidelineCardBinding

class TitleDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding by lazy {
        GuidelineCardBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setTitleDetail(title: String, text: String, drawable: Drawable) {
        binding.apply {
            this.subtitleText.text = title
            this.titleText.text = text
            this.icon.setImageDrawable(drawable)
        }
    }
}
