/*
 * Adapts Animator.AnimatorListener to optional lambdas. Each of the four listener callbacks
 * forwards the animator to its stored function, or does nothing when none is stored. Only the
 * cancel and end functions can be set.
 */
package com.ixrozo.norvano

import android.animation.Animator

class AnimatorCallbacks : Animator.AnimatorListener {

  private var onStart: ((Animator) -> Unit)? = null
  private var onCancel: ((Animator) -> Unit)? = null
  private var onEnd: ((Animator) -> Unit)? = null
  private var onRepeat: ((Animator) -> Unit)? = null

  /**
   * Replaces any earlier cancel function rather than adding to it.
   */
  fun doOnCancel(func: (Animator) -> Unit) {
    onCancel = func
  }

  fun doOnEnd(func: (Animator) -> Unit) {
    onEnd = func
  }

  override fun onAnimationStart(animation: Animator) {
    onStart?.invoke(animation)
  }

  override fun onAnimationEnd(animation: Animator) {
    onEnd?.invoke(animation)
  }

  override fun onAnimationCancel(animation: Animator) {
    onCancel?.invoke(animation)
  }

  override fun onAnimationRepeat(animation: Animator) {
    onRepeat?.invoke(animation)
  }
}
