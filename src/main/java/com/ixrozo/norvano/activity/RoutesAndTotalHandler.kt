/*
 * Stores the total volume as the step's value, then replaces its routes with the given list.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.g4.OperationStep
import com.ixrozo.norvano.g4.Route

internal class RoutesAndTotalHandler(private val step: OperationStep) : (List<Route>, String) -> Unit{
	override fun invoke(routes: List<Route>, totalVolume: String) {
		step.value = totalVolume
		step.setRoutes(routes)
	}
}
