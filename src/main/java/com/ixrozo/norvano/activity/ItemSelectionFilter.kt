package com.ixrozo.norvano.activity

import android.view.View
import com.ixrozo.norvano.g4.OperationStep
import com.ixrozo.norvano.g4.OperationType
import com.ixrozo.norvano.g4.StepKind
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.ClickListener

/**
 * Allows a step item to be selected only for a subset of step types; other items are always allowed.
 */
internal object ItemSelectionFilter : ClickListener<GenericItem> {
	override fun invoke(view: View?, adapter: IAdapter<GenericItem>, item: GenericItem, position: Int): Boolean {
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
