/*
 * Models a press operation by wrapping a BaseOperation, which stays the single source for date,
 * notes, mode, attachments and confirmed exceptions, and adding a press, source vessel, loss
 * reason and four pick-list option lists. The object is built either by fromJson from a
 * server-style JSONObject or by PressOperationCreator from a Parcel, and writeToParcel must write
 * fields in exactly the order the creator reads them. The source-vessel, additive and destination
 * lists are declared in the body, so they start empty on every construction path and are filled
 * later by callers. toJson writes those lists but not the option lists or taskId; the parcel
 * carries the option lists but not those three lists.
 */
package operation.press

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.barrel4.BarrelFieldGroup
import app.dipping.DipFieldGroup
import app.model2.BaseOperation
import app.model2.FieldModel
import app.model2.Operation
import app.model2.BaseStatus
import app.model2.Task
import app.model2.PickListItem
import app.model2.RateFieldGroup
import app.operation.VesselUnitModel
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class PressOperation(
    val taskId: Int?,
    val press: FieldModel?,
    val sourceVessel: VesselUnitModel?,
    val lossReason: FieldModel?,
    val beverageTypeOptions: List<PickListItem>,
    val extractionTypeOptions: List<PickListItem>,
    val barrelFillTypeOptions: List<PickListItem>,
    val taxClassOptions: List<PickListItem>,
    val baseOperation: BaseOperation
): Parcelable, Operation {

    /**
     * The setter writes through to baseOperation, so a changed date shows up in
     * baseOperation.toJson and in the parcelled base operation.
     */
    override var operationDate: Date?
        get() = baseOperation.operationDate
        set(newOperationDate) {
            baseOperation.operationDate = newOperationDate
        }


    override val notes: FieldModel
        get() = baseOperation.notes

    override val operationMode: BaseStatus
        get() = baseOperation.operationMode

    /**
     * Returns an empty string both when there is no source vessel and when its unit is null.
     */
    fun getSourceVesselName(): String {
        return sourceVessel?.unit ?: ""
    }

    /**
     * Being declared in the body, these lists are not part of the data class equals, hashCode,
     * copy or toString, and a copy starts with them empty.
     */
    var sourceVessels: List<DipFieldGroup> = emptyList<DipFieldGroup>()
    var additives: List<RateFieldGroup> = emptyList<RateFieldGroup>()
    var destinations: List<BarrelFieldGroup> = emptyList<BarrelFieldGroup>()

    override val attachments: List<Task>
        get() = baseOperation.attachments

    override val confirmedExceptions: MutableSet<String>
        get() = baseOperation.confirmedExceptions

    /**
     * Starts from the base operation's map and adds keys to it, so a key the base map already
     * holds under one of these names is overwritten. Empty lists become empty JSON arrays rather
     * than being omitted.
     */
    fun toJson(): MutableMap<String, Any?> {
        val map = baseOperation.toJson()

        // press and lossReason are put even when absent, so the key is present with a null value
        // instead of missing.
        var pressObj: JSONObject? = null
        press?.toMap()?.let { pressObj = JSONObject(it) }
        map.put("press", pressObj)

        val sourceVesselsArray = JSONArray()
        for (dipFieldGroup in this.sourceVessels) {
            sourceVesselsArray.put(JSONObject(dipFieldGroup.toJson()))
        }
        map.put("sourceVessels", sourceVesselsArray)

        val addivesArray = JSONArray()
        for (additiveFieldGroup in this.additives) {
            addivesArray.put(JSONObject(additiveFieldGroup.toJson()))
        }
        map.put("additives", addivesArray)

        val destinationArray = JSONArray()
        for (barrelFieldGroup in this.destinations) {
            destinationArray.put(JSONObject(barrelFieldGroup.toJson()))
        }
        map.put("destinations", destinationArray)

        var lossReasonObj: JSONObject? = null
        lossReason?.toMap()?.let { lossReasonObj = JSONObject(it) }
        map.put("lossReason", lossReasonObj)

        return map
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: a taskId presence flag and value, press, a sourceVessel presence flag and its
     * fields, lossReason, then each option list as a size followed by its items, and finally the
     * base operation. PressOperationCreator reads in this same order, so any change here needs the
     * same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A Parcel int cannot hold null, so a 0/1 flag comes first: taskId 42 is written as 1, 42
        // and null as a single 0.
        if (taskId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(taskId)
        }
        parcel.writeParcelable(press, flags)
        if (sourceVessel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The vessel writes its fields inline with no class name, which is why the creator
            // calls the vessel CREATOR directly instead of readParcelable.
            sourceVessel.writeToParcel(parcel, flags)
        }
        parcel.writeParcelable(lossReason, flags)

        // The size prefix tells the reader exactly how many items to read before the next list
        // begins.
        parcel.writeInt(beverageTypeOptions.size)
        for (item in beverageTypeOptions) {
            parcel.writeParcelable(item, flags)
        }
        parcel.writeInt(extractionTypeOptions.size)
        for (item in extractionTypeOptions) {
            parcel.writeParcelable(item, flags)
        }
        parcel.writeInt(barrelFillTypeOptions.size)
        for (item in barrelFillTypeOptions) {
            parcel.writeParcelable(item, flags)
        }
        parcel.writeInt(taxClassOptions.size)
        for (item in taxClassOptions) {
            parcel.writeParcelable(item, flags)
        }
        baseOperation.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PressOperation?> = PressOperationCreator()

        /**
         * Returns null when json is null, when BaseOperation.fromJson fails, or when anything
         * inside the try throws. Only sourceVessel is required; every other field falls back to
         * null or an empty list.
         */
        fun fromJson(json: JSONObject?): PressOperation? {
            if (json == null) {
                return null
            }

            val baseOperation = BaseOperation.fromJson(json)
                ?: return null

            var taskId: Int? = null
            var press: FieldModel? = null
            var sourceVessel: VesselUnitModel? = null
            var lossReason: FieldModel? = null

            val beverageTypeOptions = mutableListOf<PickListItem>()
            val extractionTypeOptions = mutableListOf<PickListItem>()
            val barrelFillTypeOptions = mutableListOf<PickListItem>()
            val taxClassOptions = mutableListOf<PickListItem>()

            try {
                val taskIdValue = json.opt("taskId")
                if (taskIdValue != null && taskIdValue != JSONObject.NULL) {
                    // Only a value already stored as Int is kept: a string "7" or a double 7.0
                    // leaves taskId null instead of failing.
                    taskId = taskIdValue as? Int
                }

                val pressObj = json.opt("press")
                if (pressObj != null && pressObj != JSONObject.NULL) {
                    press = (pressObj as? JSONObject)?.let { FieldModel(it) }
                }

                // get throws when the key is missing, and an explicit JSON null is not a
                // JSONObject, so both cases end in the catch below and the whole parse returns
                // null.
                val sourceVesselObj = json.get("sourceVessel")
                if (sourceVesselObj is JSONObject) {
                    sourceVessel = VesselUnitModel.Companion.fromJson(sourceVesselObj)
                } else {
                    Log.d("cellarAppLog", "No value for sourceVessel")
                    throw JSONException("No value for sourceVessel")
                }

                val lossReasonObj = json.opt("lossReason")
                if (lossReasonObj != null && lossReasonObj != JSONObject.NULL) {
                    lossReason = (lossReasonObj as? JSONObject)?.let { FieldModel(it) }
                }

                val beverageTypeOptionsArray = json.opt("beverageTypeOptions") as? JSONArray
                if (beverageTypeOptionsArray != null && !JSONObject.NULL.equals(
                        beverageTypeOptionsArray
                    )
                ) {
                    // Entries that are not JSON objects are skipped, so [{...}, 5, {...}] yields
                    // two items.
                    for (i in 0..<beverageTypeOptionsArray.length()) {
                        val item = PickListItem(
                            beverageTypeOptionsArray.optJSONObject(i) ?: continue)
                        beverageTypeOptions.add(item)
                    }
                }

                val extractionTypeOptionsArray = json.opt("extractionTypeOptions") as? JSONArray
                if (extractionTypeOptionsArray != null && !JSONObject.NULL.equals(
                        extractionTypeOptionsArray
                    )
                ) {
                    for (i in 0..<extractionTypeOptionsArray.length()) {
                        val item = PickListItem(
                            extractionTypeOptionsArray.optJSONObject(i) ?: continue)
                        extractionTypeOptions.add(item)
                    }
                }

                val barrelFillTypeOptionsArray = json.opt("barrelFillTypeOptions") as? JSONArray
                if (barrelFillTypeOptionsArray != null && !JSONObject.NULL.equals(
                        barrelFillTypeOptionsArray
                    )
                ) {
                    for (i in 0..<barrelFillTypeOptionsArray.length()) {
                        val item = PickListItem(
                            barrelFillTypeOptionsArray.optJSONObject(i) ?: continue)
                        barrelFillTypeOptions.add(item)
                    }
                }

                val taxClassOptionsArray = json.opt("taxClassOptions") as? JSONArray
                if (taxClassOptionsArray != null && !JSONObject.NULL.equals(
                        taxClassOptionsArray
                    )
                ) {
                    for (i in 0..<taxClassOptionsArray.length()) {
                        val item = PickListItem(
                            taxClassOptionsArray.optJSONObject(i) ?: continue)
                        taxClassOptions.add(item)
                    }
                }
            } catch (e: Exception) {
                // A failure in any nested constructor, such as FieldModel or PickListItem,
                // discards the whole operation rather than a single field.
                return null
            }

            // sourceVessels, additives and destinations are not read from JSON and stay empty
            // here.
            return PressOperation(
                taskId,
                press,
                sourceVessel,
                lossReason,
                beverageTypeOptions,
                extractionTypeOptions,
                barrelFillTypeOptions,
                taxClassOptions,
                baseOperation
            )
        }
    }

    /**
     * Rebuilds a PressOperation by reading values in the order writeToParcel wrote them.
     */
    class PressOperationCreator : Parcelable.Creator<PressOperation?> {
        override fun createFromParcel(parcel: Parcel): PressOperation {
            // The class loader lets readParcelable resolve the FieldModel and PickListItem classes
            // named in the parcel.
            val classLoader = PressOperation::class.java.getClassLoader()

            val readTaskId = parcel.readInt()
            // The second int is read only when the flag is non-zero, matching the 0 or 1, value
            // pair written for taskId.
            val taskId = if (readTaskId == 0) null else parcel.readInt()

            val press = parcel.readParcelable<FieldModel?>(classLoader)

            var sourceVessel: VesselUnitModel? = null
            val isSourceVesselNotNull = parcel.readInt()
            if (isSourceVesselNotNull != 0) {
                sourceVessel = VesselUnitModel.Companion.CREATOR.createFromParcel(parcel)
            }

            val lossReason = parcel.readParcelable<FieldModel?>(classLoader)

            val beverageTypeOptionsSize = parcel.readInt()
            // List(size) reads exactly size items, keeping the parcel position aligned for the
            // next list; the !! holds because the writer's lists hold non-null items.
            val beverageTypeOptions = List(beverageTypeOptionsSize) {
                parcel.readParcelable<PickListItem>(classLoader)!!
            }

            val extractionTypeOptionsSize = parcel.readInt()
            val extractionTypeOptions = List(extractionTypeOptionsSize) {
                parcel.readParcelable<PickListItem>(classLoader)!!
            }

            val barrelFillTypeOptionsSize = parcel.readInt()
            val barrelFillTypeOptions = List(barrelFillTypeOptionsSize) {
                parcel.readParcelable<PickListItem>(classLoader)!!
            }

            val taxClassOptionsSize = parcel.readInt()
            val taxClassOptions = List(taxClassOptionsSize) {
                parcel.readParcelable<PickListItem>(classLoader)!!
            }

            // The base operation is read last because it was written last.
            val baseOperation = BaseOperation.CREATOR.createFromParcel(parcel)

            return PressOperation(
                taskId,
                press,
                sourceVessel,
                lossReason,
                beverageTypeOptions,
                extractionTypeOptions,
                barrelFillTypeOptions,
                taxClassOptions,
                baseOperation
            )
        }

        override fun newArray(size: Int): Array<PressOperation?> {
            return arrayOfNulls<PressOperation>(size)
        }
    }
}
