/*
 * Builds and runs a form for creating one or more barrels, kegs or glass vessels in a single
 * request. addFormFields lays out the fields, and applyState reacts to each edit: it drops or
 * restores the year and oak fields when the vessel type changes, rebuilds the code prefix and its
 * preview row, and locks automatic codes on when more than one vessel is requested. onSubmitTank
 * checks the requested count before createNewBarrelKeyOrGlass sends an AddVesselModel through
 * ApiClient.createBarrel. On success it records a VesselEntry per created vessel, publishes the
 * creation, and then either finishes the host or clears the code for another entry. Several
 * updates are posted with a short delay so they run after the edit that triggered them.
 */
package com.ixrozo.norvano.fragments.wineLoadUpFragments

import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.GenericFastAdapter
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.operation.VesselUnitModel as Vessel
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.showConfirm
import com.ixrozo.norvano.showWarning
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.showFadingOverlay
import app.data.ErrorDialogs
import app.features.ServerFeatures
import app.form.InputField
import app.form.ListListener
import app.form.ModeFormItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.loadup.AddVesselModel
import loadup.BaseInfoHolder
import app.loadup.VesselEntry
import app.model2.FieldConfig
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemSelection
import app.model2.PickListItem
import app.model2.StepsRowViewHolder2
import app.pager.TextInfoFormItem
import app.ui.hideKeyboard
import app.vessel.BaseAddVesselActivity
import java.lang.ref.WeakReference
import java.math.BigInteger
import com.ixrozo.norvano.ResourceUtils

class AddBarrelKegGlassFragment : BaseWineLoadUpNewVesselFragment() {

    /**
     * Vessel kinds offered in the type pick list. code is matched against the selected option's
     * code, and sortOrder becomes the option id that is later sent as the vessel type. Labels are
     * resolved once, when the enum class is first initialised.
     */
    enum class BarrelType(val code: String, val label: String, val sortOrder: Int) {
        Barrel("BARREL", ResourceUtils.getString(R.string.barrel), 0),
        Keg("KEG", ResourceUtils.getString(R.string.keg), 1),
        Carboy("GLASS", ResourceUtils.getString(R.string.glass), 2),
        Other("OTHER", ResourceUtils.getString(R.string.other), -1);

        companion object {
            /**
             * Any unknown or empty code maps to Other. For example, "" gives Other, which
             * applyState then handles like any non-barrel type.
             */
            fun fromCode(code: String): BarrelType = when (code) {
                Barrel.code -> Barrel
                Keg.code -> Keg
                Carboy.code -> Carboy
                else -> Other
            }
        }
    }

    override fun getLayoutId(): Int = 2131165885

    /**
     * Starts as Barrel, so the first build includes the year and oak fields. applyState keeps it
     * in step with the type pick list.
     */
    private var barrelType: BarrelType = BarrelType.Barrel

    /**
     * Read from SessionManager on every access rather than cached, so it follows the session's
     * feature set.
     */
    private val isExactBarrelCode: Boolean
        get() = SessionManager.supports(ServerFeatures.FeatureKey.BARREL_CREATION_EXACT_CODE)

    /**
     * Null when the listener is not a ListListener, which makes vesselSettings, detailItem and
     * oakOptions fall back to null or empty.
     */
    private fun detailFragment() = listener as? ListListener

    private val vesselSettings get() = detailFragment()?.getCurrentMode()

    /**
     * True only when the AddAnother field exists and holds "true"; a missing field reads as false.
     */
    private val isAddAnother: Boolean
        get() = findFieldByAttribute(AttributeType.AddAnother)?.stringValue == "true"

    private val isAutoCreateCode: Boolean
        get() = if (!isExactBarrelCode) {
            // Without the exact-code feature, codes are always generated.
            true
        } else {
            findFieldByAttribute(AttributeType.AutoCreateCode)?.stringValue == "true"
        }

