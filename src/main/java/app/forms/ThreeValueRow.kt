/*
 * A horizontal row of three equal-width DualTextView cells, each showing a formatted number with
 * its unit on top and a label below. init builds one set of weighted layout params, converting
 * marginBottom from dp to pixels, and adds the cells in order. The setters then fill a cell's
 * upper text with the value rounded by formatNumberWithRounding and followed by unit. The third
 * cell also recolours both of its texts by the sign of its value.
 */
package app.forms

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.string

class ThreeValueRow @JvmOverloads constructor(
    context:Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val defaultTextColor:Int = R.color.white,
    val marginBottom: Int =0
): LinearLayout(context, attrs, defStyleAttr) {

        private val x: DualTextView
        private val y: DualTextView
        private val z: DualTextView

        /**
         * unit is read on each set*Value call, so changing it affects only the values set
         * afterwards.
         */
        var unit: String = "T"

        fun applyBackground(@ColorRes color: Int) {
                setBackgroundColor(ContextCompat.getColor(context, color))
        }

        fun setTextColors(@ColorRes color: Int) {
                x.setUpTextColor(color)
                x.setDownTextColor(color)

                y.setUpTextColor(color)
                y.setDownTextColor(color)

                z.setUpTextColor(color)
                z.setDownTextColor(color)
        }

        fun setFirstValue(value: Double) {
                x.setUpText("${formatNumberWithRounding(value)} $unit")
        }

        fun setThirdValue(value: Double) {
                z.setUpText("${formatNumberWithRounding(value)} $unit")
                // Zero and positive values use defaultTextColor, while a negative value such as
                // -2.5 turns both texts of the third cell black.
                val color = if (value >= 0) defaultTextColor else R.color.black
                z.setDownTextColor(color)
                z.setUpTextColor(color)
        }

        fun setThirdLabel(text: String) { z.setDownText(text) }

        fun setSecondValue(value: Double) {
                y.setUpText("${formatNumberWithRounding(value)} $unit")
        }

        init {
                // A weightSum of 3, with each cell weighted 1, gives every cell a third of the
                // row's width.
                weightSum = 3f
                orientation = HORIZONTAL
                val layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                ).apply {
                        // With marginBottom 8 at density 3 the margin is 24px; without resources
                        // the raw value is used as pixels. This single params object is shared by
                        // all three cells.
                        val marginPx = App.compositionRoot.resources?.let { resources ->
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        marginBottom.toFloat(),
                                        resources.displayMetrics
                                ).toInt()
                        } ?: marginBottom


                        setMargins(0,0,0,marginPx)
                }
                x = DualTextView(context).apply {
                        setDownText(string(R.string.title_in))
                        setLayoutParams(layoutParams)
                }
                y = DualTextView(context).apply {
                        setDownText(string(R.string.title_out))
                        setLayoutParams(layoutParams)
                }

                z = DualTextView(context).apply {
                    setDownText(string(2131952869))
                    setLayoutParams(layoutParams)
                }


                addView(x)
                addView(y)
                addView(z)
        }
}
