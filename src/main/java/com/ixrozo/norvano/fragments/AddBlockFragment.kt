/*
 * Builds the form for adding a vineyard block on top of the wine load-up vessel form base, editing
 * the BlockRecord held by the listener when that listener is a StatefulListener. addFormFields
 * seeds the list; applyState reacts to each field change by inserting or removing dependent rows
 * (the rows note, vineyard, region) and then defers to the base. getIcon, getAttributes and
 * isSelectable change per-position behaviour for the rows and vineyard fields. On submit the
 * record is saved through ApiClient; afterwards the form is either cleared for another block or
 * the activity is finished, depending on the "Another" confirm field.
 */
package com.ixrozo.norvano.fragments

import app.data.ErrorDialogs
import app.form.InputField
import app.form.ModeFormItem
import app.form.StatefulListener
import app.loadup.ActionInfo
import app.model2.ApiResponse
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemSelection
import app.pager.TextInfoFormItem
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.wineLoadUpFragments.BaseWineLoadUpNewVesselFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.IAttributeTypeEnum
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.showFadingOverlay
import norvano.block.BlockRecord
import java.lang.ref.WeakReference
import android.app.Activity
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.ixrozo.norvano.ViewEffectsUtils

class AddBlockFragment : BaseWineLoadUpNewVesselFragment() {

    /** The header picture above the form (the base shows it as the top bar's image). */
    override fun getLayoutId(): Int = R.drawable.report_block_icon

    /**
     * Null when the base's listener is not a StatefulListener; block is then null too, and every
     * method that starts from block does nothing.
     */
    private val stateListener: StatefulListener? get() = processListener as? StatefulListener
    private val block: BlockRecord? get() = stateListener?.getBlockRecord()

    /**
     * The confirm field stores its answer as text, so only the exact string "true" counts; a
     * missing field or "false" gives false.
     */
    private fun isAnotherSelected(): Boolean {
        return findFieldByAttribute(AttributeType.Another)?.stringValue == "true"
    }

    /**
     * Order is name, variety, rows, grower, then vineyard only when the grower already has a
     * value, then any extra details, then the confirm question. Region is not added here;
     * reattachVineyard inserts it later.
     */
    override fun addFormFields() {
        block?.apply {
            groupFields.apply {
                add(name)
                add(variety)
                // canBeNegative is set on the record's own noOfRows model before it is added.
                add(noOfRows.apply { canBeNegative = false })
                add(grower)

                if (!grower.isEmpty) groupFields.add(vineyard)

                extraDetails.takeIf { it.isNotEmpty() }?.let { addAll(it) }

                // Keyed with the Another key so isAnotherSelected can find it. It starts as
                // "false", so by default a successful save finishes the activity.
                add(FieldModel(FieldType.ConfirmAndPick, ViewEffectsUtils.getString(R.string.add_another_block_qn)).apply {
                    fieldUniqueName = AttributeType.Another.key()
                    stringValue = "false"
                    groupKeyRawText = "3"
                })
            }
        }
    }

    /**
     * Only the rows field gets a custom input: whole numbers, no negatives, default 1.0. Items
     * that are not ModeFormItem, and all other fields, use the base input.
     */
    override fun getIcon(pos: Int): InputField {

        val item = modelAdapter.getItem(pos)
        val field = (item as? ModeFormItem)?.value ?: return super.getIcon(pos)

        if (field.fieldUniqueName == AttributeType.Rows.key()) {

            return InputField(
                stringValue = field.stringValue,
                label = "",
                isMultiline = true,
                hint = field.fieldName,
                isDecimal = false,
                suffix = "",
                allowNegative = false
            ).apply {
                defaultValue = 1.0
                isMultiline = true
            }
        }

        return super.getIcon(pos)
    }

    /**
     * Scopes the vineyard lookup to the chosen grower. A grower search result with id 42 gives
     * mapOf("growerId" to 42). No grower, no search result, or id -1 falls back to the base
     * attributes.
     */
    override fun getAttributes(pos: Int): Map<*, *>? {

        val item = modelAdapter.getItem(pos)
        val field = (item as? ModeFormItem)?.value ?: return super.getAttributes(pos)

        if (field.fieldUniqueName == AttributeType.Vineyard.key()) {

            val growerId = findFieldByAttribute(AttributeType.Grower)?.searchResult?.id ?: -1

            if (growerId != -1) {
                return mapOf("growerId" to growerId)
            }
        }

        return super.getAttributes(pos)
    }