    /**
     * Uses only the first character of the selected code. For example, "BARREL" gives "B" and
     * "GLASS" gives "G". It is empty when nothing is selected or the code is empty.
     */
    private val vesselTypeCode: String
        get() = findFieldByAttribute(AttributeType.VesselType)?.selectedValues?.firstOrNull()?.code?.let {
            if (it.isNotEmpty()) it.first().toString() else ""
        } ?: ""

    /**
     * Options come from barrelTypes, so Other is never offered. The option matching the current
     * barrelType is preselected, which keeps the list consistent after a rebuild.
     */
    private fun createVesselTypeField() = FieldModel(
        FieldType.PickList,
        ResourceUtils.getString(R.string.vessel_type_option)
    ).apply {
        fieldUniqueName = AttributeType.VesselType.key
        availableOptions = barrelTypes.map {
            PickListItem(
                id = it.sortOrder,
                name = it.label,
                code = it.code
            )
        }
        groupKeyRawText = "1"
        availableOptions.firstOrNull { BarrelType.fromCode(it.code ?: "") == barrelType }?.let { selectedValues = listOf(it) }
        isMandatory = true
    }

    private val detailItem get() = detailFragment()?.getVesselEntry()

    /**
     * A pick list backed by oakOptions is used only when the settings ask for one; otherwise,
     * including when settings are missing, the oak field is a live search of oak types.
     * createNewBarrelKeyOrGlass reads the oak id in the matching way.
     */
    private fun createOakField(): FieldModel {
        val vs = vesselSettings
        val oakField = if (vs?.oakFieldType == FieldConfig.OakFieldType.PickList) {
            FieldModel(FieldType.PickList, ResourceUtils.getString(R.string.oak_field_title)).apply {
                fieldUniqueName = AttributeType.Oak.key
                availableOptions = oakOptions
            }
        } else {
            FieldModel(FieldType.LiveSearch, ResourceUtils.getString(R.string.oak_field_title), searchType = LiveSearchFragment.LiveSearchType.OakType.value).apply {
                fieldUniqueName = AttributeType.Oak.key
            }
        }.apply {
            groupKeyRawText = "1"
            isMandatory = true
        }
        return oakField
    }

    /**
     * Null entries give an empty option list.
     */
    private val oakOptions get() =  (detailFragment()?.entries as List<PickListItem>?) ?: emptyList()

    /**
     * Keeps the last two characters of the year. For example, "2019" gives "19", "7" stays "7",
     * and a missing year field gives "".
     */
    private val yearFieldSuffix: String get() {
        val year = findFieldByAttribute(AttributeType.Year)?.stringValue ?: ""
        return year.takeLast(2)
    }

    /**
     * Fields are added in this order: count, type, volume, then year and oak for barrels only,
     * then the auto-code switch, the prefix or code, and the add-another switch. The two switches
     * exist only with the exact-code feature. applyState later moves fields to fixed indexes based
     * on this order.
     */
    override fun addFormFields() {

        val fields = groupFields

        fields.add(
            FieldModel(
                FieldType.IntegerPicker,
                ResourceUtils.getString(R.string.number_to_create)
            ).apply {
                fieldUniqueName = AttributeType.ItemNumber.key
                groupKeyRawText = "1"
                // Defaults to a single vessel, the only count for which the auto-code switch can
                // be changed.
                stringValue = "1"
                isMandatory = true
                minSelections = 1
            })

        fields.add(createVesselTypeField())

        fields.add(
            FieldModel(
                FieldType.Number,
                ResourceUtils.getString(R.string.volume)
            ).apply {
                fieldUniqueName = AttributeType.Capacity.key
                // The volume unit is taken from the vessel entry's note, or left empty when there
                // is no entry.
                unit = detailItem?.getNote() ?: ""
                groupKeyRawText = "1"
                canBeNegative = false
                isMandatory = true
            })

        if (barrelType == BarrelType.Barrel) {
            fields.add(
                FieldModel(
                    FieldType.Number,
                    ResourceUtils.getString(R.string.barrel_year)
                ).apply {
                    fieldUniqueName = AttributeType.Year.key
                    isMandatory = true
                    groupKeyRawText = "1"
                })

            fields.add(createOakField())
        }

        if (isExactBarrelCode) {
            fields.add(
                FieldModel(
                    FieldType.ConfirmAndPick,
                    ResourceUtils.getString(R.string.auto_create_code)
                ).apply {
                    fieldUniqueName = AttributeType.AutoCreateCode.key
                    stringValue = if (!isAutoCreateCode) "false" else "true"
                    groupKeyRawText = "2"
                })
        }

        fields.add(
            FieldModel(
                FieldType.SingleText,
                if (isAutoCreateCode) {
                    ResourceUtils.getString(R.string.barrel_prefix)
                } else {
                    ResourceUtils.getString(R.string.vessel_code_label)
                }
            ).apply {
                fieldUniqueName = AttributeType.Prefix.key
                isMandatory = true
                groupKeyRawText = if (isExactBarrelCode) "2" else "1"
            })

        if (isExactBarrelCode) {
            fields.add(
                FieldModel(
                    FieldType.ConfirmAndPick,
                    ResourceUtils.getString(R.string.add_another_vessel)
                ).apply {
                    fieldUniqueName = AttributeType.AddAnother.key
                    stringValue = if (!isAddAnother) "false" else "true"
                    groupKeyRawText = "3"
                })
        }
    }

