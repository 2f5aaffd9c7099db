/*
 * Closes the steps activity when the assignment-failure dialog is dismissed.
 */
package com.ixrozo.norvano.activity

internal class AssignErrorDismissAction(private val activity: StepsActivity) : ()->Unit {
	override fun invoke() {
		activity.finish()
	}
}
