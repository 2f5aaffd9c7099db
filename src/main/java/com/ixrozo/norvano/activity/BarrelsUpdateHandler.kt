/*
 * Replaces the bound step's barrels with each list passed to it.
 */
package com.ixrozo.norvano.activity

import app.barrel3.Barrel
import com.ixrozo.norvano.g4.OperationStep

internal class BarrelsUpdateHandler(private val step: OperationStep) : (List<Barrel>) -> Unit {
	override fun invoke(barrels: List<Barrel>) {
		step.setBarrels(barrels)
	}
}
