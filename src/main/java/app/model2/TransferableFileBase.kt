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
 * Parcel order in writeToParcel must match the read order in createFromParcel field for field;
 * adding a field means changing both.
 */
@Serializable
class TransferableFileBase(
    override var id: Int? = null,
    override val name: String,
    override val context: TransferableFileContext,
    override var state: TransferState = TransferState.NotStarted,
    override val mimeType: MimeType,
    @Serializable(with = Serializers.DateSerializer::class)
    override val date: Date = Date(),
    override val isInEditMode: Boolean = false,
    // UI-only flags, kept out of the serialized form
    @Transient private var selected: Boolean = false,
    override var location: MyLocation? = null,
    @Transient private var busy: Boolean = false,
    @Transient private var pending: Boolean = false,
    override var generalAddress: String? = null
    ): Task, Parcelable {

    @Transient
    private var icon: BitmapDrawable? = null

    /**
     * isActive, isDone and pinned are backed by selected, pending and busy, and none of these is
     * serialized.
     */
    override var isActive: Boolean
        get() = selected
        set(value) {selected = value}
    override var isDone: Boolean
        get() = pending
        set(value) {pending = value}
    override var pinned: Boolean
        get() = busy
        set(value) {busy = value}
    override var icon_: BitmapDrawable?
        get() = icon
        set(value) {icon = value}
    /**
     * True for every parsed type except MimeType.OtherType.
     */
    override val isOverdue: Boolean
        get() = mimeType !is MimeType.OtherType

    /**
     * Absent location values become JSONObject.NULL, so the three location keys are always
     * present.
     */
    override val metadata: Map<String, Any?>
        get() = mapOf(Pair("id", id),
                      Pair("fileName", name),
                      Pair("fileContext", context.code),
                      Pair("latitude", (location?.latitude ?: JSONObject.NULL)),
                      Pair("longitude", (location?.longitude ?: JSONObject.NULL)),
                      Pair("formattedAddress", (location?.address ?: JSONObject.NULL)))

    override val extras: Map<String, Any?> get() {
        // LinkedHashMap keeps the keys in insertion order: id, fileName, fileContext.
        val transferableFile = LinkedHashMap<String, Any?>().apply {
            put("id", id)
            put("fileName", name)
            put("fileContext", context.code)
        }
        return transferableFile
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parent: Parcel, flags: Int) {
        // A leading 0/1 flag marks whether id follows, since a nullable Int cannot be written
        // directly.
        if (id == null) {
            parent.writeInt(0)
        }
        else {
            parent.writeInt(1)
            parent.writeInt(id!!)
        }
        parent.writeString(this.name)
        // Enums travel by name and are restored with valueOf, so renaming a constant breaks
        // parcels already written.
        parent.writeString(context.name)
        parent.writeString(state.name)
        parent.writeParcelable(mimeType, flags)
        parent.writeSerializable(date)
        parent.writeInt(if(isInEditMode) 1 else 0)
        parent.writeInt(if(selected) 1 else 0)
        // Same presence flag as id; location is written inline rather than as a Parcelable.
        if (location == null) {
            parent.writeInt(0)
        }
        else {
            parent.writeInt(1)
            location!!.writeToParcel(parent, flags)
        }
        parent.writeInt(if(busy) 1 else 0)
        parent.writeInt(if(pending) 1 else 0)
        parent.writeString(generalAddress)
    }

    companion object {

        @JvmField
        val CREATOR = object: Parcelable.Creator<TransferableFileBase> {

            override fun createFromParcel(parcel: Parcel): TransferableFileBase {
                // Reads the presence flag first and then the value only when the flag is non-zero.
                val id: Int? = if (parcel.readInt() == 0) null else parcel.readInt()
                val name = parcel.readString()!!
                val context = TransferableFileContext.valueOf(parcel.readString()!!)
                val state = TransferState.valueOf(parcel.readString()!!)
                val mimeType: MimeType = parcel.readParcelable(TransferableFileBase::class.java.classLoader)!!
                val date = parcel.readSerializable() as Date
                val isInEditMode = parcel.readInt() != 0
                val selected = parcel.readInt() != 0
                val location: MyLocation? = if (parcel.readInt() == 0) null
                else MyLocation.CREATOR.createFromParcel(parcel)
                val busy = parcel.readInt() != 0
                val pending = parcel.readInt() != 0
                val generalAddress = parcel.readString()
                return TransferableFileBase(id, name, context = context, state = state,
                                        mimeType = mimeType,
                                        date = date, isInEditMode = isInEditMode, selected = selected,
                                        location = location, busy = busy, pending = pending,
                                        generalAddress = generalAddress)
            }

            override fun newArray(size: Int): Array<TransferableFileBase?> {
                return Array(size) { null }
            }
        }

        /**
         * Returns null for null input or when fileName, fileContext or dateStamp is missing, JSON
         * null or of the wrong type.
         */
        fun fromJson(data: JSONObject?): TransferableFileBase? {
            if (data != null) {
                try {
                    val contentType = MimeType.parse((data.opt("contentType") as? String) ?: "")
                    // JSONObject.get throws JSONException for a missing key, which lands in the
                    // catch below.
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
                    val context = TransferableFileContext.factory.fromCode(fileContext)
                    // dateStamp is taken as epoch milliseconds for Date.
                    val dateStamp = data.get("dateStamp").takeIf { it != JSONObject.NULL } as? Long
                    if (dateStamp == null) {
                        Log.d("appLog", "No value for dateStamp")
                        throw JSONException("No value for dateStamp")
                    }
                    return TransferableFileBase(
                            name = fileName,
                            context = context,
                            state = TransferState.NotStarted,
                            mimeType = contentType,
                            date = Date(dateStamp),
                            isInEditMode = false,
                            selected = contentType !is MimeType.OtherType,
                            location = (data.opt("fileLocation") as? JSONObject)?.let {
                                MyLocation.parse(it) })
                } catch (ex: JSONException) {
                    // Missing or malformed fields yield no file
                }
            }
            return null
        }
    }
}
