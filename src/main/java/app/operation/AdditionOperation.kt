/*
 * Models an addition operation as vessels, additive rate groups and a wrapped base operation, and
 * converts it to a JSON-ready map, to and from a Parcel, and from JSON. Notes, exceptions, mode,
 * attachments and date all come from the base operation. toMap reads vesselWithAdditives, which
 * neither the parcel nor the JSON path sets, so a caller must assign it before calling toMap.
 */
package app.operation

import additives.VesselWithAdditives
import additives.VesselsWithSpecificAdditive
import android.os.Parcel
import android.os.Parcelable
import app.model2.BaseOperation
import app.model2.Operation
import app.model2.RateFieldGroup
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

/**
 * Additive Operation
 */
data class AdditionOperation(
    val vessels: List<VesselUnitModel>,
    var additives: List<RateFieldGroup>,
    private val baseOperation: BaseOperation,
) : Parcelable, Operation {
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException; it is not
     * written to the parcel.
     */
    lateinit var vesselWithAdditives: List<VesselWithAdditives>

    fun toMap(): MutableMap<String, Any?> {
        val map = baseOperation.toJson()

        // Additive rows and each vessel's selectedAdditives are matched by position, so row index
        // i only looks at the i-th selection of every vessel.
        val rows = additives.map { it.toJson().toMutableMap() }.mapIndexed { index, row ->
            val vesselsMap = vesselWithAdditives
                .mapNotNull {
                    val selectedAdditives = it.selectedAdditives
                    // A vessel with no selections contributes nothing to any row.
                    if (selectedAdditives.isNullOrEmpty()) return@mapNotNull null

                    // A vessel with fewer than index+1 selections is skipped for this row.
                    val additive = selectedAdditives.getOrNull(index) ?: return@mapNotNull null

                    val selectedId = additive.id
                    val id = additives[index].additive.searchResult?.id

                    // For example, if row 1 has search id 7, only vessels whose second selection
                    // also has id 7 are listed, each with that selection's amount; two null ids
                    // also count as equal.
                    if (selectedId == id) {
                        return@mapNotNull VesselsWithSpecificAdditive(
                            it.vessel,
                            additive.amount
                        )
                    }
                    return@mapNotNull null
                }
                .map { JSONObject(it.toMap()) }
                .let { JSONArray(it) }
            row["vessels"] = vesselsMap
            row
        }

        val additivesArray = rows.map { JSONObject(it) }.let { JSONArray(it) }
        map["additives"] = additivesArray
        // The output always carries autoCalculate as false.
        map["autoCalculate"] = false
        return map
    }

    override val notes
        get() = baseOperation.notes

    override val confirmedExceptions
        get() = baseOperation.confirmedExceptions

    override val operationMode
        get() = baseOperation.operationMode

    override val attachments
        get() = baseOperation.attachments

    override var operationDate: Date?
        get() = baseOperation.operationDate
        set(value) { baseOperation.operationDate = value }

    /**
     * The write order (vessel count, vessels, additive count, additives, base operation) must
     * match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(vessels.size)
        for (vessel in vessels) {
            vessel.writeToParcel(parcel, flags)
        }
        parcel.writeInt(additives.size)
        for (additive in additives) {
            additive.writeToParcel(parcel, flags)
        }
        baseOperation.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdditionOperation> = object : Parcelable.Creator<AdditionOperation> {
            override fun createFromParcel(parcel: Parcel): AdditionOperation {
                // Each count is read before its items so the list can be built with exactly that
                // many entries.
                val vesselSize = parcel.readInt()
                val vessels = MutableList(vesselSize) {
                    VesselUnitModel.CREATOR.createFromParcel(parcel)
                }
                val additiveSize = parcel.readInt()
                val additive = MutableList(additiveSize) {
                    RateFieldGroup.CREATOR.createFromParcel(parcel)
                }
                val baseOp = BaseOperation.CREATOR.createFromParcel(parcel)
                return AdditionOperation(vessels, additive, baseOp)
            }

            override fun newArray(size: Int): Array<AdditionOperation?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null for null input, when the base operation cannot be parsed, or when any
         * exception is thrown while reading the lists.
         */
        fun fromJson(json: JSONObject?): AdditionOperation? {
            if (json == null) return null
            val baseOperation = BaseOperation.fromJson(json) ?: return null

            return try {
                // A missing or JSON-null "vessels" gives an empty list. A non-object element makes
                // getJSONObject throw, which turns the whole result into null. Vessels that
                // VesselUnitModel.fromJson rejects are dropped.
                val vesselDetails = (json.opt("vessels")
                    .let { if (it == null || it == JSONObject.NULL) null else it as? JSONArray }
                    ?.let { array ->
                        val list = MutableList(array.length()) { i -> array.getJSONObject(i) }
                        list.mapNotNull { VesselUnitModel.fromJson(it) }
                    } as? MutableList<VesselUnitModel>) ?: mutableListOf()

                val additivesArray = json.opt("additives")
                    .let { if (it == null || it == JSONObject.NULL) null else it as? JSONArray }
                // Unlike vessels, additive entries that are not objects are skipped through
                // optJSONObject instead of failing the whole parse.
                val additives = when {
                    additivesArray != null -> {
                        (0 until additivesArray.length())
                            .mapNotNull { index ->
                                additivesArray.optJSONObject(index)?.let { RateFieldGroup.fromJson(it) }
                            }
                            .toMutableList()
                    }

                    else -> {
                        mutableListOf()
                    }
                }

                AdditionOperation(
                    vessels = vesselDetails,
                    additives = additives,
                    baseOperation = baseOperation,
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
