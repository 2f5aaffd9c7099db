/*
 * Models one transfer entry as nine field models plus dip lookup state, and decides which of those
 * fields show and in what order. slotOrder rebuilds the visible slot list on every call from
 * current state: Vessel and Batch, then BeverageType only on a colour mismatch, then FractionType,
 * then either Weight and Rate under weight calculation or PreDip and PostDip when the vessel has a
 * details name, and finally TransferAmount. getSize, slotAt, get and getFieldIndexAt all read from
 * that list. The transfer amount comes either from weight times rate in updateRateTotal or from
 * post minus pre volumes, which loadValues looks up through QuameNexRepository and keeps in the
 * shared validation DipResult; refreshDisplay runs whichever calculation fractionType's weightRule
 * selects. The group round-trips through Parcel in a fixed field order and through JSON via
 * fromJson and toMap.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.barrel3.Barrel
import app.barrel3.Paint2
import app.barrel3.Pricing
import app.model2.FieldValue.EmptyFieldValue
import app.model2.FieldValue.IntFieldValue
import com.ixrozo.norvano.DipResult
import com.ixrozo.norvano.QuameNexError
import com.ixrozo.norvano.QuameNexRepository
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import org.json.JSONException
import org.json.JSONObject
import com.ixrozo.norvano.getResourceString

/**
 * The constructor is private, so instances come from the public constructor, from fromJson or from
 * the Parcel constructor. validation, colorId and vesselSelected take their defaults when a caller
 * omits them, as fromJson does.
 */
