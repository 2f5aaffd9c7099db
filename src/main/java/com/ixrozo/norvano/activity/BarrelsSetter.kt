/*
 * Stores each barrel list it receives on the step it was built with.
 */
package com.ixrozo.norvano.activity

import app.barrel3.Barrel
import com.ixrozo.norvano.g4.OperationStep

internal class BarrelsSetter(private val step: OperationStep) : (List<Barrel>) -> Unit{
	override fun invoke(barrels: List<Barrel>) {
		step.setBarrels(barrels)
	}
}
