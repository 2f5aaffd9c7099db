/*
 * Holds an operation made of vessels with their barrels, product detail pairs, a building field
 * and a shared base operation, and passes the Operation interface's date, notes, attachments, mode
 * and exceptions through to that base. Instances come from server JSON through fromJson, travel
 * between Android components through writeToParcel and CREATOR, and become a request map through
 * toMap. Selected locations are separate mutable state: setSelectedLocations fills them, toMap
 * reads them, and they are left out of the parcel, equals and hashCode, so a copy rebuilt from a
 * parcel starts with an empty list.
 */
package app.mirevel.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.BaseOperation
import app.model2.BaseStatus
import app.model2.FieldModel
import app.model2.Operation
import app.model2.ProductFieldPair
import app.model2.Task
import app.operation.VesselUnitModel
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

@Serializable
class MireVelOperation : Parcelable, Operation {

    private val vesselList: List<VesselUnitModel>
    private var details: List<ProductFieldPair>
    private val building: FieldModel
    private val baseOperation: BaseOperation

    /**
     * Kept as one list instance, so setSelectedLocations changes what earlier getSelectedLocations
     * callers see.
     */
    private var selectedLocations: MutableList<LocationModel> = ArrayList()

    //Calculated Fields
    @Transient
    private val barrelCount = lazy { vesselList.sumOf { it.barrels.size } }

    constructor(
        vesselList: List<VesselUnitModel>,
        details: List<ProductFieldPair>,
        building: FieldModel,
        baseOperation: BaseOperation
    ) {
        this.vesselList = vesselList
        this.details = details
        this.building = building
        this.baseOperation = baseOperation
    }

    override fun describeContents(): Int = 0

    /**
     * Writes each list as a count followed by its elements, then the building, then the base
     * operation; createFromParcel must read in exactly this order or every later field is misread.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(vesselList.size)
        vesselList.forEach { it.writeToParcel(out, flags) }
        out.writeInt(details.size)
        details.forEach { it.writeToParcel(out, flags) }
        out.writeParcelable(building, flags)
        baseOperation.writeToParcel(out, flags)
    }

    /**
     * Compares only the four constructor values, so operations that differ only in selected
     * locations are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MireVelOperation) return false

        if (vesselList != other.vesselList) return false
        if (details != other.details) return false
        if (building != other.building) return false
        if (baseOperation != other.baseOperation) return false

        return true
    }

    /**
     * Uses the same four values as equals with the usual 31 multiplier, so equal operations always
     * give equal hashes.
     */
    override fun hashCode(): Int {
        var result = vesselList.hashCode()
        result = 31 * result + details.hashCode()
        result = 31 * result + building.hashCode()
        result = 31 * result + baseOperation.hashCode()
        return result
    }

    // region Operation Conformance
    override var operationDate: Date?
        get() = baseOperation.operationDate
        set(value) {
            // Writes through to the base operation, so the date is stored in one place only.
            baseOperation.operationDate = value
        }
    override val notes: FieldModel get() = baseOperation.notes
    override val attachments: List<Task> get() = baseOperation.attachments
    override val operationMode: BaseStatus get() = baseOperation.operationMode
    override val confirmedExceptions: MutableSet<String> get() = baseOperation.confirmedExceptions
    // endregion

    override fun toString(): String {
        return "MireVelOperation(vesselList=$vesselList, details=$details, building=$building, baseOperation=$baseOperation)"
    }

    /**
     * Builds on the base operation's JSON map and removes its top-level attachments and notes,
     * because both are written again inside the single move request added below.
     */
    fun toMap(): MutableMap<String, Any?> {
        var baseMap = baseOperation.toJson()
        baseMap.remove("attachments")
        baseMap.remove("notes")
        // Only selected vessels are sent, each as an id and type code; with three vessels of which
        // two are selected, movedVessels gets two entries.
        val tracked = getVesselList().filter { it.isSelected }
            .map { JSONObject(mapOf("id" to it.vessel.id, "type" to it.vesselType.code)) }

        val jsonArray = JSONArray()
        tracked.forEach { jsonArray.put(it) }

        // Takes the first selected building value; with no selection both id and name are null.
        val buildingMap =
            mapOf(
                "id" to building.selectedValues.getOrNull(0)?.id,
                "name" to building.selectedValues.getOrNull(0)?.name
            )

        val jsonArrayLocations = JSONArray()
        this.selectedLocations.forEach { jsonArrayLocations.put(JSONObject(it.toMap())) }

        val storageDetailsMap =
            mapOf("building" to buildingMap, "locations" to jsonArrayLocations)

        val attachmentsArray = JSONArray()
        attachments.forEach { attachmentsArray.put(JSONObject(it.extras)) }

        val requestParamsMap = mapOf(
            "movedVessels" to jsonArray,
            "storageLocationDetails" to storageDetailsMap,
            "attachments" to attachmentsArray,
            "notes" to notes.stringValue
        )

        // The request map always wraps exactly one request object in an array.
        val moveRequests = JSONArray().apply { put(JSONObject(requestParamsMap)) }
        baseMap["moveRequests"] = moveRequests

        return baseMap
    }