class TransferFieldGroup private constructor(
    val vessel: Barrel,
    val batch: FieldModel,
    val beverageType: Paint2,
    val fractionType: Pricing,
    private val rate: FieldModel,           // shown as a number if selected
    val weight: FieldModel,           // shown as a number  if selected
    private val preDip: FieldModel,         // type Dip
    private val postDip: FieldModel,        // type Dip
    val transferVolume: FieldModel,         // the difference of predip and postdip (or weight * rate)
    private var validation: DipResult = DipResult(),
    private var colorId: FieldValue = EmptyFieldValue(),
    var vesselSelected: Boolean = false,
) : ParcelableItem, IBaseFieldGroup {

    /**
     * Identifies each position a field can occupy. width is what getFieldIndexAt reports: two for
     * the picklist rows and the transfer amount, one otherwise. Invalid, with width 0, stands for
     * any index past the visible list. Declaration order is not the display order, which slotOrder
     * decides.
     */
    enum class FieldSlot(private val slotIndex: Int, val width: Int) {
        Vessel(0, 1),
        Batch(1, 1),
        BeverageType(2, 2),
        FractionType(3, 2),
        Weight(4, 1),
        Rate(5, 1),
        PreDip(6, 1),
        PostDip(7, 1),
        TransferAmount(8, 2),
        Invalid(9, 0),
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TransferFieldGroup> {
            override fun createFromParcel(source: Parcel): TransferFieldGroup = TransferFieldGroup(source)

            override fun newArray(size: Int): Array<TransferFieldGroup?> = arrayOfNulls(size)
        }

        /**
         * Returns null when any required key is missing, null or not an object, because
         * getJSONObjectOrThrow turns each of those cases into a JSONException. beverageType is not
         * read from data but built fresh with the colour hint, and validation, colorId and
         * vesselSelected take their defaults.
         */
        fun fromJson(data: JSONObject): TransferFieldGroup? = try {
            TransferFieldGroup(
                vessel = Barrel(data.getJSONObjectOrThrow("vessel")),
                batch = FieldModel(data.getJSONObjectOrThrow("batch")),
                beverageType = Paint2(FieldType.PickList, getResourceString(R.string.hint_color_id)),
                fractionType = Pricing(data.getJSONObjectOrThrow("fractionType")),
                rate = FieldModel(data.getJSONObjectOrThrow("rate")),
                weight = FieldModel(data.getJSONObjectOrThrow("weight")),
                preDip = FieldModel(data.getJSONObjectOrThrow("preDip")),
                postDip = FieldModel(data.getJSONObjectOrThrow("postDip")),
                transferVolume = FieldModel(data.getJSONObjectOrThrow("transferVolume")),
            )
        } catch (e: JSONException) {
            null
        }

        // Reads a nested object; JSONObject.NULL and non-object values count as missing
        private fun JSONObject.getJSONObjectOrThrow(key: String): JSONObject {
            // get throws JSONException when the key is absent, so an absent key fails the same way
            // as an explicit null.
            val value = get(key).takeUnless { it == JSONObject.NULL }
            return value as? JSONObject ?: run {
                Log.d("appLog", "No value for $key")
                throw JSONException("No value for $key")
            }
        }
    }

    /**
     * Builds a group for a new entry. The units, lookup data types and picklist options are set
     * after the primary constructor, so the init block has already run without any of them in
     * place.
     */
    constructor(
        weightUnit: String,
        volumeUnit: String,
        fractionTypes: List<PickListItem>,
        beverageOptions: List<PickListItem>,
        acceptableColorId: FieldValue
    ) : this(
        Barrel(
            FieldType.LiveSearch,
            getResourceString(R.string.enter_vessel_id),
            listOf(ItemTag.Barcodable)
        ),
        FieldModel(
            FieldType.LiveSearch,
            getResourceString(R.string.enter_batch_id),
            listOf(ItemTag.Creatable)
        ),
        Paint2(FieldType.PickList, getResourceString((R.string.hint_color_id))),
        Pricing(FieldType.PickList, getResourceString(R.string.enter_fraction_type)),
        FieldModel(FieldType.Number, getResourceString(R.string.enter_rate)),
        FieldModel(FieldType.Number, getResourceString(R.string.enter_weight)),
        FieldModel(FieldType.Dip, getResourceString(R.string.enter_pre_dip)),
        FieldModel(FieldType.Dip, getResourceString(R.string.enter_post_dip)),
        FieldModel(FieldType.Number, getResourceString(R.string.enter_transfer_amount)),
    ) {
        weight.unit = weightUnit
        transferVolume.unit = volumeUnit
        vessel.dataType = "ContainerEquipment"
        batch.dataType = "LiquidBatch"
        fractionType.availableOptions = fractionTypes
        beverageType.availableOptions = beverageOptions
        // Seeds the per-stage dip strings from the freshly built dip fields, so validation starts
        // in step with them.
        validation.pre.dip = preDip.stringValue
        validation.post.dip = postDip.stringValue
        colorId = acceptableColorId
    }


    /**
     * Must agree with slotOrder: four fixed slots (Vessel, Batch, FractionType, TransferAmount),
     * one more for BeverageType on a mismatch, and two for either Weight and Rate or PreDip and
     * PostDip. For example, a mismatch with weight calculation on gives 4 + 1 + 2 = 7.
     */
    override fun getSize() = 4 +
                (if (isVesselMismatch()) 1 else 0) +
                (if (isFractionTypeSelected() || vessel.hasDetailsName()) 2 else 0)


    override fun containsField(fieldModel: FieldModel): Boolean = isOwnField(fieldModel)

    override fun describeContents(): Int = super<ParcelableItem>.describeContents()

    /**
     * Despite the name, this returns the layout width of the slot at position i, and 0 for any
     * position past the list.
     */
    override fun getFieldIndexAt(i: Int): Int = slotAt(i).width

    override fun get(i: Int): FieldModel? = fieldAt(i)

    /**
     * else only matches Invalid, so out-of-range positions give null.
     */
    private fun fieldAt(i: Int): FieldModel? = when (slotAt(i)) {
        FieldSlot.Vessel -> vessel
        FieldSlot.Batch -> batch
        FieldSlot.BeverageType -> beverageType
        FieldSlot.FractionType -> fractionType
        FieldSlot.Weight -> weight
        FieldSlot.Rate -> rate
        FieldSlot.PreDip -> preDip
        FieldSlot.PostDip -> postDip
        FieldSlot.TransferAmount -> transferVolume
        else -> null
    }


    /**
     * The list is recomputed on every call, so changes to colorId, the vessel details or the
     * fraction type's weightRule show up at once without any invalidation. Weight calculation
     * takes priority: when the fraction type uses weight, a vessel with a details name still shows
     * Weight and Rate rather than the dips.
     */
    private fun slotOrder(): MutableList<FieldSlot> {
        val slots = mutableListOf(
            FieldSlot.Vessel,
            FieldSlot.Batch,
        )

        if (isVesselMismatch()) slots.add(FieldSlot.BeverageType)

        slots.add(FieldSlot.FractionType)

        if (isFractionTypeSelected()) {
            slots.addAll(listOf(FieldSlot.Weight, FieldSlot.Rate))
        } else if (vessel.hasDetailsName()) {
            slots.addAll(listOf(FieldSlot.PreDip, FieldSlot.PostDip))
        }

        slots.add(FieldSlot.TransferAmount)

        return slots
    }

    fun slotAt(i: Int): FieldSlot {
        val slots = slotOrder()
        // Negative or too-large indices fall back to Invalid instead of throwing.
        return slots.getOrNull(i) ?: FieldSlot.Invalid
    }

    /**
     *  Recompute the predip and postdip dips and the transfer amount.
     */
    fun loadValues() {
        val vesselUri: String? = vessel.details?.quameNexEndpoint

        // Without a vessel endpoint there is nothing to look dips up against. The whole result,
        // including any cached unit, is replaced by a fresh DipResult, and the transfer amount is
        // left as it is.
        if (vesselUri == null) {
            validation = DipResult()
            return
        }
        // The unit is fetched once and then cached until clearValues or the reset above clears it.
        if (validation.unit == null) validation.unit = QuameNexRepository.getUnit(vesselUri)
        computeMeasurement(MeasureStage.Pre, vesselUri)
        computeMeasurement(MeasureStage.Post, vesselUri)

        // Runs after both stages so it sees the new volumes; under weight calculation it does
        // nothing.
        updateVolumeDifference()
    }

    private fun updateVolumeDifference() {
        // Under weight calculation the amount belongs to updateRateTotal, so this method leaves it
        // untouched.
        if (fractionType.weightRule?.useWeightCalc == true) return

        // A stage whose lookup failed, or that had no dip, holds a null volume, which blanks the
        // amount below.
        val pre = validation.pre.volume?.toDoubleOrNull()
        val post = validation.post.volume?.toDoubleOrNull()
        // Post minus pre, e.g. pre 100 and post 120.5 give formatNumberWithRounding(20.5, 2); the result can
        // be negative.
        if (pre != null && post != null) {
            transferVolume.stringValue = formatNumberWithRounding(post - pre, 2)
        } else {
            transferVolume.stringValue = ""
        }
    }

    private fun computeMeasurement(stage: MeasureStage, vesselUri: String) {
        // Picks the pre or post dip field by stage; the variable name is used for both. Only the
        // field's string is read here, and validation's dip strings are not updated.
        val preDipStr = (if (stage == MeasureStage.Pre) preDip else postDip).stringValue

        // An empty dip clears both volume and error for the stage, so no stale result from an
        // earlier dip remains.
        if (preDipStr.isEmpty()) {
            validation.getResultFor(stage).volume = null
            validation.getResultFor(stage).error = null
            return
        }
        try {
            val volume = QuameNexRepository.parseTik(vesselUri, preDipStr)
            // The volume is stored as a string already rounded to two decimals, and
            // updateVolumeDifference parses it back.
            validation.getResultFor(stage).volume = formatNumberWithRounding(volume, 2)

            validation.getResultFor(stage).error = null

        } catch (e: QuameNexError) {
            // A QuameNexError is kept on the stage so it can be reported, while the volume is
            // cleared.
            validation.getResultFor(stage).volume = null
            validation.getResultFor(stage).error = e


        } catch (e: Exception) {
            // Any other failure clears both volume and error and is only logged, so the stage
            // looks as if it had no dip.
            validation.getResultFor(stage).volume = null
            validation.getResultFor(stage).error = null
            Log.e("appLog", "Dip table lookup failed for $stage", e)
        }
    }

    /**
     * Does nothing unless the fraction type uses weight calculation. Weight is parsed as Float and
     * rate as Double, so their product is a Double.
     */
    fun updateRateTotal() {
        if (fractionType.weightRule?.useWeightCalc == true) {
            val w = weight.stringValue.toFloatOrNull()
            val r = rate.stringValue.toDoubleOrNull()
            if (w != null && r != null) {
                // For example, weight 10 and rate 2.5 give formatNumberWithRounding(25.0, 2).
                transferVolume.stringValue = formatNumberWithRounding(w * r, 2)
                // A computed amount lifts any Error flag left on the transfer field. A missing
                // weight or rate only blanks the value and leaves the flags as they are.
                if (transferVolume.hasAttentionLevel(DialogHelper.FieldFlag.Error))
                    transferVolume.removeAttentionLevel(DialogHelper.FieldFlag.Error)
            } else {
                transferVolume.stringValue = ""
            }
        }
    }

    /**
     * Runs as part of the primary constructor, so every creation path, including fromJson and the
     * Parcel constructor, sets the labels, placeholders and mandatory flags again over whatever
     * the restored fields carried.
     */
    init {
        initFieldLabels()
    }

    private fun initFieldLabels() {
        vessel.fieldName = getResourceString(R.string.enter_vessel_id)
        batch.fieldName = getResourceString(R.string.enter_batch_id)
        fractionType.fieldName = getResourceString(R.string.enter_fraction_type)
        rate.fieldName = getResourceString(R.string.enter_rate)
        weight.fieldName = getResourceString(R.string.enter_weight)
        preDip.fieldName = getResourceString(R.string.enter_pre_dip)
        postDip.fieldName = getResourceString(R.string.enter_post_dip)

        vessel.placeholder = getResourceString(R.string.enter_vessel_id)
        batch.placeholder = getResourceString(R.string.enter_batch_id)

        vessel.isMandatory = true
        batch.isMandatory = true
        fractionType.isMandatory = true
        transferVolume.isMandatory = true
        // beverageType starts out mandatory; when the vessel changes, onFieldChanged narrows this
        // to the mismatch case.
        beverageType.isMandatory = true

        // The transfer field's label is set here rather than with the other labels because it
        // depends on the fraction type's weightRule.
        updateTransferHint()
    }

    /**
     * Resets the lookup state in place and keeps the same DipResult object. Field values,
     * including transferVolume, are not touched.
     */
    fun clearValues() {
        validation.post.dip = null
        validation.pre.dip = null
        validation.post.volume = null
        validation.pre.volume = null
        validation.post.error = null
        validation.pre.error = null
        validation.unit = null
    }

    fun isFractionTypeSelected(): Boolean {
        // A missing weightRule or useWeightCalc counts as not selected.
        return fractionType.weightRule?.useWeightCalc ?: false
    }

    /**
     * An empty colorId never counts as a mismatch, and an IntFieldValue with a null value always
     * does. Otherwise it is a mismatch only when the vessel details carry a different
     * contentsTypeId. For example, colorId 3 against contents type 5 gives true, against 3 gives
     * false, and a vessel without details or a contents type gives false.
     */
    fun isVesselMismatch() = when (val colorId = colorId) {
        is EmptyFieldValue -> false
        is IntFieldValue -> {
            colorId.value == null || vessel.details?.contentsTypeId?.let { contentsTypeId ->
                colorId.value == null || contentsTypeId != colorId.value
            } ?: false
        }
    }

    /**
     * Slot order and size follow at once. beverageType.isMandatory, however, is only refreshed by
     * onFieldChanged on the vessel.
     */
    fun updateColorId(newId: FieldValue) {
        colorId = newId
    }

    /**
     * Compares by identity, so an equal but separate FieldModel does not count as belonging to
     * this group.
     */
    fun isOwnField(fieldModel: FieldModel): Boolean =
        fieldModel === vessel || fieldModel === batch || fieldModel === beverageType ||
                fieldModel === fractionType || fieldModel === rate || fieldModel === weight ||
                fieldModel === preDip || fieldModel === postDip || fieldModel === transferVolume

    /**
     * Only vessel changes matter here. vesselSelected reflects whether a dip endpoint is known,
     * and the colour field becomes required exactly when it is shown.
     */
    fun onFieldChanged(field: FieldModel) {
        if (field === vessel) {
            vesselSelected = vessel.details?.quameNexEndpoint != null
            beverageType.isMandatory = isVesselMismatch()
        }
    }

    fun refreshDisplay() {
        // The rate comes from the fraction type's weightRule. It is written before the amount is
        // recomputed so that updateRateTotal reads the new rate.
        fractionType.weightRule?.rate?.let {
            rate.stringValue = formatNumberWithRounding(it, 2)
        }
        fractionType.weightRule?.rateUnit?.let {
            rate.unit = it
        }

        // Exactly one of the two calculations runs, matching the fields that slotOrder shows.
        if (fractionType.weightRule?.useWeightCalc == true) {
            updateRateTotal()
        } else {
            updateVolumeDifference()
        }

        updateTransferHint()
    }

    fun updateTransferHint() {
        transferVolume.fieldName =
            if (fractionType.weightRule?.useWeightCalc == true) {
                getResourceString(R.string.pricing_rate_calc)
            } else {
                getResourceString(R.string.enter_transfer_amount)
            }
    }

    /**
     * A linked map keeps the key order, and a field whose toMap gives null maps to null.
     * validation, colorId and vesselSelected are not included, and the keys match those fromJson
     * reads.
     */
    fun toMap(): Map<String, JSONObject?> = linkedMapOf(
        "vessel" to vessel.toMap()?.let(::JSONObject),
        "batch" to batch.toMap()?.let(::JSONObject),
        "beverageType" to beverageType.toMap()?.let(::JSONObject),
        "fractionType" to fractionType.toMap()?.let(::JSONObject),
        "rate" to rate.toMap()?.let(::JSONObject),
        "weight" to weight.toMap()?.let(::JSONObject),
        "preDip" to preDip.toMap()?.let(::JSONObject),
        "postDip" to postDip.toMap()?.let(::JSONObject),
        "transferVolume" to transferVolume.toMap()?.let(::JSONObject)
    )

    /**
     * Reads values in exactly the order writeToParcel writes them, so any reordering on one side
     * must be mirrored on the other. A null entry throws through !!.
     */
    private constructor(parcel: Parcel) : this(
        vessel = parcel.readParcelable(Barrel::class.java.classLoader)!!,
        batch = parcel.readParcelable(FieldModel::class.java.classLoader)!!,
        beverageType = parcel.readParcelable(Paint2::class.java.classLoader)!!,
        fractionType = parcel.readParcelable(Pricing::class.java.classLoader)!!,
        rate = parcel.readParcelable(FieldModel::class.java.classLoader)!!,
        weight = parcel.readParcelable(FieldModel::class.java.classLoader)!!,
        preDip = parcel.readParcelable(FieldModel::class.java.classLoader)!!,
        postDip = parcel.readParcelable(FieldModel::class.java.classLoader)!!,
        transferVolume = parcel.readParcelable(FieldModel::class.java.classLoader)!!,
        validation = parcel.readParcelable(DipResult::class.java.classLoader)!!,
        colorId = parcel.readParcelable(FieldValue::class.java.classLoader)!!,
        vesselSelected = parcel.readBoolean()
    )

    /**
     * Unlike toMap, this also writes validation, colorId and vesselSelected, so lookup results and
     * the colour survive a Parcel round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(vessel, flags)
        dest.writeParcelable(batch, flags)
        dest.writeParcelable(beverageType, flags)
        dest.writeParcelable(fractionType, flags)
        dest.writeParcelable(rate, flags)
        dest.writeParcelable(weight, flags)
        dest.writeParcelable(preDip, flags)
        dest.writeParcelable(postDip, flags)
        dest.writeParcelable(transferVolume, flags)
        dest.writeParcelable(validation, flags)
        dest.writeParcelable(colorId, flags)
        dest.writeBoolean(vesselSelected)
    }
}
