/*
 * Shows a block assessment as a two-column grid of form fields taken from the host listener.
 * setupRecyclerView installs the grid and spacing, runs the base setup, sets padding, then appends
 * the assessment's fields to groupFields before reloadFields. applyState lets the base apply a
 * field's state first, then rewrites number values with at most four decimals.
 */
package com.ixrozo.norvano.fragments

import app.form.ModeFormItem
import com.ixrozo.norvano.GridSpacingDecoration as SpacingItemDecoration
import app.history.model.BlockHistoryDetails
import app.model2.FieldModel
import app.model2.FieldType
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.ixrozo.norvano.App
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment
import com.ixrozo.norvano.formatNumberWithRounding

class AddBlockAssessmentFragment: BaseClassifyGroupFieldsFragment() {

    /**
     * Null when there is no listener or it does not implement IAddBlockAssessmentListener; then no
     * fields are added.
     */
    private fun getAssessmentData(): BlockHistoryDetails? {
        return (getParentListener() as? IAddBlockAssessmentListener)?.assessment
    }

    override fun applyState(field: FieldModel, isBack: Boolean) {
        super.applyState(field, isBack)
        if (field.fieldType == FieldType.Number) {
            // Only text that parses as a Double is rewritten; anything else is kept as it was.
            val double = field.stringValue?.toDoubleOrNull()
            if (double != null) {
                field.stringValue = formatNumberWithRounding(double, maxDecimals = 4)
            }
        }
    }

    fun getVisibleFields(): List<FieldModel> {
        // Fields with isEmpty set are left out.
        return groupFields.filter {
            !it.isEmpty
        }
    }

    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        val gridLayoutManager = GridLayoutManager(context, 2)

        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = getModelAdapter().getAdapterItem(position)
                val field = (item as? ModeFormItem)?.model as FieldModel?
                val fieldName = field?.fieldUniqueName
                // Only totalYield and availableYield take one column each, so they sit side by
                // side; every other item spans both, including non-field items, whose name is
                // null.
                val isFullWidth = fieldName != "totalYield" && fieldName != "availableYield"
                return if (isFullWidth) 2 else 1
            }
        }

        recyclerView.layoutManager = gridLayoutManager
        recyclerView.addItemDecoration(SpacingItemDecoration(1))

        super.setupRecyclerView(view, savedInstanceState)

        // 10dp top and 77dp bottom; the raw values are used when resources are missing
        val ctx = App.appContext
        // applyDimension turns dp into pixels, so 10dp at density 2.0 gives 20 px.
        val padApprecationTop = ctx.resources?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10f, it.displayMetrics).toInt()
        } ?: 10
        val padApprecationBottom = ctx.resources?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 77f, it.displayMetrics).toInt()
        } ?: 77
        recyclerView.setPadding(0, padApprecationTop, 0, padApprecationBottom)


        getAssessmentData()?.apply {
            groupFields.addAll(mutableListOf(
                totalYield,
                availableYield,
                earliestHarvestDate,
                expectedHarvestDate,
                harvestMethod,
                grading
            ).apply {
                // intendedProduct is added last, and only when the session is not state-synced and
                // allocation planning is available.
                if (!SessionManager.isStateSynced && SessionManager.hasAllocationPlanning()) {
                    add(intendedProduct)
                }
            })
        }

        // Runs after groupFields has been filled, so the appended fields are part of the reload.
        reloadFields()
    }

    companion object {
        fun create(): AddBlockAssessmentFragment {
            return AddBlockAssessmentFragment()
        }
    }

    /** The host, as the base holds it. */
    private fun getParentListener() = listener

}
