/*
 * Models a transferable file as a Task that can be carried three ways: kotlinx serialization,
 * which leaves out the transient flags and the icon; an Android Parcel; and JSON. fromJson builds
 * an instance from a JSON object, and metadata and extras turn it back into key maps.
 * writeToParcel and CREATOR must keep the same field order. Several Task flags are backed by the
 * private booleans rather than by fields of their own.
 */
package app.model2

import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.data.MyLocation
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONException
import org.json.JSONObject
import app.ui.Serializers
import java.util.Date
import java.util.LinkedHashMap

/**
 * Transient constructor flags need defaults, so they come back false after kotlinx deserialization
 * and survive only the Parcel path.
 */
@Serializable
class TransferableFile(
    override var id: Int? = null,
    override var name: String,
    override val owner: ItemCategory,
    override var state: TransferState = TransferState.NotStarted,
    override val schedule: MimeType,
    @Serializable(with = Serializers.DateSerializer::class)
    override val dueDate: Date = Date(),
    override val isRecurring: Boolean = false,
    // UI-only flags, kept out of the serialized form
    @Transient private var selected: Boolean = false,
    override var location: MyLocation? = null,
    @Transient private var busy: Boolean = false,
    @Transient private var pending: Boolean = false,
    override var notes: String? = null
    ): Task, Parcelable {

    /**
     * Neither serialized nor parcelled, so the icon is lost whenever the object is copied either
     * way.
     */
    @Transient
    override var icon: BitmapDrawable? = null

    /**
     * isActive, isDone and isArchived read and write selected, pending and busy, so they do travel
     * in the Parcel.
     */
    override var isActive: Boolean
        get() = selected
        set(value) {selected = value}
    override var isDone: Boolean
        get() = pending
        set(value) {pending = value}
    override var isArchived: Boolean
        get() = busy
        set(value) {busy = value}

    /**
     * Writes the same flag as isArchived.
     */
    override fun setPinned(value: Boolean) {
        busy = value
    }
    /**
     * True for every MimeType except OtherType; fromJson applies the same test to set selected.
     */
    override val isOverdue: Boolean
        get() = schedule !is MimeType.OtherType

    /**
     * Missing location parts become JSONObject.NULL, the JSON null marker, while a missing id
     * stays a Kotlin null.
     */
    override val metadata: Map<String, Any?>
        get() = mapOf(Pair("id", id),
                      Pair("fileName", name),
                      Pair("fileContext", owner.code),
                      Pair("latitude", (location?.latitude ?: JSONObject.NULL)),
                      Pair("longitude", (location?.longitude ?: JSONObject.NULL)),
                      Pair("formattedAddress", (location?.address ?: JSONObject.NULL)))

    /**
     * Holds just the identifying keys of metadata, kept in insertion order by the LinkedHashMap.
     */
    override val extras: Map<String, Any?> get() {
        val transferableFile = LinkedHashMap<String, Any?>().apply {
            put("id", id)
            put("fileName", name)
            put("fileContext", owner.code)
        }
        return transferableFile
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable value is preceded by a 0/1 presence int; an id of 42 writes 1 then 42, while a
     * null id writes only 0.
     */
    override fun writeToParcel(parent: Parcel, flags: Int) {
        if (id == null) {
            parent.writeInt(0)
        }
        else {
            parent.writeInt(1)
            parent.writeInt(id!!)
        }
        parent.writeString(this.name)
        // Enums are written by name and rebuilt with valueOf on the reading side.
        parent.writeString(owner.name)
        parent.writeString(state.name)
        parent.writeParcelable(schedule, flags)
        parent.writeSerializable(dueDate)
        parent.writeInt(if(isRecurring) 1 else 0)
        parent.writeInt(if(selected) 1 else 0)
        if (location == null) {
            parent.writeInt(0)
        }
        else {
            parent.writeInt(1)
            // Location is written inline without a class name, so the reader calls
            // MyLocation.CREATOR directly.
            location!!.writeToParcel(parent, flags)
        }
        parent.writeInt(if(busy) 1 else 0)
        parent.writeInt(if(pending) 1 else 0)
        parent.writeString(notes)
    }

    companion object {

        @JvmField
        val CREATOR = object: Parcelable.Creator<TransferableFile> {

            override fun createFromParcel(parcel: Parcel): TransferableFile {
                // Reads mirror writeToParcel one for one; the presence int is consumed before the
                // value it guards.
                val id: Int? = if (parcel.readInt() == 0) null else parcel.readInt()
                val name = parcel.readString()!!
                val context = ItemCategory.valueOf(parcel.readString()!!)
                val state = TransferState.valueOf(parcel.readString()!!)
                // This class's loader is passed so the concrete MimeType subtype can be found.
                val mimeType: MimeType = parcel.readParcelable(TransferableFile::class.java.classLoader)!!
                val date = parcel.readSerializable() as Date
                val isInEditMode = parcel.readInt() != 0
                val selected = parcel.readInt() != 0
                val location: MyLocation? = if (parcel.readInt() == 0) null
                else MyLocation.CREATOR.createFromParcel(parcel)
                val busy = parcel.readInt() != 0
                val pending = parcel.readInt() != 0
                val generalAddress = parcel.readString()
                return TransferableFile(id, name, owner = context, state = state,
                                        schedule = mimeType,
                                        dueDate = date, isRecurring = isInEditMode, selected = selected,
                                        location = location, busy = busy, pending = pending,
                                        notes = generalAddress)
            }

            override fun newArray(size: Int): Array<TransferableFile?> {
                return Array(size) { null }
            }
        }

        /**
         * Returns null for a null input, or when fileName, fileContext or dateStamp is absent,
         * JSON null or of the wrong type. A missing contentType is passed to MimeType.parse as an
         * empty string.
         */
        fun fromJson(data: JSONObject?): TransferableFile? {
            if (data != null) {
                try {
                    val contentType = MimeType.parse((data.opt("contentType") as? String) ?: "")
                    // data.get throws JSONException for an absent key, and JSONObject.NULL or a
                    // non-string value becomes null here, so each case ends in the catch below.
                    val fileName = data.get("fileName").takeIf { it != JSONObject.NULL } as? String
                    if (fileName == null) {
                        Log.d("appLog", "No value for fileName")
                        throw JSONException("No value for fileName")
                    }
                    val fileContext = data.get("fileContext").takeIf { it != JSONObject.NULL } as? String
                    if (fileContext == null) {
                        Log.d("appLog", "No value for fileContext")
                        throw JSONException("No value for fileContext")
                    }
                    val context = ItemCategory.fromCode(fileContext)
                    // Only a value already held as Long passes the cast; a number small enough for
                    // an Int can be stored as Integer, which fails it and rejects the file.
                    val dateStamp = data.get("dateStamp").takeIf { it != JSONObject.NULL } as? Long
                    if (dateStamp == null) {
                        Log.d("appLog", "No value for dateStamp")
                        throw JSONException("No value for dateStamp")
                    }
                    // id, notes, busy and pending keep their defaults.
                    return TransferableFile(
                            name = fileName,
                            owner = context,
                            state = TransferState.NotStarted,
                            schedule = contentType,
                            dueDate = Date(dateStamp),
                            isRecurring = false,
                            selected = contentType !is MimeType.OtherType,
                            location = (data.opt("fileLocation") as? JSONObject)?.let {
                                MyLocation.fromJson(it) })
                } catch (ex: JSONException) {
                    // Missing or malformed fields yield no file
                }
            }
            return null
        }
    }
}
