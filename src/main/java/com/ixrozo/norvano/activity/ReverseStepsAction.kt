/*
 * Restarts the steps activity at the first step, moving in reverse.
 */
package com.ixrozo.norvano.activity

internal class ReverseStepsAction(private val activity: StepsActivity) : ()->Unit {
	override fun invoke() {
		activity.goToStep(0, true, StepsActivity.StepDirection.Reverse)
	}
}