    fun getBuildingField(): FieldModel = building

    /**
     * Clears and refills rather than replacing the list, keeping the same instance.
     */
    fun setSelectedLocations(value: List<LocationModel>) {
        selectedLocations.clear()
        selectedLocations.addAll(value)
    }

    fun getVesselList(): List<VesselUnitModel> = vesselList
    fun getSelectedLocations(): List<LocationModel> = selectedLocations
    /**
     * The lazy count is summed once on first call and not recomputed afterwards; vessels holding 2
     * and 3 barrels give 5.
     */
    fun getBarrelCount(): Int = barrelCount.value

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MireVelOperation> {
            // Reads the values back in the same order writeToParcel wrote them; the building is
            // read with this class's loader, and the non-null assertion throws if it was written
            // as null.
            override fun createFromParcel(parcel: Parcel): MireVelOperation {
                return MireVelOperation(
                    parcel.readInt().let { size ->
                        ArrayList<VesselUnitModel>(size).apply {
                            repeat(size) {
                                (VesselUnitModel.CREATOR.createFromParcel(parcel))
                                    .let { add(it) }
                            }
                        }
                    },
                    parcel.readInt().let { size ->
                        ArrayList<ProductFieldPair>(size).apply {
                            repeat(size) {
                                ProductFieldPair.CREATOR
                                    .createFromParcel(parcel).let { add(it) }
                            }
                        }
                    },
                    parcel.readParcelable(MireVelOperation::class.java.classLoader)!!,
                    BaseOperation.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<MireVelOperation?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null for null input, for a missing base operation, and for any exception during
         * parsing, including an absent building or detail list.
         */
        fun fromJson(`object`: JSONObject?): MireVelOperation? {
            if (`object` == null) return null
            return try {
                val baseOperation = BaseOperation.fromJson(`object`) ?: return null
                val vesselList: List<VesselUnitModel> =
                    (`object`.optJSONArray("vesselList")
                        ?.let { array ->
                            (0 until array.length()).mapNotNull { array.optJSONObject(it) }
                                .mapNotNull { VesselUnitModel.fromJson(it) }
                        }
                        ?: listOf())
                // Every vessel read from vesselList is marked selected, so toMap sends all of them
                // unless the selection changes later.
                vesselList.forEach { vessel -> vessel.isSelected = true }


                // Entries whose value is not an array are dropped, and unreadable barrel objects
                // are skipped.
                val barrelGroupMap = mutableMapOf<String, List<VesselUnitModel>>()
                `object`.optJSONObject("barrelGroupMap")
                    ?.let { recieverMap ->
                        recieverMap.keys().asSequence().map { key ->
                                key to recieverMap.optJSONArray(key)
                            }.mapNotNull {
                                it.second?.let { jsonArray -> it.first to jsonArray }
                            }
                            .forEach { (key: String, list: JSONArray) ->
                                val receiverBarrels: List<VesselUnitModel> =
                                    (0 until list.length()).mapNotNull { list.optJSONObject(it) }
                                        .mapNotNull { VesselUnitModel.fromJson(it) }
                                barrelGroupMap[key] = receiverBarrels
                            }
                    }



                // Group keys are vessel ids; the matching vessel takes the group's barrels
                barrelGroupMap.forEach { (key, value) ->
                    key.toIntOrNull()?.let { key ->

                        vesselList.find { it.vessel.id == key }?.let { batchModel: VesselUnitModel ->
                            value.forEach { vessel ->
                                vessel.barrels = listOf()
                                // Each barrel in a group gets an empty barrel list and is marked
                                // selected; group keys that are not integers or match no vessel id
                                // are ignored.
                                vessel.isSelected = true
                                // Assigns the whole group to the matching vessel; with key "12"
                                // and two barrels, the vessel with id 12 ends up holding those
                                // two.
                                batchModel.barrels = value
                            }
                        }


                    }
                }

                // get throws when the key is absent, and a value that is not an object reaches the
                // run block that throws; either way fromJson returns null.
                val building = (`object`.get("building") as? JSONObject)
                    ?.let { FieldModel(it) }
                    ?.apply {
                        // A building with exactly one available option gets that option
                        // preselected, so toMap can send its id and name.
                        if (availableOptions.count() == 1) selectedValues =
                            listOf(
                                availableOptions[0]
                            )

                    }
                    ?: run {
                        Log.d("appLog", "No value for building")
                        throw JSONException("No value for building")
                    }

                // The detail list is required like the building: a missing or non-array value
                // throws and fromJson returns null.
                val details: List<ProductFieldPair> =
                    (`object`.get("detailList") as? JSONArray)?.let { array ->
                        (0 until array.length()).mapNotNull { array.optJSONObject(it) }
                            .mapNotNull { ProductFieldPair.fromJson(it) }
                    }
                        ?: run {
                            Log.d("appLog", "No value for detailList")
                            throw JSONException("No value for detailList")
                        }

                MireVelOperation(
                    vesselList,
                    details,
                    building,
                    baseOperation
                )
            } catch (e: Exception) {
                // Every failure collapses to null, so callers cannot tell which field was missing.
                null
            }
        }
    }
}
