package com.ixrozo.norvano.activity

import android.view.View
import com.ixrozo.norvano.g4.OperationStep
import com.ixrozo.norvano.g4.OperationType
import com.ixrozo.norvano.g4.StepKind
import f.i.a.c_2
import f.i.a.l_2
import f.i.a.w.h_2

/**
 * Allows a step item to be selected only for a subset of step types; other items are always allowed.
 */
internal object ItemSelectionFilter : h_2<l_2<*, *>> {
	override fun a(view: View?, adapter: c_2<l_2<*, *>>, item: l_2<*, *>, position: Int): Boolean {
		// Items that are not steps are never filtered out.
		if (item !is OperationStep) {
			return true
		}
		// A Dip step of another type, or an Addition with two or more routes, is refused.
		return (item.getStepKind() == StepKind.Dip && (item.getOperationType() == OperationType.Post || item.getOperationType() == OperationType.Measure))
				|| (item.getStepKind() == StepKind.Addition && item.getRoutes().size <= 1)
				|| item.getStepKind() == StepKind.MultiField
	}
}
