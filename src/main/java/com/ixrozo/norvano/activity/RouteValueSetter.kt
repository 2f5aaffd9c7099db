/*
 * Sets the step's value and the first route's amount; with no routes, only the value is set.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.g4.OperationStep

internal class RouteValueSetter(private val step: OperationStep) : (String) -> Unit{
	override fun invoke(amount: String) {
		step.value = amount
		val route = step.getRoutes().firstOrNull()
		route?.setAmount(amount)
	}
}
