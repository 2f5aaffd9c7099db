/*
 * Shows bottling details as a list of grouped form fields, built on
 * BaseClassifyGroupFieldsFragment. During recycler setup it appends the host's selected vessels to
 * groupFields and reloads, and it reloads again after each activity result. AttributeType maps raw
 * field ids so bottledUnits can find the units field.
 */
package com.ixrozo.norvano.fragments.bottlingBulk

import app.form.ModeFormItem
import app.model2.FieldModel
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ixrozo.norvano.activity.ServiceVesselSelectionHost
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment

class BottlingDetailsFragment : BaseClassifyGroupFieldsFragment() {

    enum class AttributeType {
        Product,
        Details,
        UnitsBottled;

        companion object {
            /**
             * Any id not listed returns null, so such fields never match the lookups below.
             */
            fun fromRawValue(rawValue: String): AttributeType? {
                return when (rawValue) {
                    "product" -> Product
                    "details" -> Details
                    "unitsBottled" -> UnitsBottled
                    else -> null
                }
            }
        }
    }

    /**
     * Keeps only the models of ModeFormItem rows and drops other adapter items.
     */
    val selectedFields get() = modelAdapter.adapterItems.mapNotNull { (it as? ModeFormItem)?.model }

    val bottledUnits get() = groupFields.firstOrNull { AttributeType.fromRawValue(it.fieldId) == AttributeType.UnitsBottled }?.stringValue?.toDouble() ?: 0.0

    private val host get () = listener as? ServiceVesselSelectionHost

    override fun applyState(field: FieldModel, restoring: Boolean) {
        // Notify the host once a mandatory field change leaves no empty mandatory field
        if (field.isMandatory && super.getEmptyMandatoryFieldAdapterIndex(false) == -1) operationValidator?.onStepInputChanged()
        super.applyState(field, restoring)
    }

    /**
     * Returns the page index that newInstance stored, or -1 when the fragment has no arguments.
     */
    override fun getErrorCount() = arguments?.getInt("PAGE_INDEX") ?: -1

    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)

        // Runs after super's setup, and only when the listener implements
        // ServiceVesselSelectionHost.
        host?.selectedVessels?.let { groupFields.addAll(it) }
        reloadFields()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        reloadFields()
    }

    companion object {

        fun newInstance(pageIndex: Int) = BottlingDetailsFragment().also {
            it.arguments = Bundle().also { bundle -> bundle.putInt("PAGE_INDEX", pageIndex) }
        }

    }

}
