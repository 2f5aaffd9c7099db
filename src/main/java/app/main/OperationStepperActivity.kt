package app.main

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.DecelerateInterpolator
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.animatePulse
import java.lang.ref.WeakReference

abstract class OperationStepperActivity : OperationBaseScreen() {

    /**
     * Sets the new text first, then runs a short 90 ms pulse so the change is visible.
     */
    class TextFadeAction(private val view: AutoSizeTextView, private val text: String) :
        () -> Unit {
        override fun invoke() {
            view.text = text
            view.animatePulse(0.3f, duration = 90L)
        }
    }

    /**
     * Holds the activity weakly, so a delayed callback does not keep a closed screen in memory. It
     * does nothing if the activity has been collected or is finishing.
     */
    class WeakActivityAction(private val activity: WeakReference<OperationStepperActivity>) :
        () -> Unit {
        override fun invoke() {
            activity.get()?.takeUnless { it.isFinishing }?.let {
                it.setScanPending(true)
            }
        }
    }

    /**
     * Runs the optional action, then finishStep, then finish, in that order. It holds the activity
     * strongly until it runs.
     */
    class FinishAfterAction(private val action: (() -> Unit)?, private val activity: OperationStepperActivity) :
        () -> Unit {
        override fun invoke() {
            action?.invoke()
            activity.finishStep()
            activity.finish()
        }
    }

    /**
     * Every call builds a new LayoutTransition. Children appear by growing from zero width and
     * fading in, and disappear the reverse way, all over 180 ms. The animators have no target; the
     * transition applies them to each child.
     */
    private object TransitionFactory : () -> LayoutTransition {
        override fun invoke(): LayoutTransition {
            val scaleInX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f)
            val fadeInA = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)
            val scaleOutX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f)
            val fadeOutA = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f)

            val scaleIn = ObjectAnimator.ofPropertyValuesHolder(null, scaleInX, fadeInA)
            val scaleOut = ObjectAnimator.ofPropertyValuesHolder(null, scaleOutX, fadeOutA)

            val interpolator = DecelerateInterpolator()
            scaleIn.interpolator = interpolator
            scaleOut.interpolator = interpolator
            scaleIn.duration = 180
            scaleOut.duration = 180

            return LayoutTransition().apply {
                setDuration(180)
                setInterpolator(LayoutTransition.CHANGE_APPEARING, DecelerateInterpolator())
                setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, DecelerateInterpolator())
                // Zero delays let appearing and change-disappearing animations start together
                // instead of waiting in sequence.
                setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
                setStartDelay(LayoutTransition.APPEARING, 0)
                setAnimator(LayoutTransition.APPEARING, scaleIn)
                setAnimator(LayoutTransition.DISAPPEARING, scaleOut)
            }
        }
    }
}
