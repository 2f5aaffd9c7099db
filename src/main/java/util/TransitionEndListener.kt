package util

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter

/** Transition listener that runs [onEnd] once the transition has ended. */
class TransitionEndListener(private val onEnd: () -> Unit) : TransitionListenerAdapter() {
    override fun onTransitionEnd(transition: Transition) {
        onEnd()
    }
}
