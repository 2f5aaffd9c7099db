/*
 * A base for form pages that list a group of fields in a RecyclerView and validate them as one
 * step of a process. Each page keeps its FieldModels in groupFields; reloadFields groups them into
 * sections by group key before the base class redraws them. Rows are added and removed directly on
 * modelAdapter, matched by fieldUniqueName against attribute names, so the adapter and groupFields
 * can differ until the next reload. Validation and error display go through the mandatory-field
 * checks of the base classes.
 */
package com.ixrozo.norvano.fragments.common

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.form.ModeFormItem
import app.model2.FieldModel
import app.model2.FieldViewHolder5
import app.model2.ItemTag
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.fragments.IOperationValidator
import com.ixrozo.norvano.fragments.wineLoadUpFragments.IAttributeTypeEnum

abstract class BaseClassifyGroupFieldsFragment : BaseProcessFragment(), IOperationValidator {
    /** The live list of the page's fields; changes show up at the next reloadFields. */
    protected val groupFields = mutableListOf<FieldModel>()
    private var enabled = true

    override fun resetValidation() {
        // Resetting validation here only clears the current search.
        clearSearch()
    }

    override val isReportingScroll: Boolean
        get() {
            return enabled
        }

    /**
     * Valid only when findFirstEmptyMandatoryIndex reports -1.
     */
    override fun isValid(): Boolean = findFirstEmptyMandatoryIndex() == -1

    override fun validate(callback: () -> Unit) {
        // super<IOperationValidator> picks the interface's default validate over any
        // BaseProcessFragment one.
        super<IOperationValidator>.validate(callback)
    }

    override fun getErrorCount(): Int {
        val args = arguments
        return if (args != null) {
            // Returns the PAGE_INDEX argument; Bundle.getInt yields 0 when the key is missing, and
            // -1 comes back only when there are no arguments at all.
            args.getInt("PAGE_INDEX")
        } else {
            -1
        }
    }

    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)

        // Set after super.setupRecyclerView so this cross-fade replaces whatever animator the base
        // installed; all four animations take 180 ms.
        val itemAnimator: RecyclerView.ItemAnimator = AlphaCrossFadeAnimator()

        itemAnimator.addDuration = 180
        itemAnimator.removeDuration = 180
        itemAnimator.changeDuration = 180
        itemAnimator.moveDuration = 180

        recyclerView.itemAnimator = itemAnimator
    }

    protected fun addFieldModel(field: FieldModel, index: Int? = null, item: IFieldsFormModelItem? = null) =
        addEnumFieldModel(field, index, item)

    /**
     * The JvmName keeps this getter's JVM signature apart from the getModelAdapter getter of the
     * modelAdapter property.
     */
    @JvmName("modelAdapterOfForm")
    protected fun getModelAdapter() = modelAdapter

    @JvmName("fastAdapterOfForm")
    protected fun getFastAdapter() = fastAdapter

    @JvmName("recyclerViewOfForm")
    protected fun getRecyclerView() = recyclerView

    protected fun addEnumFieldModel(field: FieldModel, index: Int? = null, item: IFieldsFormModelItem? = null) {
        // A field whose fieldUniqueName already has a row is not added again.
        val indexOf = modelAdapter.adapterItems.indexOfFirst {
            (it as? ModeFormItem)?.model?.fieldUniqueName == field.fieldUniqueName
        }

        // Highlighting runs even when the field is already present.
        highlightInvalidField(field)

        // The apply binds only to the new ModeFormItem, so a caller's item keeps its own
        // identifier.
        val formItem: IFieldsFormModelItem = item ?: ModeFormItem(
            field,
            FieldViewHolder5.ViewMode.Compact
        )
            .apply { identifier = (field.fieldId + field.fieldName).hashCode().toLong() }

        // With index null the row is appended at the end.
        if (indexOf == -1) {
            if (index != null) {
                modelAdapter.add(index, formItem)
            } else {
                modelAdapter.add(formItem)
            }
        }
    }

    override fun reloadFields() {
        // group the fields into sections, collapsible where the field asks for it
        sections = ListSection.groupItems(groupFields,
            { (it as FieldModel).groupKeyRawText.orEmpty() } ,
            { field -> (field as FieldModel).configurationHints.contains(ItemTag.Collapsible) }).toMutableList()

        // Sections are rebuilt first, so they reflect groupFields at the moment super.reloadFields
        // runs; fields without a group key all share one empty key.
        super.reloadFields()
    }

    protected fun indexOfAttributeType(attributeType: IAttributeTypeEnum): Int {
        // Searches the adapter rows, not groupFields, and gives -1 when no row matches.
        val indexOf = modelAdapter.adapterItems.indexOfFirst {
            (it as? ModeFormItem)?.model?.fieldUniqueName == attributeType.getAttributeName()
        }

        return indexOf
    }

    /**
     * Searches groupFields, so it finds fields that have no row; null when none matches.
     */
    protected fun findFieldByAttribute(attributeType: IAttributeTypeEnum) = groupFields.find { f->
        f.fieldUniqueName == attributeType.getAttributeName()
    }


    protected fun removeFieldsByAttribute(vararg attributeTypes: IAttributeTypeEnum) {

        //now let's remove them all
        for (iate in attributeTypes) {
            // Only the first matching row per attribute is removed; groupFields keeps the model.
            val index = modelAdapter.adapterItems.indexOfFirst {
                (it as? ModeFormItem)?.model?.fieldUniqueName == iate.getAttributeName()
            }

            if (index != -1) {
                // clear the field's value, then drop its row
                val model = (modelAdapter.getAdapterItem(index) as? ModeFormItem)?.model ?: return
                // The value is cleared before the row goes, so the model keeps no stale value.
                model.clearValue()
                modelAdapter.remove(index)
            }
        }
    }

    override fun showErrors() {
        markAllMandatoryErrors()
    }

    /** Fields a page adds after its own group fields: a metrics page's metric fields, else none. */
    protected open fun getExtraItems(): List<FieldModel> = (this as? app.vessel.ClassifyFieldsContract)?.defaultFields.orEmpty()

    /** The page's own title, when it has one. */
    open fun getScreenTitle(): String? = null
}