    /**
     * Adds a click hook on the switch area of StepsRowViewHolder2 rows that flips boolean fields
     * between the strings "true" and "false".
     */
    override fun setupAdapterHooks() {
        super.setupAdapterHooks()
        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? StepsRowViewHolder2)?.switchContainer
            }

            override fun onClick(v: View, i: Int, fastAdapter: GenericFastAdapter, item: GenericItem) {
                if (item is ModeFormItem) {
                    val field = item.model as FieldModel
                    // When the count is not exactly 1, the auto-code switch only shows a warning;
                    // generated codes are then required. handleAutoCreateCount also locks the
                    // switch in that case.
                    if (!isSingleItem && field.fieldUniqueName == AttributeType.AutoCreateCode.key) {
                        DialogHelper.showWarning(context!!,
                            ResourceUtils.getString(R.string.not_allowed),
                            ResourceUtils.getString(R.string.auto_create_code_warning),
                            null,
                            false,
                            { }
                        ).show()
                        return
                    }
                    // The toggle only happens when a bound StepsRowViewHolder2 exists at that
                    // position. The row is rebound in place instead of being notified through the
                    // adapter.
                    val holder = (recyclerView.findViewHolderForAdapterPosition(i))
                    if (holder is StepsRowViewHolder2) {
                        field.stringValue = if (field.stringValue == "true") "false" else "true"
                        holder.bind(field, true)
                        if (field.fieldUniqueName == AttributeType.AutoCreateCode.key) refreshPrefix()
                    }
                }
            }
        })
    }

    /**
     * Parses the count strictly. "1" gives true, while " 1", "2", an empty value or a missing
     * field give false.
     */
    private val isSingleItem: Boolean
        get() {
            val itemNumber = findFieldByAttribute(AttributeType.ItemNumber)?.stringValue ?: return false
            return itemNumber.toIntOrNull() == 1
        }

    /**
     * Adds or removes the add-another switch first, then rebuilds the prefix including the year
     * suffix.
     */
    private fun refreshPrefix() {
        updateAddAnotherField()
        refreshPrefixField(true)
    }

    /**
     * Local reactions run first, and super.applyState runs afterwards for every field.
     */
    override fun applyState(field: FieldModel, restoring: Boolean) {
        when (field.fieldUniqueName) {
            AttributeType.VesselType.key -> {
                barrelType = BarrelType.fromCode(field.selectedValues?.firstOrNull()?.code ?: "")
                // For non-barrel types the year and oak fields are removed. The prefix is then
                // rebuilt without a year suffix, since there is no year left to read.
                if (barrelType != BarrelType.Barrel) {
                    removeFieldsByAttribute(AttributeType.Year, AttributeType.Oak)
                    requireContext().postWithDelay(.1f) {
                        refreshPrefixField(false)
                    }
                } else {
                    // Back to Barrel, the year and oak fields are moved to adapter indexes 4 and
                    // 5. If either field cannot be found, nothing is restored and the prefix is
                    // not refreshed.
                    val year = findFieldByAttribute(AttributeType.Year)
                    val oak = findFieldByAttribute(AttributeType.Oak)
                    if (year != null && oak != null) {
                        moveField(year, 4)
                        moveField(oak, 5)
                        requireContext().postWithDelay(.1f) {
                            refreshPrefixField()
                        }
                    }
                }
            }
            // Typing a prefix only updates the preview text when codes are generated; an exact
            // code has no preview.
            AttributeType.Prefix.key -> {
                if (isAutoCreateCode) {
                    updatePrefixPreview(field.stringValue ?: "")
                }
            }
            AttributeType.AutoCreateCode.key -> {
                refreshPrefix()
            }
            AttributeType.Year.key -> refreshPrefixField()
            // Count changes matter only with the exact-code feature, since only then is there a
            // switch to lock. The update is posted so it runs after this edit has settled.
            AttributeType.ItemNumber.key -> {
                if (isExactBarrelCode) {
                    requireContext().postWithDelay(.1f) {
                        handleAutoCreateCount(field.stringValue ?: "")
                        refreshPrefixField()
                    }
                }
            }
        }
        super.applyState(field, restoring)
    }

    /**
     * Supplies input settings for the count and year fields, and defers to the base class for
     * everything else. The count defaults to 1.0 when blank.
     */
    override fun getIcon(pos: Int): InputField? {
        val item = modelAdapter.getAdapterItem(pos)
        if (item !is ModeFormItem) return super.getIcon(pos)

        val field = item.model as FieldModel? ?: return super.getIcon(pos)
        return when (field.fieldUniqueName) {
            AttributeType.ItemNumber.key -> {
                InputField(field.stringValue, "", false, false, false, true,
                ResourceUtils.getString(R.string.number_to_create), false, null, null, null, false, false, "", false).apply {
                    defaultValue = 1.0
                    multiline = true
            }}

            AttributeType.Year.key -> {
                InputField(field.stringValue, "", false, false, false, true,
                    ResourceUtils.getString(R.string.barrel_year), false, null, null, null, false, false, "", false)
                    .apply{
                        minValue = 9999.0
                        multiline = true
                        numeric = true
                }}
            else -> super.getIcon(pos)
        }
    }

    /**
     * A count above 1 forces auto-code to "true" and makes it read-only. A count of 1 makes it
     * editable again but keeps its value. Zero or negative counts leave it untouched. For example,
     * "5" locks it on, and changing back to "1" unlocks it while it stays on. Non-numeric input
     * returns before the add-another switch is updated.
     */
    private fun handleAutoCreateCount(numStr: String) {
        val count = numStr.toIntOrNull() ?: return
        val autoCreateCodeAttr = AttributeType.AutoCreateCode
        val pos = indexOfAttributeType(autoCreateCodeAttr)
        if (pos != -1) {
            val item = modelAdapter.getAdapterItem(pos)
            if (item is ModeFormItem) {
                item.model.let { itemModel ->
                    val field = itemModel as FieldModel
                    if (field.fieldUniqueName == autoCreateCodeAttr.key) {
                        if (count > 1 && field.canEdit) {
                            field.stringValue = "true"
                            field.canEdit = false
                            fastAdapter.notifyAdapterItemChanged(pos)
                        } else if (count == 1 && !field.canEdit) {
                            field.canEdit = true
                            fastAdapter.notifyAdapterItemChanged(pos)
                        }
                    }
                }
            }
        }
        updateAddAnotherField()
    }

    /**
     * Once the base class has filled the list, the initial prefix and its preview row are built.
     */
    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)
        refreshPrefixField()
    }

    override fun clearSearch() {
        listener?.refreshActionBarTitle()
    }
    /**
     * BigInteger keeps very long inputs from overflowing. For example, "150" asks for
     * confirmation, "5000" shows the limit dialog, and "0" or negative values take the direct
     * path. Non-numeric or missing counts do nothing.
     */
    override fun onSubmitTank() {
        val itemNumber = findFieldByAttribute(AttributeType.ItemNumber)?.stringValue ?: return
        val number = itemNumber.trim().toBigIntegerOrNull() ?: return
        // Up to 100 vessels are created directly, up to 1000 after confirmation.
        when {
            number <= BigInteger.valueOf(100) -> createNewBarrelKeyOrGlass()

            number in BigInteger.valueOf(101)..BigInteger.valueOf(1000) -> showConfirmationDialog()
            else -> showErrorDialog()
        }
    }

    /**
     * Only an exact code is cleared, ready for the next vessel; a generated prefix is kept for the
     * next batch.
     */
    private fun clearPrefixField() {
        if (!isAutoCreateCode) {
            val idxPrefix = indexOfAttributeType(AttributeType.Prefix)
            val prefixItem = modelAdapter.getAdapterItem(idxPrefix)
            (prefixItem as? ModeFormItem)?.model?.let { itemModel ->
                val field = itemModel as FieldModel?
                if (field != null) {
                    field.stringValue = ""
                    fastAdapter.notifyAdapterItemChanged(idxPrefix)
                }
            }
        }
    }

    /**
     * Returns without sending anything if the count, volume or prefix field is missing. The vessel
     * type is sent as the option id, which is the BarrelType sortOrder. Year is null for
     * non-barrels. Unparsable numbers become null in the request.
     */
    private fun createNewBarrelKeyOrGlass() {

        val itemNumberValue = findFieldByAttribute(AttributeType.ItemNumber)?.stringValue ?: return
        val vesselType = findFieldByAttribute(AttributeType.VesselType)?.selectedValues?.firstOrNull()?.id
        val vesselTypeCode = findFieldByAttribute(AttributeType.VesselType)?.selectedValues?.firstOrNull()?.code
        val volume = findFieldByAttribute(AttributeType.Capacity)?.stringValue ?: return
        val year = findFieldByAttribute(AttributeType.Year)?.stringValue
        // Reads the oak id the same way createOakField built the field: the pick list selection or
        // the live search result.
        val oakType =
            if (vesselSettings?.oakFieldType == FieldConfig.OakFieldType.PickList) {
                findFieldByAttribute(AttributeType.Oak)?.selectedValues?.firstOrNull()?.id
            } else {
                findFieldByAttribute(AttributeType.Oak)?.searchResult?.id
            }
        val prefix = findFieldByAttribute(AttributeType.Prefix)?.stringValue ?: return
        val qrCodeFlag =
            vesselSettings?.qrCode == FieldConfig.QrCodeMode.QRCodeMode

        val req = AddVesselModel(
            volume.toDoubleOrNull(),
            qrCodeFlag,
            prefix,
            vesselType,
            oakType,
            year?.toIntOrNull(),
            itemNumberValue.toIntOrNull(),
            isAutoCreateCode
        )

        // The callback holds the fragment only weakly and drops the result once the fragment or
        // its activity is gone or finishing.
        val weakRef = WeakReference(this)
        // The request is only sent when the list listener is also an AppCompatActivity, which
        // hosts the overlay.
        val host = detailFragment() as? AppCompatActivity ?: return

        host.showFadingOverlay(ApiClient.createBarrel(req) { resp, err ->
            val fragment = weakRef.get() ?: return@createBarrel
            val activity = fragment.activity
            if (activity == null || activity.isFinishing) return@createBarrel

            // There are three outcomes: created vessels, a response without vessels that shows the
            // server message if there is one, or an error shown through ErrorDialogs. A null error
            // with a null response also reaches ErrorDialogs.
            if (err == null && resp != null) {
                val vessels = resp.vessels
                if (!vessels.isNullOrEmpty()) {
                    // Uses the full selected code here, unlike the one-character prefix.
                    val vTypeEnum = Vessel.VesselType.fromApiName(vesselTypeCode ?: "")

                    val createdParents = vessels.map {
                        VesselEntry(
                            id = it.id,
                            name = it.label,
                            volume = volume,
                            vesselType = vTypeEnum,
                            note = fragment.detailItem?.getNote(),
                            displayName = vTypeEnum.name
                        )
                    }
                    // The volume is stored as the raw string the user typed.
                    fragment.createdVessels.addAll(createdParents)

                    val count = vessels.size
                    val serverMessage = resp.getMessage()?.takeIf { it.isNotEmpty() } ?: ""

                    // Read before the host may be finished below, so the dialog and the branch see
                    // the same value.
                    val isAddAnother = fragment.isAddAnother

                    fragment.publishCreation(ItemSelection.Chosen(vTypeEnum), count)

                    fragment.detailFragment()
                        ?.showInfoDialog(ResourceUtils.getLocalizedQuantityString(R.plurals.vessel_created_count, count, count),
                            serverMessage,
                            isAddAnother)

                    // Without add-another the host activity is finished; otherwise the form stays
                    // open with its values, except for an exact code.
                    if (!isAddAnother) {
                        (fragment.listener as? BaseAddVesselActivity)?.finish()
                    } else {
                        fragment.clearPrefixField()
                    }

                    return@createBarrel
                }

                resp.getMessage()?.takeIf { it.isNotEmpty() }?.let { msg ->
                    fragment.context?.let { ctx ->
                        DialogHelper.infoDialog(ctx,
                            ResourceUtils.getString(R.string.alert_title),
                            msg)
                            .show()
                    }
                }
                return@createBarrel
            }
            fragment.context?.let { ctx ->
                ErrorDialogs.showError(ctx, err)
            }
        })
    }

    /**
     * True unless the mode is Always, including when settings are missing.
     */
    private fun isAddAnotherModeSettingEnabled() = vesselSettings?.addAnotherMode != FieldConfig.AddAnotherMode.Always

    /**
     * Keeps the add-another switch present only while exact codes are entered. Turning auto-code
     * off puts the switch back through moveField, and turning it on removes it. Nothing changes
     * when the mode is Always.
     */
    private fun updateAddAnotherField() {
        if (!isAddAnotherModeSettingEnabled()) return
        val addAnotherIdx = indexOfAttributeType(AttributeType.AddAnother)

        if (addAnotherIdx == -1) {
            if (!isAutoCreateCode) {
                findFieldByAttribute(AttributeType.AddAnother)?.let {
                    moveField(it)
                }
            }
        } else {
            if (isAutoCreateCode) {
                removeFieldsByAttribute(AttributeType.AddAnother)
            }
        }
    }

    /**
     * In manual mode the field is relabelled, emptied and its preview is removed. In auto mode the
     * prefix is the type letter plus the year suffix. For example, Barrel with year "2019" gives
     * "B19", and Keg gives "K". Any text the user typed in the prefix is replaced. includeYear is
     * false right after the year field has been removed.
     */
    private fun refreshPrefixField(includeYear: Boolean = true) {

        val prefixAttr = AttributeType.Prefix
        val idx = indexOfAttributeType(prefixAttr)
        if (idx == -1) return

        val item = modelAdapter.getAdapterItem(idx)
        if (item !is ModeFormItem) return
        val field = (item.model as FieldModel)
        if (field.fieldUniqueName != prefixAttr.key) return

        if (!isAutoCreateCode) {
            field.fieldName = ResourceUtils.getString(R.string.vessel_code_label)
            field.stringValue = ""
            fastAdapter.notifyAdapterItemChanged(idx)
            removePrefixPreview()
            return
        }
        activity?.hideKeyboard()
        val newPrefix = if (includeYear) {
            vesselTypeCode + yearFieldSuffix
        } else {
            vesselTypeCode
        }

        // Skips the rebind and the preview update when both the value and the label are already
        // current.
        if (field.stringValue == newPrefix && field.fieldName == ResourceUtils.getString(R.string.barrel_prefix)) {
            return
        }

        field.stringValue = newPrefix
        field.fieldName = ResourceUtils.getString(R.string.barrel_prefix)
        fastAdapter.notifyAdapterItemChanged(idx)

        updatePrefixPreview(newPrefix)
    }

    private fun updatePrefixPreview(prefixInput: String) {
        // An empty prefix is previewed as "B". For example, "" shows the message built with "B".
        val prefix = prefixInput.ifEmpty { "B" }
        val message = ResourceUtils.getString(R.string.prefix_message_format, prefix, prefix)

        // The preview is the first TextInfoFormItem in the list; only one is ever inserted here.
        val idx = modelAdapter.adapterItems.indexOfFirst { it is TextInfoFormItem }.takeIf { it != -1 }

        if (idx == null) {
            val infoHolder = BaseInfoHolder(message)
            val infoItem = TextInfoFormItem(infoHolder)

            val prefixIdx = indexOfAttributeType(AttributeType.Prefix)
            if (prefixIdx != -1) {
                // The preview is inserted directly below the prefix field. Nothing is added when
                // the prefix field is absent.
                modelAdapter.add(prefixIdx + 1, infoItem)
            }
            return
        }

        val prefixItem = modelAdapter.adapterItems.getOrNull(idx)
        if (prefixItem is TextInfoFormItem) {
            (prefixItem.model as BaseInfoHolder).text = message
            fastAdapter.notifyAdapterItemChanged(idx)
        }
    }

    /**
     * Removes the first TextInfoFormItem, the preview row added by updatePrefixPreview.
     */
    private fun removePrefixPreview() {
        val idx = modelAdapter.adapterItems.indexOfFirst { it is TextInfoFormItem }.takeIf { it != -1 } ?: return
        modelAdapter.remove(idx)
    }

    /**
     * Used for counts from 101 to 1000. Yes runs the same creation path as smaller counts, and No
     * does nothing.
     */
    private fun showConfirmationDialog() {
        activity?.let { ctx ->
            DialogHelper.showConfirm(ctx,
                ResourceUtils.getString(R.string.confirm_barrel_creation),
                ResourceUtils.getString(R.string.barrel_creation_message),
                ResourceUtils.getString(R.string.common_action_yes),
                ResourceUtils.getString(R.string.common_action_no),
                true,
                { createNewBarrelKeyOrGlass() },
                { }
            ).show()
        }
    }

    /**
     * Shown for counts above 1000.
     */
    private fun showErrorDialog() {
        activity?.let { ctx ->
            DialogHelper.infoDialog(ctx,
                ResourceUtils.getString(R.string.alert_title),
                ResourceUtils.getString(R.string.barrel_creation_limit_message)).show()
        }
    }

    companion object {
        fun newInstance() = AddBarrelKegGlassFragment()
        /**
         * Excludes Other, so it never appears as a choice.
         */
        private val barrelTypes = listOf(BarrelType.Barrel, BarrelType.Keg, BarrelType.Carboy)
    }

    /**
     * Each key equals its name and is stored as fieldUniqueName. The find, move and remove helpers
     * use it to locate fields in the list.
     */
    enum class AttributeType(val key: String) : IAttributeTypeEnum {
        ItemNumber("ItemNumber") { override fun getAttributeName(): String = key },
        VesselType("VesselType") { override fun getAttributeName(): String = key },
        Capacity("Capacity") { override fun getAttributeName(): String = key },
        Year("Year") { override fun getAttributeName(): String = key },
        Oak("Oak") { override fun getAttributeName(): String = key },
        AutoCreateCode("AutoCreateCode") { override fun getAttributeName(): String = key },
        Prefix("Prefix") { override fun getAttributeName(): String = key },
        AddAnother("AddAnother") { override fun getAttributeName(): String = key }
    }
}
