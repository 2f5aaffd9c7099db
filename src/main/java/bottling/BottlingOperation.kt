/*
 * Represents a bottling operation that can be built from JSON, turned back into a map, and passed
 * between Android components as a Parcelable. The vessel units, extra fields, units-bottled and
 * dispatch-to fields and an optional single vessel field are held here. Notes, exceptions, mode,
 * attachments and operation date are read from and written to the wrapped BaseOperation.
 * BottlingOperationCreator reads a parcel in exactly the order writeToParcel writes it, so the two
 * must change together.
 */
package bottling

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

class BottlingOperation(
    val vessels: List<VesselUnitModel>,
    var fields: List<FieldModel>,
    val unitsBottled: FieldModel,
    val dispatchTo: FieldModel,
    var vessel: FieldModel? = null,
    private val baseOperation: BaseOperation
) : Operation, Parcelable {

    companion object {

        @JvmField val CREATOR = BottlingOperationCreator()

        /**
         * Returns null when obj is null, when BaseOperation.fromJson gives null, or when any
         * exception is thrown while building. Otherwise, missing lists become empty and the vessel
         * field stays null.
         */
        fun fromJson(obj: JSONObject?): BottlingOperation? {
            if (obj == null) return null
            val base = BaseOperation.fromJson(obj) ?: return null
            return try {
                val vesselsArr = obj.opt("vessels") as? JSONArray
                val vessels =
                    if (vesselsArr != null) {
                        val list = mutableListOf<VesselUnitModel>()
                        for (i in 0 until vesselsArr.length()) {
                            // Entries that are not objects, or that VesselUnitModel.fromJson turns
                            // into null, are dropped, so a three-entry array with one bad item
                            // yields two vessels.
                            vesselsArr.optJSONObject(i)?.let { json ->
                                VesselUnitModel.fromJson(json)?.let { list += it }
                            }
                        }
                        list
                    } else {
                        mutableListOf()
                    }

                val fieldsArr = obj.opt("fields") as? JSONArray
                val fields = if (fieldsArr != null) {
                    val list = mutableListOf<FieldModel>()
                    for (i in 0 until fieldsArr.length()) {
                        fieldsArr.optJSONObject(i)?.let { json ->
                            list += FieldModel(json)
                        }
                    }
                    list
                } else {
                    mutableListOf()
                }

                val unitsBottledJson = obj.opt("unitsBottled") as? JSONObject
                // A missing or non-object unitsBottled is built from an empty JSONObject, so the
                // non-null property still gets a FieldModel.
                val unitsBottled = FieldModel(unitsBottledJson ?: JSONObject())
                val dispatchToJson = obj.opt("dispatchTo") as? JSONObject
                val dispatchTo = FieldModel(dispatchToJson ?: JSONObject())

                BottlingOperation(
                    vessels = vessels,
                    fields = fields,
                    unitsBottled = unitsBottled,
                    dispatchTo = dispatchTo,
                    baseOperation = base)
            } catch (e : Exception) {
                null
            }
        }
    }

    /**
     * Starts from the base operation's JSON and stores the optional vessel field under the key
     * vessels, as null when vessel or its map is null. The fields are then added as a JSONArray of
     * their maps.
     */
    fun toMap(): Map<String, Any?> {
        return baseOperation.toJson()
            .apply {
                this["vessels"] = vessel?.let {
                    JSONObject(it.toMap() ?: return@let null)
                }
                val fieldsArray = JSONArray()
                fields.map {
                    JSONObject(it.toMap() ?: return@map null)
                }.forEach { fieldsArray.put(it) }
                this["fields"] = fieldsArray
            }
    }

    override val notes: FieldModel
        get() = baseOperation.notes
    /**
     * Each Operation property forwards to baseOperation, so reads and the operationDate setter act
     * on the base object's state.
     */
    override val confirmedExceptions: MutableSet<String>
        get() = baseOperation.confirmedExceptions
    override val operationMode: BaseStatus
        get() = baseOperation.operationMode
    override val attachments: List<Task>
        get() = baseOperation.attachments
    override var operationDate: Date?
        get() {
           return baseOperation.operationDate
        }
        set(value) {
            baseOperation.operationDate = value
        }

    override fun describeContents() = 0

    /**
     * The order is vessel count, each vessel's own payload with no class header, field count, each
     * field as a Parcelable, unitsBottled, dispatchTo, the nullable vessel, then the base
     * operation. For example, two vessels and one field give int 2, two vessel payloads, int 1 and
     * one field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(vessels.size)
        for (item in vessels) {
            item.writeToParcel(out, flags)
        }
        out.writeInt(fields.size)
        for (field in fields) {
            out.writeParcelable(field, flags)
        }
        out.writeParcelable(unitsBottled, flags)
        out.writeParcelable(dispatchTo, flags)
        out.writeParcelable(vessel, flags)
        baseOperation.writeToParcel(out, flags)
    }

    /**
     * Compares all six properties, including the private baseOperation, so operations that differ
     * only in base data are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BottlingOperation) return false

        if (vessels != other.vessels) return false
        if (fields != other.fields) return false
        if (unitsBottled != other.unitsBottled) return false
        if (dispatchTo != other.dispatchTo) return false
        if (vessel != other.vessel) return false
        if (baseOperation != other.baseOperation) return false

        return true
    }

    /**
     * Combines the same six properties as equals by multiplying by 31 at each step, and a null
     * vessel contributes 0.
     */
    override fun hashCode(): Int {
        var result = vessels.hashCode()
        result = 31 * result + fields.hashCode()
        result = 31 * result + unitsBottled.hashCode()
        result = 31 * result + dispatchTo.hashCode()
        result = 31 * result + (vessel?.hashCode() ?: 0)
        result = 31 * result + baseOperation.hashCode()
        return result
    }

    override fun toString(): String {
        return "BottlingOperation(vessels=$vessels, fields=$fields, unitsBottled=$unitsBottled, dispatchTo=$dispatchTo, vessel=$vessel, baseOperation=$baseOperation)"
    }
}

class BottlingOperationCreator: Parcelable.Creator<BottlingOperation>{
    /**
     * Vessels are read with VesselUnitModel.CREATOR because they were written without a class
     * header. A null field entry, unitsBottled or dispatchTo throws at the !! checks, while vessel
     * may be null.
     */
    override fun createFromParcel(parcel: Parcel): BottlingOperation {
        val vessels = mutableListOf<VesselUnitModel>()
        val vesselsSize = parcel.readInt()
        for (i in 0 until vesselsSize) {
            vessels += VesselUnitModel.CREATOR.createFromParcel(parcel)
        }

        val myFields = mutableListOf<FieldModel>()
        val fieldsSize = parcel.readInt()
        for (i in 0 until fieldsSize) {
            myFields += parcel.readParcelable<FieldModel>(BottlingOperation::class.java.classLoader)!!
        }

        val unitsBottled = parcel.readParcelable<FieldModel>(BottlingOperation::class.java.classLoader)!!
        val dispatchTo = parcel.readParcelable<FieldModel>(BottlingOperation::class.java.classLoader)!!
        val vessel = parcel.readParcelable<FieldModel>(BottlingOperation::class.java.classLoader)

        val baseOperation = BaseOperation.CREATOR.createFromParcel(parcel)

        return BottlingOperation(vessels, myFields, unitsBottled, dispatchTo, vessel, baseOperation)
    }

    override fun newArray(size: Int): Array<BottlingOperation?> {
        return arrayOfNulls(size)
    }
}
