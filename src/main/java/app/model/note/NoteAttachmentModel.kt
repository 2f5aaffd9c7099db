/*
 * Holds one note (date, display text, author, detail and attached tasks) and converts it between
 * three forms: kotlinx serialization, an Android Parcel, and a JSONObject read by fromJson.
 * writeToParcel and NoteAttachmentCreator.createFromParcel must handle the same fields in the same
 * order, so a field added to one needs the matching read or write at the same position in the
 * other.
 */
package app.model.note

import android.os.Parcel
import android.os.Parcelable
import app.model2.DownloadableFile
import app.model2.Task
import app.ui.Serializers
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

@Serializable
class NoteAttachmentModel(
    val id: Int?,
    @Serializable(with = Serializers.DateSerializer::class)
    var date: Date?,
    var dateText: String?,
    var who: String?,
    var detail: String?,
    val attachments: MutableList<Task>
) : Parcelable {
    constructor() : this(
        null,
        null,
        null,
        null,
        null,
        ArrayList()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable id is written as a flag (0 for null, or 1 followed by the value), so the
        // reader checks the flag before reading a second Int.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeSerializable(date)
        parcel.writeString(dateText)
        parcel.writeString(who)
        parcel.writeString(detail)
        val attachmentsLen = attachments.size
        // The count goes before the elements so the reader knows how many parcelables follow; two
        // tasks write 2 and then two parcelables.
        parcel.writeInt(attachmentsLen)
        for (r in attachments) {
            parcel.writeParcelable(r, flags)
        }
    }

    class NoteAttachmentCreator : Parcelable.Creator<NoteAttachmentModel> {
        override fun createFromParcel(parcel: Parcel): NoteAttachmentModel {
            val id = if (parcel.readInt() == 0) null else parcel.readInt()
            val date = parcel.readSerializable() as Date?
            val dateText = parcel.readString()
            val who = parcel.readString()
            val detail = parcel.readString()
            val attachmentSize = parcel.readInt()
            // readParcelable may return null, so the list is built as Task? and cast unchecked
            // when it is passed to the constructor.
            val attachments = ArrayList<Task?>(attachmentSize)
            for (i in 0 until attachmentSize) {
                attachments.add(parcel.readParcelable(NoteAttachmentModel::class.java.classLoader))
            }
            @Suppress("UNCHECKED_CAST")
            return NoteAttachmentModel(
                id,
                date,
                dateText,
                who,
                detail,
                attachments as MutableList<Task>
            )
        }

        override fun newArray(size: Int): Array<NoteAttachmentModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteAttachmentModel> = NoteAttachmentCreator()

        fun fromJson(obj: JSONObject?): NoteAttachmentModel? {
            if (obj === null) return null
            return try {
                val idAny = obj.opt("id")
                // A missing or non-Int id rejects the whole object, so any model fromJson returns
                // has a non-null id.
                if (idAny !is Int) return null
                NoteAttachmentModel(
                    id = idAny,
                    date = (obj.opt("date") as? Long)?.let { Date(it) },
                    dateText = obj.opt("dateText") as? String,
                    who = obj.opt("who") as? String,
                    detail = obj.opt("detail") as? String,
                    attachments = (obj.opt("attachments") as? JSONArray)?.let { array ->
                        (0 until array.length()).mapNotNull { array.optJSONObject(it) }
                            .mapNotNull { DownloadableFile.fromJson(it) as? Task }.toMutableList()
                    } ?: ArrayList(),
                )
            } catch (e: Exception) {
                // Any exception while parsing also yields null, the same result as a missing id.
                null
            }
        }
    }
}
