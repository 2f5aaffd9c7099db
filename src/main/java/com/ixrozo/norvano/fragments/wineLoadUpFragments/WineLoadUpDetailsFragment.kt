/*
 * Builds the wine details form from the host ListDataView's items, rows and otherItems, holding
 * back the BatchVintage and TaxClass fields at first. When the Batch or TaxState field changes,
 * applyState inserts the held-back field directly after the field that triggered it, or removes it
 * again. It then passes the field on to the base class. The form's current field models can be
 * read back and turned into section headers for a summary.
 */
package com.ixrozo.norvano.fragments.wineLoadUpFragments

import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixrozo.norvano.activity.ListDataView
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment
import app.form.ModeFormItem
import app.items.SectionHeaderItem2
import app.loadup.TaxClassResponse
import app.model2.SimpleDetailsItem
import app.model2.FieldModel

class WineLoadUpDetailsFragment : BaseClassifyGroupFieldsFragment() {
    private fun addTaxStateGroup() {
        // If TaxState sits at index 4, the TaxClass field is inserted at index 5.
        val index = indexOfAttributeType(DetailsType.TaxState)
        if (index == -1) {
            return
        }
        // The TaxClass entry of otherItems is made mandatory and placed just after TaxState; nothing
        // happens if either is missing.
        val stateSection = getDetailsActivity()?.otherItems?.firstOrNull { it.fieldUniqueName == DetailsType.TaxClass.keyName }
            ?.apply {
                isMandatory = true
            } ?: return
        addEnumFieldModel(stateSection, index + 1)
    }

    private fun addBatchGroup() {
        val index = indexOfAttributeType(DetailsType.Batch)
        if (index == -1) {
            return
        }
        // Unlike TaxClass, the BatchVintage field comes from items, and its mandatory flag is left
        // as it is.
        val stateSection = getDetailsActivity()?.items?.firstOrNull { it.fieldUniqueName == DetailsType.BatchVintage.keyName } ?: return
        addEnumFieldModel(stateSection, index + 1)
    }

    private fun getDetailsActivity() = (listener as? ListDataView)

    /**
     * Entries that are not ModeFormItem, such as headers, are dropped, as are entries whose model
     * is null.
     */
    fun getFieldsFromAdapter(): List<FieldModel> {
        val fields = modelAdapter.adapterItems
        return fields.mapNotNull { field ->
            if (field !is ModeFormItem) {
                null
            } else {
                field.model as FieldModel?
            }
        }
    }

    fun buildDetailItems(): List<SectionHeaderItem2> {
        val details: MutableList<SectionHeaderItem2> = mutableListOf()
        // Each summary entry pairs the field name with its display name; a missing display name is
        // shown as empty.
        val items = getFieldsFromAdapter().map {
            SimpleDetailsItem(it.fieldName, it.displayName.orEmpty(), SimpleDetailsItem.DetailsKind.Details)
        }
        items.forEach { detailsItem ->
            details += (SectionHeaderItem2(detailsItem))
        }
        return details
    }

    override fun applyState(field: FieldModel, selected: Boolean) {
        when(field.fieldUniqueName) {
            DetailsType.Batch.keyName -> {
                // A search result id of -1 inserts the BatchVintage entry of items after Batch; any other
                // result removes BatchVintage fields.
                if (field.searchResult?.id == -1) {
                    addBatchGroup()
                } else {
                    removeFieldsByAttribute(DetailsType.BatchVintage)
                }
            }
            (DetailsType.TaxState.keyName) -> {
                // This branch acts only when the field is a TaxClassResponse; any other model
                // leaves the TaxClass field untouched.
                val resp = field as? TaxClassResponse
                if (resp != null) {
                    if (resp.taxClass?.isEnabled() == true) {
                        addTaxStateGroup()
                    } else {
                        removeFieldsByAttribute(DetailsType.TaxClass)
                    }
                }
            }
        }
        // The base handling runs after the dependent field has been added or removed.
        super.applyState(field, selected)
    }

    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)
        // BatchVintage and TaxClass are left out of the initial fields and enter the form only
        // through addBatchGroup and addTaxStateGroup.
        getDetailsActivity()?.items?.forEach { item ->
            if (item.fieldUniqueName == DetailsType.BatchVintage.keyName) {
                return@forEach
            }
            groupFields += item
        }
        // Rows are added after items and before otherItems, which fixes their order in the form.
        getDetailsActivity()?.rows?.let {
            groupFields += it
        }
        getDetailsActivity()?.otherItems?.forEach { item ->
            if (item.fieldUniqueName == DetailsType.TaxClass.keyName) {
                return@forEach
            }
            groupFields += item
        }
        // reloadFields runs once, after all three sources are in groupFields.
        reloadFields()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that is not a ListDataView throws, and listener is set only after
        // this check passes.
        if (context !is ListDataView) {
            throw RuntimeException(
                "${requireContext()} must implement IFieldGroupingOperationFragmentListener")
        }

        listener = context
    }

    companion object {
        fun newInstance(index: Int) = WineLoadUpDetailsFragment().apply {
            arguments = Bundle().apply { putInt("PAGE_INDEX", index) }
        }
    }

    /**
     * Each constant's keyName is compared with a field's fieldUniqueName, and getAttributeName
     * returns the same key, so attribute lookups and name matches use one string.
     */
    enum class DetailsType: IAttributeTypeEnum {
        Batch,
        BatchVintage,
        Description,
        WineType,
        TaxState,
        TaxClass;

        override fun getAttributeName(): String =
            keyName

        val keyName: String
            get() = when(this) {
                Batch -> "batch"
                BatchVintage -> "batchVintage"
                Description -> "description"
                WineType -> "wineType"
                TaxState -> "taxState"
                TaxClass -> "taxClass"
            }
    }
}
