/*
 * Keeps the form fields for one barrel transfer and works out which of them are shown, and in what
 * order, from the current state. The shown list is rebuilt on every typeAt, indexOfType, size or
 * get call, so it is never cached. The vessel, the stored ids and taxClassEnabled decide which
 * slots appear. loadUnitValues turns the pre and post dip readings into volumes through
 * QuameNexRepository, then sets the transfer amount to their difference. The group is written out
 * field by field through toJson and through a Parcel, and the Parcel reading order must match the
 * writing order.
 */
package app.barrel4

import android.os.Parcel
import android.os.Parcelable
import app.barrel3.Barrel
import app.barrel3.Paint2
import app.barrel3.Pricing
import app.barrel3.VolumeRange
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.MeasureStage
import app.model2.PickListItem
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DipResult
import com.ixrozo.norvano.QuameNexError
import com.ixrozo.norvano.QuameNexRepository
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import org.json.JSONObject

/**
 * The primary constructor is private. New groups come from the option-list constructor, and
 * restored ones come from the Parcel constructor through CREATOR.
 */
class BarrelFieldGroup private constructor(
    val vessel: Barrel,
    val batch: FieldModel,
    private val fractionType: Pricing,
    private val beverageType: Paint2,
    private val preDip: FieldModel,
    private val postDip: FieldModel,
    val transferAmount: FieldModel,
    val fillState: VolumeRange,
    var range: DipResult = DipResult(),
    private var vesselId: Int? = null,
    var vesselLinked: Boolean = false,
    private val taxClass: FieldModel,
    private var batchId: Int? = null
) : ParcelableItem, IBaseFieldGroup {

    /**
     * With no stored vesselId this is true. With an id it is false when the details or their
     * contentsTypeId are missing. Otherwise it is true only when contentsTypeId differs from the
     * stored vesselId.
     */
    private fun isVesselChanged() =
        vesselId?.let {
            vessel.details?.contentsTypeId?.let { contentsTypeId ->
                contentsTypeId != vesselId
            } ?: false
        } ?: true

    /**
     * The FractionType slot and the fractionType JSON key appear only when options exist.
     */
    private fun hasFractionTypes() = fractionType.availableOptions.isNotEmpty()

    /**
     * Not written to the Parcel, so a restored group has this set to true again. It gates the
     * TaxClass slot and the taxClass JSON key.
     */
    var taxClassEnabled = true

    /**
     * Compares the vessel's taxClassId with the stored batchId. It is false when tax class is off,
     * when there are no details, or when contentsTypeId is null.
     */
    private fun isBatchChanged(): Boolean {
        if (!taxClassEnabled) {
            return false
        }
        val details = vessel.details ?: return false
        return if (details.contentsTypeId == null) {
            false
        } else {
            details.taxClassId != batchId
        }
    }

    /**
     * Vessel and Batch always come first and exactly one of FillState or TransferAmount always
     * comes last. For example, with fraction options, a vesselId of null and a named standard
     * vessel, the order is Vessel, Batch, FractionType, BeverageType, PreDip, PostDip, FillState.
     */
    private fun buildFieldOrder() = mutableListOf(
        FieldSlot.Vessel,
        FieldSlot.Batch
    ).apply {
        if (hasFractionTypes()) {
            add(FieldSlot.FractionType)
        }
        if (isVesselChanged()) {
            add(FieldSlot.BeverageType)
        }
        if (isBatchChanged()) {
            add(FieldSlot.TaxClass)
        }
        if (vessel.hasDetailsName()) {
            add(FieldSlot.PreDip)
            add(FieldSlot.PostDip)
        }
        add(if (vessel.isStandardVessel) FieldSlot.FillState else FieldSlot.TransferAmount)
    }

    /**
     * Builds every field model with its localized label and type, then fills in the option lists,
     * the unit and the ids. The init block has already run before this body starts.
     */
    constructor(
        taxClassOptions: List<PickListItem>,
        barrelFillTypeOptions: List<PickListItem>,
        fractionTypes: List<PickListItem>,
        beverageTypeOptions: List<PickListItem>,
        unit: String,
        vesselId: Int?,
        batchId: Int?
    ) : this(
        vessel = Barrel(
            FieldType.LiveSearch,
            getLocalizedString(R.string.label_barrel),
            listOf(ItemTag.Barcodable)
        ),
        batch = FieldModel(
            FieldType.LiveSearch,
            getLocalizedString(R.string.label_batch),
            listOf(ItemTag.Creatable)
        ),
        fractionType = Pricing(
            FieldType.PickList,
            getLocalizedString(R.string.label_fraction_type),
        ),
        beverageType = Paint2(
            FieldType.PickList,
            getLocalizedString(R.string.label_beverage_type)
        ),
        preDip = FieldModel(FieldType.Dip, getLocalizedString(R.string.label_pre_dip)),
        postDip = FieldModel(FieldType.Dip, getLocalizedString(R.string.label_post_dip)),
        transferAmount = FieldModel(FieldType.Number, getLocalizedString(R.string.label_amount)),
        fillState = VolumeRange(
            FieldType.FillState,
            getLocalizedString(R.string.label_fill_state),
            listOf(ItemTag.Creatable)
        ),
        range = DipResult(),
        taxClass = FieldModel(FieldType.PickList, getLocalizedString(R.string.label_tax_class))
    ) {

        vessel.dataType = "ContainerEquipment"
        batch.dataType = "LiquidBatch"
        transferAmount.unit = unit
        fillState.unit = unit
        beverageType.availableOptions = beverageTypeOptions
        fractionType.availableOptions = fractionTypes
        fillState.availableOptions = barrelFillTypeOptions
        taxClass.availableOptions = taxClassOptions
        // Copies the dip text into the range so that range and dip fields start out matching.
        range.pre.dip = preDip.stringValue
        range.post.dip = postDip.stringValue
        this.vesselId = vesselId
        this.batchId = batchId

    }

    /**
     * Runs for every constructor, the Parcel one included, so labels and mandatory flags are set
     * again after restore.
     */
    init {
        initLabels()
    }


    /**
     * A model whose toMap returns null still adds its key with a null value. Keys for slots that
     * are not active are left out entirely.
     */
    fun toJson(): Map<String, JSONObject?> {

        val fieldMap = mutableMapOf<String, JSONObject?>()
        fieldMap["vessel"] = vessel.toMap()?.let { JSONObject(it) }
        fieldMap["batch"] = batch.toMap()?.let { JSONObject(it) }
        // Follows the same choice as the last slot in buildFieldOrder: standard vessels send a
        // fill amount, others send a transfer volume.
        if (vessel.isStandardVessel) {
            fieldMap["fillAmount"] = fillState.toMap()?.let { JSONObject(it) }
        } else {
            fieldMap["transferVolume"] = transferAmount.toMap()?.let {
                JSONObject(it)
            }
        }
        fieldMap["beverageType"] = beverageType.toMap()?.let { JSONObject(it) }
        fieldMap["preDip"] = preDip.toMap()?.let { JSONObject(it) }
        fieldMap["postDip"] = postDip.toMap()?.let { JSONObject(it) }
        if (taxClassEnabled) {
            fieldMap["taxClass"] = taxClass.toMap()?.let { JSONObject(it) }
        }
        if (hasFractionTypes()) {
            fieldMap["fractionType"] = fractionType.toMap()?.let { JSONObject(it) }
        }

        return fieldMap

    }

    override fun containsField(fieldModel: FieldModel) = hasField(fieldModel)


    /**
     * Uses reference identity, so a distinct but equal FieldModel does not count as contained.
     */
    private fun hasField(fieldModel: FieldModel): Boolean {
        return fieldModel === vessel || fieldModel === batch || fieldModel === fractionType || fieldModel === beverageType || fieldModel === taxClass || fieldModel === preDip || fieldModel === postDip || fieldModel === transferAmount || fieldModel === fillState
    }

    override operator fun get(index: Int): FieldModel? {
        return fieldAt(index)
    }

    /**
     * Returns null when typeAt gives Invalid, that is, when the index is negative or past the
     * current field order.
     */
    private fun fieldAt(index: Int): FieldModel? {
        return when (typeAt(index)) {
            FieldSlot.Vessel -> vessel
            FieldSlot.Batch -> batch
            FieldSlot.FractionType -> fractionType
            FieldSlot.BeverageType -> beverageType
            FieldSlot.PreDip -> preDip
            FieldSlot.PostDip -> postDip
            FieldSlot.TransferAmount -> transferAmount
            FieldSlot.FillState -> fillState
            FieldSlot.TaxClass -> taxClass
            else -> null
        }
    }

    /**
     * The unit is fetched only when none is cached. Pre is validated before Post, and the transfer
     * amount is computed last because it reads the volumes those two calls set. Without an
     * endpoint the whole range is reset.
     */
    fun loadUnitValues() {
        vessel.details?.quameNexEndpoint?.let { endpoint ->
            if (range.unit == null) {
                range.unit = QuameNexRepository.getUnit(endpoint)
            }
            validateAmount(MeasureStage.Pre, endpoint)
            validateAmount(MeasureStage.Post, endpoint)
            updateTransferAmount()
        } ?: run {
            range = DipResult()
        }
    }

    fun onFieldChanged(field: FieldModel) {
        if (field === vessel) {
            vesselLinked = vessel.details?.quameNexEndpoint != null
            // BeverageType is only in the field order when isVesselChanged holds, so its mandatory
            // flag follows that same test.
            beverageType.isMandatory = isVesselChanged()
        }
        // Whatever field changed, this clears the Error attention level from the vessel.
        markErrors(vessel)
    }

    /**
     * Empties the fill state's text, selection and label as well as the amount.
     */
    fun clearTransfer() {
        transferAmount.stringValue = ""
        fillState.stringValue = ""
        fillState.selectedValues = listOf()
        fillState.label = ""
    }

    /**
     * Resetting the unit makes the next loadUnitValues fetch it again.
     */
    fun clearRange() {
        range.post.dip = null
        range.pre.dip = null
        range.post.volume = null
        range.pre.volume = null
        range.post.error = null
        range.pre.error = null
        range.unit = null
    }

    /**
     * Both volumes must parse as numbers, otherwise the amount is emptied. For example, pre
     * "120.5" and post "80" give -40.5, so negative results are kept.
     */
    private fun updateTransferAmount() {
        val pre = range.pre.volume?.toDoubleOrNull()
        val post = range.post.volume?.toDoubleOrNull()
        if (pre != null && post != null) {
            val amount = post - pre
            transferAmount.stringValue = formatNumberWithRounding(amount)
        } else {
            transferAmount.stringValue = ""
        }
    }

    /**
     * A QuameNexError is kept on that stage only. Any other exception replaces the whole range,
     * which also drops the other stage's result. Empty input clears the stage.
     */
    private fun validateAmount(
        barrelStage: MeasureStage,
        quameNexEndpoint: String
    ) {
        // Reads the raw dip text of the field that matches the stage.
        val input = (if (barrelStage == MeasureStage.Pre) preDip else postDip).stringValue
        if (input.isNotEmpty()) {
            try {
                val volume = QuameNexRepository.parseTik(quameNexEndpoint, input)
                range.getResultFor(barrelStage).volume = formatNumberWithRounding(volume)
                range.getResultFor(barrelStage).error = null
            } catch (e: QuameNexError) {
                range.getResultFor(barrelStage).volume = null
                range.getResultFor(barrelStage).error = e
            } catch (e: Exception) {
                // Because Pre is validated before Post, a failure here on Pre still lets Post
                // write into the fresh range. A failure on Post discards Pre's volume and the
                // cached unit.
                range = DipResult()
            }
        } else {
            range.getResultFor(barrelStage).volume = null
            range.getResultFor(barrelStage).error = null
        }
    }

    /**
     * getOrNull also maps negative indexes to Invalid.
     */
    fun typeAt(index: Int): FieldSlot {
        return buildFieldOrder().getOrNull(index) ?: FieldSlot.Invalid
    }


    override fun getSize() = size

    /**
     * The JVM name keeps this getter from clashing with the getSize override. The base of 3 counts
     * Vessel, Batch and the final amount slot, matching buildFieldOrder.
     */
    @get:JvmName("sizeValue")
    val size: Int
        get() = 3 + (if (hasFractionTypes()) 1 else 0) + (if (isVesselChanged()) 1 else 0) + (if (isBatchChanged()) 1 else 0) + (if (vessel.hasDetailsName()) 2 else 0)

    /**
     * Returns null when the slot is not in the current order, for example TaxClass while
     * taxClassEnabled is false.
     */
    fun indexOfType(type: FieldSlot): Int? {
        return buildFieldOrder().indexOf(type).let {
            if (it == -1) {
                null
            } else {
                it
            }
        }
    }

    /**
     * Returns the slot's span rather than a position: 1 or 2 for real slots and 0 for an
     * out-of-range index.
     */
    override fun getFieldIndexAt(index: Int) = typeAt(index).span

    /**
     * Changing the stored id can add or remove the BeverageType slot. The returned flag tells the
     * caller whether that is possible.
     */
    fun updateVesselId(id: Int?): Boolean {
        val changed = vesselId != id
        vesselId = id
        return changed
    }

    fun updateBatchId(id: Int?): Boolean {
        val changed = batchId != id
        batchId = id
        return changed
    }

    /**
     * Despite the name, this removes the Error attention level from each given field.
     */
    fun markErrors(vararg fields: FieldModel) {
        fields.forEach {
            it.removeAttentionLevel(DialogHelper.FieldFlag.Error)
        }
    }

    // Nullable ids are stored as a presence flag followed by the value
    private constructor(parcel: Parcel) : this(
        vessel = parcel.readParcelable<Barrel>(Barrel::class.java.classLoader)!!,
        batch = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        fractionType = parcel.readParcelable<Pricing>(Pricing::class.java.classLoader)!!,
        beverageType = parcel.readParcelable<Paint2>(Paint2::class.java.classLoader)!!,
        preDip = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        postDip = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        transferAmount = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        fillState = parcel.readParcelable<VolumeRange>(VolumeRange::class.java.classLoader)!!,
        range = parcel.readParcelable<DipResult>(DipResult::class.java.classLoader)!!,
        vesselId = if (parcel.readInt() != 0) parcel.readInt() else null,
        vesselLinked = parcel.readBoolean(),
        taxClass = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        batchId = if (parcel.readInt() != 0) parcel.readInt() else null
    )

    /**
     * The write order must match the Parcel constructor exactly. Note that taxClass comes after
     * vesselLinked, not with the other models.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(vessel, flags)
        dest.writeParcelable(batch, flags)
        dest.writeParcelable(fractionType, flags)
        dest.writeParcelable(beverageType, flags)
        dest.writeParcelable(preDip, flags)
        dest.writeParcelable(postDip, flags)
        dest.writeParcelable(transferAmount, flags)
        dest.writeParcelable(fillState, flags)
        dest.writeParcelable(range, flags)
        dest.writeInt(vesselId?.let {
            1
        } ?: 0)
        vesselId?.let {
            dest.writeInt(it)
        }
        dest.writeBoolean(vesselLinked)
        dest.writeParcelable(taxClass, flags)
        dest.writeInt(batchId?.let { 1 } ?: 0)
        batchId?.let {
            dest.writeInt(it)
        }
    }


    /**
     * beverageType gets no label or placeholder here, and its mandatory flag is set in
     * onFieldChanged instead.
     */
    private fun initLabels() {
        vessel.fieldName = getLocalizedString(R.string.label_barrel)
        batch.fieldName = getLocalizedString(R.string.label_batch)
        preDip.fieldName = getLocalizedString(R.string.label_pre_dip)
        postDip.fieldName = getLocalizedString(R.string.label_post_dip)
        fractionType.fieldName = getLocalizedString(R.string.label_fraction_type)
        transferAmount.fieldName = getLocalizedString(R.string.label_amount)
        fillState.fieldName = getLocalizedString(R.string.label_fill_state)
        taxClass.fieldName = getLocalizedString(R.string.label_tax_class)
        vessel.placeholder = getLocalizedString(R.string.label_barrel)
        batch.placeholder = getLocalizedString(R.string.label_batch)
        transferAmount.placeholder = getLocalizedString(R.string.label_amount)
        taxClass.placeholder = getLocalizedString(R.string.label_tax_class)
        vessel.isMandatory = true
        batch.isMandatory = true
        transferAmount.isMandatory = true
        taxClass.isMandatory = true
        fillState.isMandatory = true
        fractionType.isMandatory = true
    }

    /**
     * span is the value that getFieldIndexAt hands out for each slot.
     */
    enum class FieldSlot(private val index: Int, val span: Int) {
        Vessel(0, 1),
        Batch(1, 1),
        FractionType(2, 2),
        BeverageType(3, 2),
        TaxClass(4, 2),
        PreDip(5, 1),
        PostDip(6, 1),
        TransferAmount(7, 2),
        FillState(8, 2),
        Invalid(9, 0)

    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BarrelFieldGroup> {
            override fun createFromParcel(parcel: Parcel) =
                BarrelFieldGroup(parcel)

            override fun newArray(size: Int) =
                arrayOfNulls<BarrelFieldGroup>(size)
        }
    }
}
