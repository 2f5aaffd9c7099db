/*
 * Shows bulk-dispatch details as a list of grouped form fields, built on
 * BaseClassifyGroupFieldsFragment. During recycler setup it appends the host's selected vessels to
 * groupFields and reloads. AttributeType maps raw field ids so dispatchTo can find the destination
 * field, whose search result supplies the name.
 */
package com.ixrozo.norvano.fragments.bottlingBulk

import app.form.ModeFormItem
import app.model2.FieldModel
import android.os.Bundle
import android.view.View
import com.ixrozo.norvano.activity.ShipVesselSelectionHost
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment

class BulkDetailsFragment : BaseClassifyGroupFieldsFragment() {

    enum class AttributeType {
        DispatchType,
        Product,
        TruckTankerDetails,
        DispatchTo,
        BarrelDispatching;

        companion object {
            /**
             * Maps the raw id "tanker" to TruckTankerDetails; any id not listed returns null.
             */
            fun fromRawValue(rawValue: String): AttributeType? {
                return when (rawValue) {
                    "dispatchType" -> DispatchType
                    "product" -> Product
                    "tanker" -> TruckTankerDetails
                    "dispatchTo" -> DispatchTo
                    "barrelDispatch" -> BarrelDispatching
                    else -> null
                }
            }
        }
    }

    /**
     * Gives an empty string when the field is missing or has no search result.
     */
    val dispatchTo get () = groupFields.firstOrNull { AttributeType.fromRawValue(it.fieldId) == AttributeType.DispatchTo }?.searchResult?.name ?: ""

    val selectedFields get() = modelAdapter.adapterItems.mapNotNull { (it as? ModeFormItem)?.model }

    private val host get () = listener as? ShipVesselSelectionHost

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

        // Adds vessels only when the listener implements ShipVesselSelectionHost; reloadFields
        // then runs either way.
        host?.selectedVessels?.let { groupFields.addAll(it) }
        reloadFields()
    }

    companion object {

        fun newInstance(pageIndex: Int) = BulkDetailsFragment().also {
            it.arguments = Bundle().also { bundle -> bundle.putInt("PAGE_INDEX", pageIndex) }
        }

    }

}
