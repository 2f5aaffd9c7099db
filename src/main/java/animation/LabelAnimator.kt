package animation

import android.animation.ValueAnimator
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Short animations of a label's text: its size (in sp) and its colour.
 */
object LabelAnimator {

    fun animateLabel(label: TextView, fromSize: Float, toSize: Float, duration: Long = 180L) {
        ValueAnimator.ofFloat(fromSize, toSize).apply {
            this.duration = duration
            addUpdateListener { label.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.animatedValue as Float) }
            start()
        }
    }

    fun animateTextColor(label: TextView, @ColorRes colorRes: Int, duration: Long) {
        ValueAnimator.ofArgb(label.currentTextColor, ContextCompat.getColor(label.context, colorRes)).apply {
            this.duration = duration
            addUpdateListener { label.setTextColor(it.animatedValue as Int) }
            start()
        }
    }
}
