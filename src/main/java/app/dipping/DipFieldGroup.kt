/*
 * Groups the vessel, batch, pre-dip, post-dip and amount fields of one dipping step. It exposes
 * them as a slot list whose length depends on the vessel's details. onFieldChanged copies data
 * from a newly chosen vessel into the other fields. applyVesselInfo then converts the two dip
 * readings to volumes through QuameNexRepository and sets the amount to pre minus post. The group
 * can be written to a Parcel and to JSON-ready maps.
 */
package app.dipping

import android.os.Parcel
import android.os.Parcelable
import app.barrel3.Barrel
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.MeasureStage
import app.model2.SimpleSearchResult
import app.operation.VesselUnitModel
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DipResult
import com.ixrozo.norvano.QuameNexError
import com.ixrozo.norvano.QuameNexRepository
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import com.ixrozo.norvano.localizedString
import com.ixrozo.norvano.readBoolean
import com.ixrozo.norvano.writeBoolean
import org.json.JSONObject
import com.ixrozo.norvano.formatNumberWithRounding

class DipFieldGroup(
     val vessel: Barrel,
     private val batch: FieldModel,
     private val preDip: FieldModel,
     private val postDip: FieldModel,
    val amount: AmountField,
    var dipResult: DipResult = DipResult(),
    var dipEnabled: Boolean = false

) : ParcelableItem, IBaseFieldGroup {
    val isDipEnabled: Boolean get() = dipEnabled

    companion object Parser {
        @JvmField
        val CREATOR: Parcelable.Creator<DipFieldGroup> =
            object : Parcelable.Creator<DipFieldGroup> {
                override fun createFromParcel(source: Parcel): DipFieldGroup =
                    DipFieldGroup(source)

                override fun newArray(size: Int): Array<DipFieldGroup?> =
                    arrayOfNulls(size)
            }

        /**
         * Builds a group from a vessel unit, or returns null when there is none. Batch and amount
         * are preset from the unit, and the dip fields start empty.
         */
        fun fromOperation(vesselUnit: VesselUnitModel?): DipFieldGroup? {
            if (vesselUnit == null) return null

            val vesselResult = SimpleSearchResult()
            vesselResult.id = vesselUnit.vessel.id
            vesselResult.name = vesselUnit.vessel.name
            vesselResult.type = vesselUnit.vesselType.name
            vesselResult.additionalDetails = vesselUnit.vessel.additionalDetails
            val detail = Barrel.Details.fromMap(vesselResult.additionalDetails)

            // A null endpoint is passed into the Barrel details, so hasDipRequirement and
            // applyVesselInfo see no dip source for this vessel.
            val endpoint = detail?.quameNexEndpoint

            val barrel = Barrel(
                FieldType.LiveSearch,
                localizedString(2131952866)
            ).apply {
                unit = vesselUnit.unit
                isMandatory = true
                dataType = "ContainerEquipment"
                searchResult = vesselResult
                details = Barrel.Details(
                    vesselUnit.beverageType.id,
                    vesselUnit.beverageType.name,
                    endpoint,
                    vesselUnit.taxClass?.id,
                    vesselUnit.batch,
                    vesselUnit.selectedVolume,
                    VesselUnitModel.VesselType.fromApiName(vesselUnit.vesselType.code),
                )
            }

            val batchResult = SimpleSearchResult()
            batchResult.id = vesselUnit.batch.id
            batchResult.name = vesselUnit.batch.name
            batchResult.type = "LiquidBatch"

            val batchField = FieldModel(
                FieldType.LiveSearch,
                localizedString(2131952787)
            ).apply {
                canEdit = false
                isMandatory = true
                dataType = "LiquidBatch"
                searchResult = batchResult
            }

            val preDip = FieldModel(FieldType.Dip, localizedString(2131952798))
            val postDip = FieldModel(FieldType.Dip, localizedString(2131952797))

            val amount = AmountField(
                FieldType.Number,
                ""
            ).apply {
                unit = vesselUnit.unit
                stringValue = formatNumberWithRounding(vesselUnit.currentVolume)
                // Both the display string and the numeric amount start at the unit's current
                // volume.
                amount = vesselUnit.currentVolume
            }

            // dipResult and dipEnabled keep their defaults here, so dipping stays off until
            // onFieldChanged sees the vessel.
            return DipFieldGroup(
                barrel,
                batchField,
                preDip,
                postDip,
                amount
            )
        }
    }

    /**
     * Builds an empty group for a given unit. The body runs after init, so dipResult picks up
     * whatever stringValue the new dip fields start with.
     */
    constructor(
        unit: String, amountFieldName: String
    ) : this(
        Barrel(
            FieldType.LiveSearch, localizedString(2131952866), listOf<ItemTag>(ItemTag.Barcodable),
        ).apply { isMandatory = true },

        FieldModel(FieldType.LiveSearch, localizedString(2131952787)).apply {
            canEdit = false
            isMandatory = true
        },

        FieldModel(FieldType.Dip, localizedString(2131952798)),
        FieldModel(FieldType.Dip, localizedString(2131952797)),
        AmountField(FieldType.Number, amountFieldName).apply { isMandatory = true }
    ) {

        vessel.dataType = "ContainerEquipment"
        this.batch.dataType = "LiquidBatch"

        dipResult.pre.dip = this.preDip.stringValue
        dipResult.post.dip = this.postDip.stringValue
        this.amount.unit = unit
    }

    /**
     * Every constructor delegates to the primary one, so this also runs after unparceling and
     * resets the four field names from localized strings.
     */
    init {
        setFieldLabels()
    }

    /**
     * Counts the same slots as buildFieldList. With a dip requirement and a batch, 2 + 2 + 1 gives
     * 5: Vessel, Batch, PreDip, PostDip, Amount.
     */
    override fun getSize() = when {
        hasDipRequirement() -> 2
        else -> 0
    } + 2 + (if (hasVesselAmount()) 1 else 0)


    /**
     * Uses identity, so an equal copy of a field does not count as a member.
     */
    override fun containsField(fieldModel: FieldModel): Boolean {
        return fieldModel === vessel ||
                fieldModel === batch ||
                fieldModel === preDip ||
                fieldModel === postDip ||
                fieldModel === amount
    }

    /**
     * Returns the width of the slot at i, not an index. Out-of-range positions map to Invalid,
     * whose width is 0.
     */
    override fun getFieldIndexAt(i: Int): Int {
        return slotAt(i).width
    }

    override fun get(i: Int): FieldModel? {
        return fieldForSlot(i)
    }

    fun hasVesselAmount(): Boolean {
        return vessel.details?.batch != null
    }

    fun hasDipRequirement(): Boolean {
        return vessel.hasDetailsName()
    }

    /**
     * The list is rebuilt on every call from the current vessel details, so positions shift as
     * soon as those details change. The null from a missing batch is removed by filterNotNull.
     */
    private fun buildFieldList(): MutableList<FieldSlot> {
        return listOf(FieldSlot.Vessel)
            .plus(if (hasVesselAmount()) FieldSlot.Batch else null)
            .plus(if (hasDipRequirement()) listOf(FieldSlot.PreDip, FieldSlot.PostDip) else emptyList())
            .plus(FieldSlot.Amount)
            .filterNotNull()
            .toMutableList()
    }

    fun slotAt(i: Int): FieldSlot {
        return buildFieldList().getOrNull(i) ?: FieldSlot.Invalid
    }

    private fun fieldForSlot(i: Int): FieldModel? {
        val slot = slotAt(i)
        return when (slot) {
            FieldSlot.Vessel -> vessel
            FieldSlot.Batch -> batch
            FieldSlot.PreDip -> preDip
            FieldSlot.PostDip -> postDip
            FieldSlot.Amount -> amount
            FieldSlot.Invalid -> null
        }
    }

    enum class FieldSlot private constructor(  private val value: Int,   val width: Int
    ) {
        Vessel(0, 2),
        Batch(1, 2),
        PreDip(2, 1),
        PostDip(3, 1),
        Amount(4, 2),
        Invalid(5, 0);
    }


    /**
     * Reads in the order writeToParcel writes. Any null read fails with a NullPointerException
     * from !!.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(Barrel::class.java.classLoader)!!,
        parcel.readParcelable(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable(AmountField::class.java.classLoader)!!,
        parcel.readParcelable(DipResult::class.java.classLoader)!!,
        parcel.readBoolean()


    )

    /**
     * The batch field is not included. A field whose toMap gives null maps to a null value.
     */
    fun toJson(): MutableMap<String, Any?> {
        return mutableMapOf(
            "vessel" to vessel.toMap()?.let { JSONObject((it)) },
            "preDip" to preDip.toMap()?.let { JSONObject((it)) },
            "postDip" to postDip.toMap()?.let { JSONObject((it)) },
            "transferVolume" to amount.toMap()?.let { JSONObject((it)) }
        )
    }

    //amount logic
    private fun updateTransferVolume() {
        // Reads the volume string of each stage; a null or non-numeric value counts as missing.
        val pre = dipResult.pre.volume?.toDoubleOrNull()
        val post = dipResult.post.volume?.toDoubleOrNull()

        // Only when both volumes parse is the amount replaced. For example, pre "120" and post
        // "45.5" give 74.5. With only one volume, the amount keeps its old value.
        val transferVolume = if (pre != null && post != null) {
            pre - post
        } else null

        when {
            transferVolume != null -> {
                amount.stringValue = formatNumberWithRounding(transferVolume, maxDecimals = 2)
            }
        }

        // With neither volume, the amount falls back to the vessel's content volume, or to an
        // empty string.
        if (pre == null && post == null) {
            amount.stringValue = vessel.details?.contentVolume?.let { formatNumberWithRounding(it) } ?: ""
        }
    }

    private fun applyDipResult(type: MeasureStage, endpoint: String) {
        val field = when (type) {
            MeasureStage.Pre -> preDip
            else -> postDip
        }
        val fieldDipValue = field.stringValue
        // An empty reading clears that stage's volume and error. A failing conversion is handled
        // by the catch blocks below.
        if (fieldDipValue.isNotEmpty()) {
            try {
                val value = formatNumberWithRounding(QuameNexRepository.parseTik(endpoint, fieldDipValue), maxDecimals = 2)
                dipResult.getResultFor(type).volume = value
                dipResult.getResultFor(type).error = null
            } catch (err: QuameNexError) {
                dipResult.getResultFor(type).volume = null
                dipResult.getResultFor(type).error = err
            } catch (err: Exception) {
                // Any other exception replaces the whole result, discarding the other stage's
                // values and the unit.
                dipResult = DipResult()
            }

        } else {
            dipResult.getResultFor(type).volume = null
            dipResult.getResultFor(type).error = null
        }
    }

    fun applyVesselInfo() {
        val endpoint = vessel.details?.quameNexEndpoint
        if (endpoint == null) {
            dipResult = DipResult()
            return
        }

        // The unit is fetched only once and is kept until clearValues or a missing endpoint resets
        // it.
        if (dipResult.unit == null) {
            dipResult.unit = QuameNexRepository.getUnit(endpoint)
        }

        // Both volumes must be set before updateTransferVolume reads them.
        applyDipResult(MeasureStage.Pre, endpoint)
        applyDipResult(MeasureStage.Post, endpoint)
        updateTransferVolume()
    }

    // Clears the recorded dips, their results and the dip unit
    fun clearValues() {
        // The fields' own values and the amount are left unchanged.
        dipResult.post.dip = null
        dipResult.pre.dip = null
        dipResult.post.volume = null
        dipResult.pre.volume = null
        dipResult.post.error = null
        dipResult.pre.error = null
        dipResult.unit = null
    }

    //Field label logic

    private fun setFieldLabels() {
        vessel.fieldName = localizedString(2131952866)
        batch.fieldName = localizedString(2131952787)
        preDip.fieldName = localizedString(2131952798)
        postDip.fieldName = localizedString(2131952797)
    }

    /**
     * Only a change to the vessel itself triggers updates. Other fields are ignored.
     */
    fun onFieldChanged(fieldModel: FieldModel) {
        when {
            fieldModel === vessel -> {
                amount.amount = vessel.details?.contentVolume
                amount.label = vessel.searchResult?.name  ?: ""
                amount.stringValue = amount.amount?.let { formatNumberWithRounding(it) } ?: ""
                // The error flag is removed only when the new amount is filled in.
                if (!amount.isEmpty) {
                    amount.removeAttentionLevel(DialogHelper.FieldFlag.Error)
                }
                dipEnabled = vessel.details?.quameNexEndpoint != null
                // When the vessel details have no batch, the batch field keeps its earlier search
                // result.
                vessel.details?.batch?.let {
                   batch.searchResult = SimpleSearchResult(it.id).apply { name = it.name }
                }
            }
        }
    }

    /**
     * The order must match the private Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(vessel, flags)
        dest.writeParcelable(batch, flags)
        dest.writeParcelable(preDip, flags)
        dest.writeParcelable(postDip, flags)
        dest.writeParcelable(amount, flags)
        dest.writeParcelable(dipResult, flags)
        dest.writeBoolean(dipEnabled)
    }
}
