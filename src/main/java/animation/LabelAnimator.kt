package animation

import android.animation.ValueAnimator
import android.util.TypedValue
import android.view.View
import android.view.animation.Interpolator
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

    fun animateTextSize(label: TextView, fromSize: Float, toSize: Float) = animateLabel(label, fromSize, toSize)

    /** Scales the view to the given factors, then runs the end action. */
    fun animateScale(view: View, scaleX: Float, scaleY: Float, duration: Long, endAction: (() -> Unit)? = null) {
        view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(duration)
            .withEndAction { endAction?.invoke() }.start()
    }

    fun fadeOut(view: View, duration: Long, interpolator: Interpolator) {
        view.animate().alpha(0f).setDuration(duration).setInterpolator(interpolator).start()
    }

    /** Shows the view from the start alpha and fades it fully in. */
    fun fadeTo(view: View, duration: Long, interpolator: Interpolator, startAlpha: Float) {
        view.alpha = startAlpha
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start()
    }
}
