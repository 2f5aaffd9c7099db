/*
 * Writes each received string into the bound step's value.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.g4.OperationStep

internal class SecondValueSetter(private val step: OperationStep) : (String) -> Unit{
	override fun invoke(value: String) {
		step.value = value
	}
}