    override fun isSelectable(pos: Int): Boolean {

        val item = modelAdapter.getItem(pos)
        val field = (item as? ModeFormItem)?.value ?: return super.isSelectable(pos)

        if (field.fieldUniqueName == AttributeType.Vineyard.key()) {

            val grower = findFieldByAttribute(AttributeType.Grower)?.searchResult

            // A vineyard cannot be picked for a grower that has not been saved yet
            if (grower != null && grower.id == -1) {
                return false
            }
        }

        return super.isSelectable(pos)
    }

    /**
     * Dependent rows are inserted or removed before super runs.
     */
    override fun applyState(field: FieldModel, isActionTriggered: Boolean) {
        when (field.fieldUniqueName) {

            // The requirement note is shown only while rows holds a value.
            AttributeType.Rows.key() -> {
                if (!field.isEmpty) addRowsInfoItem()
                else removeRowsInfoItem()
            }

            // Clearing the grower removes vineyard and region, which depend on it.
            AttributeType.Grower.key() -> {
                if (!field.isEmpty) {
                    reattachGrower()
                } else {
                    removeVineyardFields()
                    removeRegionFields()
                }
            }

            AttributeType.Vineyard.key() -> {
                if (!field.isEmpty) {

                    val vineyard = field.searchResult

                    // A vineyard with id -1 gets a region field below it. A vineyard with any
                    // other id removes the region fields.
                    if (vineyard != null && vineyard.id == -1) {
                        reattachVineyard()
                    } else {
                        removeRegionFields()
                    }

                } else {
                    removeRegionFields()
                }
            }

            else -> Unit
        }

        super.applyState(field, isActionTriggered)
    }

    /**
     * At most one TextInfoFormItem is kept. The check matches any TextInfoFormItem, not only the
     * rows note.
     */
    private fun addRowsInfoItem() {

        val existing = modelAdapter.adapterItems.any { it is TextInfoFormItem }

        if (existing) return

        // The note goes directly below the rows field.
        val pos = indexOfAttributeType(AttributeType.Rows) + 1

        val info = TextInfoFormItem(
            ActionInfo(
                text = ViewEffectsUtils.getHtmlString(R.string.item_requirement_note)
            )
        )

        modelAdapter.add(pos, info)
    }

    /**
     * Removes the first TextInfoFormItem in the list. Does nothing when there is none.
     */
    private fun removeRowsInfoItem() {

        val index = modelAdapter.adapterItems
            .indexOfFirst { it is TextInfoFormItem }

        if (index != -1) {
            modelAdapter.remove(index)
        }
    }

    /**
     * Puts the record's vineyard model back below the grower. Its search result is cleared so a
     * vineyard chosen for a previous grower does not carry over. notifyItemChanged redraws that
     * row.
     */
    private fun reattachGrower() {

        val pos = indexOfAttributeType(AttributeType.Grower)

        block?.vineyard?.let {
            addGroupField(it, pos + 1)
            it.searchResult = null
            fastAdapter.notifyItemChanged(pos + 1)
        }
    }

    /**
     * The region model is inserted directly below the vineyard.
     */
    private fun reattachVineyard() {

        val pos = indexOfAttributeType(AttributeType.Vineyard)

        block?.region?.let {
            addGroupField(it, pos + 1)
        }
    }

    override fun onSubmitTank() {
        submitNewBlock()
    }

