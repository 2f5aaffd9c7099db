/*
 * Invoking it finishes the steps activity it was given.
 */
package com.ixrozo.norvano.activity

internal class SubmitFinishAction(private val activity: StepsActivity) : ()->Unit {
	override fun invoke() {
		activity.finish()
	}
}
