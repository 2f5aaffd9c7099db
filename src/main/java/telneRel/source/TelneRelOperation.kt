/*
 * Holds one stock movement for a single item: the source distributions that have stock, the
 * sources and destinations the user picks, and the notes and mode handled by the delegated
 * BaseOperation. The companion's create builds it from a Distributions result, the stepper UI
 * fills selectedSources and selectedDestinations, and toJsonMap then places those picks inside a
 * "movements" array on top of the base operation's JSON. Parcel writing and reading go field by
 * field in one fixed order, so writeToParcel and CREATOR must always change together.
 * stepperConfig gives the stepper screen its segment icons and instruction text.
 */
package telneRel.source

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import app.distribution.Distribution
import app.distribution.Distributions
import app.main.OperationStepperActivity
import app.model2.BaseOperation
import app.model2.BaseStatus
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.Operation
import app.mirevel.model.LocationModel
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import app.model2.ExtractionDetailsProcess2
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import com.ixrozo.norvano.getLocalizedString

@Serializable
data class TelneRelOperation(
    val itemId: Int,
    val itemCode: String?,
    val sources: List<Distribution>,
    val building: FieldModel,
    var type: ExtractionDetailsProcess2.FormGroup,
    var unit: String = "",
    var precision: Int = 0,
    val lotTracked: Boolean,
    private val baseOperation: BaseOperation
) : Parcelable, OperationStepperActivity.StepperHost, Operation by baseOperation {
    /**
     * Replaced as a whole by the UI and read only when toJsonMap builds the "sources" array.
     */
    var selectedSources = listOf<Distribution>()
    var selectedDestinations: MutableList<LocationModel> = mutableListOf()
        set(value) {
            field.clear()
            field.addAll(value)
        }

    /**
     * Computed once; that is enough because lotTracked is a val and cannot change.
     */
    val locationLabel by lazy {
        if (lotTracked) "lot / storage / bay" else "storage / bay"
    }

    companion object {
        fun create(
            id: Int,
            code: String?,
            lotTracked: Boolean,
            itemType: ExtractionDetailsProcess2.FormGroup,
            distributions: Distributions?
        ): TelneRelOperation? {
            // No Distributions means no operation, so callers get null instead of an empty
            // movement.
            if (distributions == null) return null
            return TelneRelOperation(
                itemId = id,
                itemCode = code,
                sources = distributions.distributionList.filter { it.quantity.onHand > 0.0 && !it.virtual },
                building = distributions.building,
                type = itemType,
                lotTracked = lotTracked,
                baseOperation = BaseOperation(
                    notes = FieldModel(
                        name = getLocalizedString(R.string.lbl_notes),
                        type = FieldType.MultiLineText
                    ),
                    ArrayList(),
                    confirmedExceptions = mutableSetOf(),
                    null,
                    operationMode = BaseStatus.Live
                )
            )
        }

        /**
         * The reads must match writeToParcel step for step; sources come first as a count and then
         * that many Distribution records.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TelneRelOperation> {
            override fun createFromParcel(parcel: Parcel) =
                TelneRelOperation(
                    itemId = parcel.readInt(),
                    itemCode = parcel.readString(),
                    sources = List(parcel.readInt()) { parcelableCreator<Distribution>().createFromParcel(parcel) },
                    building = parcel.readParcelable(TelneRelOperation::class.java.classLoader)!!,
                    type = ExtractionDetailsProcess2.FormGroup.valueOf(parcel.readString()!!),
                    unit = parcel.readString()!!,
                    precision = parcel.readInt(),
                    lotTracked = parcel.readInt() != 0,
                    baseOperation = BaseOperation.CREATOR.createFromParcel(parcel)
                )

            override fun newArray(size: Int): Array<TelneRelOperation?> = arrayOfNulls(size)
        }
    }

    fun toJsonMap(): MutableMap<String, Any?> {

        val finalMap = baseOperation.toJson()

        val operationJson = mapOf(
            "itemId" to itemId,
            "itemCode" to itemCode,
            "sources" to JSONArray(selectedSources.map { src ->
                JSONObject(mapOf(
                    "distribution" to src.toMap(lotTracked),
                    "amount" to (src.selectedAmount ?: "ALL")
                ))
            }),
            "destinations" to selectedDestinations.mapIndexed { _, dest ->
                val distMap = dest.toMapWithLot().toMutableMap()

                // area or storage
                val areaInfo = if (dest.area.searchResult?.id == -1) {
                    // Building details are added only when the destination's area search result
                    // has id -1. In that case a PickList field gives its first selected value and
                    // a LiveSearch field gives its search result. Any other field type, or an
                    // empty selection, leaves out the "building" key.
                    when (building.fieldType) {
                        FieldType.PickList -> {
                            val item = building.selectedValues.getOrNull(0)
                            item?.let {
                                mapOf(
                                    "id" to it.id,
                                    "name" to it.name
                                )
                            }
                        }

                        FieldType.LiveSearch -> {
                            val searchResult = building.searchResult
                            searchResult?.let {
                                mapOf(
                                    "id" to it.id,
                                    "name" to it.name
                                )
                            }
                        }

                        else -> null
                    }
                } else null

                if (areaInfo != null) {
                    distMap["building"] = areaInfo
                }

                JSONObject(mapOf(
                    "amount" to dest.amount.decimalNumber,
                    "distribution" to distMap
                ))
            }
        )

        // All selections are sent as exactly one movement, wrapped in a single-element array.
        finalMap["movements"] = JSONArray(listOf(JSONObject(operationJson)))
        // Whatever the base JSON holds under "notes" is replaced with the notes field's plain
        // string value.
        finalMap.remove("notes")
        finalMap["notes"] = baseOperation.notes.stringValue
        return finalMap
    }

    override fun describeContents() = 0

    /**
     * The order here is the wire format that CREATOR reads back, so any change must be made in
     * both places.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(itemId)
        out.writeString(itemCode)
        out.writeInt(sources.size)
        sources.forEach { it.writeToParcel(out, flags) }
        out.writeParcelable(building, flags)
        out.writeString(type.name)
        out.writeString(unit)
        out.writeInt(precision)
        out.writeInt(if (lotTracked) 1 else 0)
        baseOperation.writeToParcel(out, flags)
    }

    /**
     * Rebuilt on every access. It always has two segments: the item type's icon first, then the
     * stock-list icon.
     */
    override val stepperConfig: OperationStepperActivity.OperationStepperConfig
        get() {
            val iconIds = mutableListOf<Int>()
            type.iconResId.let { iconIds.add(it) }
            iconIds.add(R.drawable.ic_stock_list)

            return OperationStepperActivity.OperationStepperConfig(
                topTextLayoutConfig = OperationStepperActivity.TopTextLayoutConfig(
                    leftText = "",
                    rightText = "",
                    shouldLeftGone = false,
                    shouldRightGone = false
                ),
                tabSegmentConfig = OperationStepperActivity.TabSegmentConfig(
                    segmentIcons = iconIds
                ),
                instructionConfig = OperationStepperActivity.InstructionConfig(
                    instructionText = getLocalizedString(
                        R.string.lbl_select_distributions_and_please_select_a_s_to_proceed,
                        locationLabel
                    )
                ),
                buttonConfig = OperationStepperActivity.ButtonConfig(),
                isAttachmentSupported = true
            )
        }
}
