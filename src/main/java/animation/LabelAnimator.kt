package animation

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.util.TypedValue
import android.view.View
import android.view.animation.Interpolator
import android.widget.TextView
import androidx.annotation.ColorRes
import theme.ColorResolver

/**
 * Small view animations used by the input fields and the adjustment rows: text size, text
 * colour, scale and fades.
 */
object LabelAnimator {

    /** Animates a label's text size (sp) from one size to another over 200 ms. */
    fun animateLabel(view: TextView, fromSp: Float, toSp: Float) = animateTextSize(view, fromSp, toSp)

    fun animateTextSize(view: TextView, fromSp: Float, toSp: Float, duration: Long = 200L) {
        ValueAnimator.ofFloat(fromSp, toSp).apply {
            this.duration = duration
            addUpdateListener { view.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.animatedValue as Float) }
        }.start()
    }

    /** Moves the text colour from the current one to the resource colour. */
    fun animateTextColor(view: TextView, @ColorRes colorRes: Int, duration: Long) {
        ValueAnimator.ofObject(ArgbEvaluator(), view.currentTextColor, ColorResolver.resolve(colorRes)).apply {
            this.duration = duration
            addUpdateListener { view.setTextColor(it.animatedValue as Int) }
        }.start()
    }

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
