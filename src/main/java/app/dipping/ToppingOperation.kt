/*
 * Topping operation that pairs an optional task id and a list of receiving vessel units with a
 * BaseOperation, which supplies notes, exceptions, mode, attachments and date. parse builds it
 * from JSON, and the creator rebuilds it from a Parcel. toJson adds the two lateinit fields,
 * allToppingToVessel and toppingFromVessels, to the base operation's map, so both must be set
 * first. Neither field is written to the Parcel, so after unparceling they must be set again.
 */
package app.dipping

import android.os.Parcel
import android.os.Parcelable
import app.model2.BaseOperation
import app.model2.BaseStatus
import app.model2.FieldModel
import app.model2.Operation
import app.model2.Task
import app.operation.VesselUnitModel
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * As a data class, equality and copy cover only these three constructor properties, not the
 * lateinit fields.
 */
data class ToppingOperation constructor(
    var taskId: Int?,
    val toppingToVessels: List<VesselUnitModel>,
    private val baseOperation: BaseOperation,
) : Parcelable, Operation {
    lateinit var allToppingToVessel: FieldModel
    lateinit var toppingFromVessels: MutableList<DipFieldGroup>
    /**
     * Throws UninitializedPropertyAccessException if either lateinit field has not been set. Each
     * source group becomes one JSONObject in the array.
     */
    fun toJson(): MutableMap<String, Any?> {
        val json = baseOperation.toJson().toMutableMap()
        json["toppingToVessels"] = allToppingToVessel.toMap()?.let { JSONObject(it) }
        json["toppingFromVessels"] =
            toppingFromVessels.map { JSONObject(it.toJson()) }
                .let { objects -> JSONArray().apply { objects.forEach { put(it) } } }
        return json
    }

    override val notes: FieldModel
        get() = baseOperation.notes

    override val confirmedExceptions: MutableSet<String>
        get() = baseOperation.confirmedExceptions

    override val operationMode: BaseStatus
        get() = baseOperation.operationMode

    override val attachments: List<Task>
        get() = baseOperation.attachments

    override var operationDate: Date?
        get() = baseOperation.operationDate
        set(value) {
            baseOperation.operationDate = value
        }

    val vesselName: String
        get() {
            // Returns the unit of the first receiving vessel, or an empty string when the list is
            // empty.
            return toppingToVessels.firstOrNull()?.unit ?: ""
        }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A presence flag precedes the task id
        val taskId = taskId
        if (taskId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(taskId)
        }
        // Entries are written with writeToParcel directly, without a class name, so the creator
        // must read them with VesselUnitModel.CREATOR in the same count.
        out.writeInt(toppingToVessels.size)
        for (v in toppingToVessels) {
            v.writeToParcel(out, flags)
        }
        baseOperation.writeToParcel(out, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object Parser {
        @JvmField
        val CREATOR: Parcelable.Creator<ToppingOperation> = ToppingOperationCreator()

        /**
         * Returns null for a null object, when BaseOperation.fromJson returns null, or when anything
         * below throws.
         */
        fun parse(obj: JSONObject?): ToppingOperation? {
            if (obj == null) {
                return null
            }
            val baseOperation = BaseOperation.fromJson(obj) ?: return null
            return try {
                // A task id that is not stored as an Int, such as the string "12", becomes null.
                val taskId = obj.opt("taskId") as? Int
                val toppingToVesselsJson = obj.opt("toppingToVessels") as? JSONArray

                // A missing array gives an empty list; entries that are not objects or that
                // VesselUnitModel.fromJson rejects are dropped.
                val toppingToVessels = toppingToVesselsJson?.let { array ->
                    (0 until array.length())
                        .mapNotNull { i ->
                            array.optJSONObject(i)?.let { VesselUnitModel.fromJson(it) }
                        }
                        .toMutableList()
                } ?: mutableListOf()

                ToppingOperation(
                    taskId = taskId,
                    toppingToVessels = toppingToVessels,
                    baseOperation = baseOperation
                )
            } catch (_: Exception) {
                null
            }
        }
    }

    class ToppingOperationCreator : Parcelable.Creator<ToppingOperation> {
        override fun createFromParcel(parcel: Parcel): ToppingOperation {
            // The flag comes first: 0 means no task id, and any other value means the next int is
            // the id.
            val taskId = if (parcel.readInt() == 0) null else parcel.readInt()

            val toppingToVesselsSize = parcel.readInt()
            val toppingToVessels = ArrayList<VesselUnitModel>(toppingToVesselsSize)
            for (i in 0 until toppingToVesselsSize) {
                // Reads exactly as many entries as the stored size, matching the write loop.
                val vessel = VesselUnitModel.CREATOR.createFromParcel(parcel)
                toppingToVessels.add(vessel)
            }

            val baseOperation = BaseOperation.CREATOR.createFromParcel(parcel)

            return ToppingOperation(
                taskId = taskId,
                toppingToVessels = toppingToVessels,
                baseOperation = baseOperation
            )
        }

        override fun newArray(size: Int): Array<ToppingOperation?> {
            return arrayOfNulls(size)
        }
    }
}
