package transitions

import androidx.transition.Transition

/** Runs [onEnd] when the transition it listens to ends; the other events are ignored. */
class TransitionEndListener(private val onEnd: () -> Unit) : Transition.TransitionListener {
    override fun onTransitionEnd(transition: Transition) = onEnd()
    override fun onTransitionStart(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}
}