    /**
     * The callback holds the fragment only weakly. Before any UI work it re-checks the fragment,
     * its activity and isFinishing. If there is no activity, no request is sent.
     */
    private fun submitNewBlock() {

        block?.let { record ->

            val weakFragment = WeakReference(this)

            val activity = activity ?: return

            // The returned request handle is passed to the fading overlay at the end of this
            // method.
            val call = ApiClient.saveBlock(record) { response, error ->

                val fragment = weakFragment.get() ?: return@saveBlock

                val activity = fragment.activity ?: return@saveBlock

                if (activity.isFinishing) return@saveBlock

                if (error != null) {
                    ErrorDialogs.showError(activity, error)
                    return@saveBlock
                }

                // The message is empty when the response is not an ApiResponse or carries no
                // message.
                val message = (response as? ApiResponse)?.message.orEmpty()

                // The confirm answer is read from the form before the result dialog is shown.
                val addAnother = fragment.isAnotherSelected()

                fragment.publishCreation(ItemSelection.None, 1)

                fragment.stateListener?.showResult(
                    title = ViewEffectsUtils.getString(R.string.new_block_title),
                    msg = message,
                    isAddAnotherTank = addAnother
                )

                // "Another" keeps the screen open with a cleared form; otherwise the activity is
                // closed.
                if (addAnother) {
                    fragment.refreshAfterSave()
                } else {
                    fragment.activity?.finish()
                }
            }

            showFadingOverlay(activity, call)
        }
    }

    /**
     * Clears the per-block values. Grower, vineyard and region are kept when they are already
     * saved, that is, when their id is not -1. Only the first unsaved level and everything below
     * it are reset. Example: the grower is saved and the vineyard has id -1. Vineyard and region
     * are cleared and the region rows removed, while the grower stays for the next block.
     */
    private fun refreshAfterSave() {

        block?.apply {

            name.clearValue()
            noOfRows.clearValue()
            variety.clearValue()

            removeRowsInfoItem()

            extraDetails.forEach { it.clearValue() }

            if (grower.searchResult?.id == -1) {
                grower.clearValue()
                vineyard.clearValue()
                region.clearValue()

                removeVineyardFields()
                removeRegionFields()

            } else if (vineyard.searchResult?.id == -1) {
                vineyard.clearValue()
                region.clearValue()

                removeRegionFields()

            } else if (region.searchResult?.id == -1) {
                region.clearValue()
            }
        }

        // A full refresh is used because many models were changed in place.
        fastAdapter.notifyDataSetChanged()

        scrollToPositionThen(0)
    }

    private fun removeVineyardFields() {
        removeFieldsByAttribute(AttributeType.Vineyard)
    }

    private fun removeRegionFields() {
        removeFieldsByAttribute(AttributeType.Region)
    }

    /**
     * Each entry's key matches a fieldUniqueName in the form. Several keys carry a ":Type" suffix,
     * so comparisons must use key() and not the enum name.
     */
    enum class AttributeType : IAttributeTypeEnum {

        BlockName {
            override fun getAttributeName(): String = key()
        },

        Rows {
            override fun getAttributeName(): String = key()
        },

        Variety {
            override fun getAttributeName(): String = key()
        },

        Grower {
            override fun getAttributeName(): String = key()
        },

        Vineyard {
            override fun getAttributeName(): String = key()
        },

        Region {
            override fun getAttributeName(): String = key()
        },

        Another {
            override fun getAttributeName(): String = key()
        };

        /**
         * Each entry's getAttributeName returns this same string.
         */
        fun key(): String =
            when (this) {
                BlockName -> "name"
                Rows -> "noOfRows"
                Variety -> "variety:Varietal"
                Grower -> "grower:Grower"
                Vineyard -> "vineyard:Vineyard"
                Region -> "region:Region"
                Another -> "Another"
            }
    }

    /**
     * Factory with no arguments; the block data comes from the listener, not from arguments.
     */
    companion object {
        fun create(): AddBlockFragment = AddBlockFragment()
    }

    // The base's listener, list and overlay under the names this form uses.
    private val processListener get() = listener

    /**
     * Thin aliases that map the base's list, adapter and overlay helpers onto the names this form
     * uses.
     */
    private fun addGroupField(field: FieldModel, index: Int) = addEnumFieldModel(field, index)

    private fun scrollToPositionThen(position: Int) = recyclerView2.scrollToPosition(position)

    private fun showFadingOverlay(activity: Activity, request: CancellableRequest?) = activity.showFadingOverlay(request)

    /**
     * isAddAnotherTank is passed through as the dialog's third argument.
     */
    private fun StatefulListener.showResult(title: String, msg: String, isAddAnotherTank: Boolean) =
        showInfoDialog(title, msg, isAddAnotherTank)


    private fun ModelAdapter<*, *>.getItem(position: Int) = getAdapterItem(position)

    /**
     * Gives the FieldModel behind a form row.
     */
    private val ModeFormItem.value: FieldModel get() = model

}
