/*
 * Holds one operation's notes, attachment tasks, confirmed exception names, date and mode, and
 * converts it between three forms: a JSON-ready map through toJson and fromJson, an Android Parcel
 * through writeToParcel and CREATOR, and kotlinx serialization through the annotations. The parcel
 * write and read must keep the same field order. The JSON form carries no mode, so fromJson always
 * leaves it at Live.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.ui.Serializers
import java.util.Date

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.BaseOperation")
data class BaseOperation constructor(
    override val notes: FieldModel,
    override val attachments: List<Task>,
    override val confirmedExceptions: MutableSet<String> = mutableSetOf(),
    @Serializable(with = Serializers.DateSerializer::class)
    override var operationDate : Date?,
    override var operationMode : BaseStatus = BaseStatus.Live
) : Parcelable, Operation {

    // The note and its context under the names the add-assessment screen reads them by. The
    // operation holds no author or vessel of its own, and nothing in it asks for a note yet.
    var noteId: String
        get() = notes.stringValue
        set(value) {
            // Writes through to the shared FieldModel, so anyone else holding the same notes
            // object sees the new id.
            notes.stringValue = value
        }
    val who: String? get() = null
    val vesselId: Int? get() = null
    val isNoteRequired: Boolean get() = false

    fun toJson() : MutableMap<String,Any?> {
        val json = mutableMapOf<String, Any?>()
        // Each Task is stored as a JSONObject built from its extras map, so only that map survives
        // the round trip.
        json["attachments"] = JSONArray(attachments.map { JSONObject(it.extras) })
        // The key is present even when notes yields no map; its value is then null.
        json["notes"] = notes.toMap()?.let { JSONObject(it) }
        json["exceptionList"] = JSONArray(confirmedExceptions)
        // A null date leaves the key out entirely, while a set date is stored as epoch
        // milliseconds, so Date(0) becomes 0.
        operationDate?.let {
            json["operationDate"] = it.time
        }
        return json
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Fields go out in a fixed order: notes, then the attachment count and items, then the
        // exception count and strings, then the date, then the mode name. createFromParcel reads
        // them back in the same order, so reordering either side corrupts the read.
        out.writeParcelable(notes,flags)
        attachments.let {
            out.writeInt(it.size)
            it.forEach {  out.writeParcelable(it,flags)}
        }
        confirmedExceptions.let {
            out.writeInt(it.size)
            it.forEach {  out.writeString(it)}
        }
        out.writeSerializable(operationDate)
        out.writeString(operationMode.name)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseOperation) return false
        if (notes != other.notes) return false
        if (attachments != other.attachments) return false
        if (confirmedExceptions != other.confirmedExceptions) return false
        if (operationDate != other.operationDate) return false
        if (operationMode != other.operationMode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = notes.hashCode()
        result = 31 * result + attachments.hashCode()
        result = 31 * result + confirmedExceptions.hashCode()
        // A null date contributes 0, which keeps the hash consistent with equals, since equals
        // treats two null dates as equal.
        result = 31 * result + (operationDate?.hashCode() ?: 0)
        result = 31 * result + operationMode.hashCode()
        return result
    }


    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0
    }

    companion object {
        /** Builds an operation from its JSON form, or returns null when the data can't be parsed. */
        fun fromJson(data: JSONObject): BaseOperation? {
            // Any failure below, including a missing or non-object notes value, is caught and
            // turned into a null result.
            return try {
                BaseOperation(
                    data.get("notes").let {
                        (it as? JSONObject) ?: run {
                            Log.d("appLog", "No value for notes")
                            throw JSONException("No value for notes")
                        }
                    }.let { FieldModel(it) },
                    data.opt("attachments")?.let { (it as? JSONArray) }?.let {
                        // Entries that aren't objects, or whose parsed file isn't a Task, become
                        // null here and are then dropped, so a three-item array may yield fewer
                        // attachments.
                        MutableList<Task?>(it.length()) { i ->
                            it.optJSONObject(i)?.let { DownloadableFile.fromJson(it) as? Task }
                        }.filterNotNull().toMutableList()
                    }  ?: mutableListOf(),
                    confirmedExceptions = (data.opt("exceptionList") as? JSONArray)?.let { arr ->
                        MutableList(arr.length()) { i -> arr.optString(i) }.toMutableSet()
                    } ?: mutableSetOf(),
                    operationDate = (data.opt("operationDate") as? Long)?.let {
                        // Only a Long value is accepted; any other stored type leaves the date
                        // null instead of failing.
                        Date(it)
                    }
                )
            } catch (ex: Exception) {
                null
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<BaseOperation> = object : Parcelable.Creator<BaseOperation> {
            override fun createFromParcel(parcel: Parcel): BaseOperation {
                // Reads the fields back in writeToParcel's order. A null notes, attachment or
                // exception entry throws at the !! checks, and an unrecognised mode name makes
                // valueOf throw.
                return BaseOperation(
                    parcel.readParcelable(BaseOperation::class.java.classLoader)!!,
                    mutableListOf<Task>().apply {
                        repeat(parcel.readInt()) {
                            add(parcel.readParcelable(BaseOperation::class.java.classLoader)!!)
                        }
                    },
                    mutableSetOf<String>().apply {
                        repeat(parcel.readInt()) {
                            add(parcel.readString()!!)
                        }
                    },
                    parcel.readSerializable() as Date?,
                    BaseStatus.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<BaseOperation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
