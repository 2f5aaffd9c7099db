/*
 * Holds one page of notes from a paged result: the note details, the page's starting position and
 * counts, and the paths to the next and previous pages. A page is built from a JSON object or
 * restored from a Parcel. getNoteAt maps an absolute position onto the page's own note list.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import kotlin.jvm.JvmField
import org.json.JSONObject

class NotePage : ParcelableItem{
    companion object NotePageCompanion {
        const val PAGE_LIMIT : Int = 8
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotePage>{
            override fun createFromParcel(source: Parcel): NotePage {
                return NotePage(source)
            }

            override fun newArray(size: Int): Array<NotePage?> {
                return arrayOfNulls(size)
            }
        }
    }

    var noteDetails: ProductBatchInfo? = null
    private var firstResult : Int
    private var maxResult : Int
    private var totalResultCount : Int
    private var nextUrlPath : String?
    private var prevUrlPath : String?

    private constructor(parcel: Parcel) : super() {
        firstResult = parcel.readInt()
        maxResult = parcel.readInt()
        totalResultCount = parcel.readInt()
        // Each nullable field is preceded by a flag int, 0 for null and 1 for present, so reads
        // must follow the exact order that writeToParcel uses.
        nextUrlPath = if(parcel.readInt() == 0) null else  parcel.readString()
        prevUrlPath = if(parcel.readInt() == 0) null else  parcel.readString()
        noteDetails = if(parcel.readInt() == 0) null else parcel.readParcelable(
            ProductBatchInfo::class.java.classLoader
        )
    }

    constructor(data:JSONObject) {

        val notes = data.opt("noteDetails")
        if(notes is JSONObject) {
            noteDetails = ProductBatchInfo.fromJson(notes)

        }

        // Only a value that is already an Int is taken; a string such as "5" or a missing key
        // gives 0.
        firstResult = data.opt("firstResult") as? Int ?: 0
        maxResult = data.opt("maxResult") as? Int ?: 0
        totalResultCount = data.opt("totalResultCount") as? Int ?: 0
        // The JSON keys spell URL in capitals, unlike the field names; a missing key leaves the
        // path null.
        nextUrlPath = data.opt("nextURLPath") as? String
        prevUrlPath = data.opt("prevURLPath") as? String

    }



    // i is an absolute position; this page only holds notes starting at firstResult
    fun getNoteAt(i: Int):NoteItem? {
        val details = noteDetails ?: return null
        // For example, with firstResult 16, position 18 gives index 2. Position 10 gives -2 and
        // returns null, as does any index past the end of the list.
        val index = i - firstResult
        if(index >= details.notes.size) return null
        if(index < 0) return null
        return details.notes[index]
    }

    override fun describeContents(): Int {
        return super.describeContents()
    }

    override fun toString(): String {
        return noteDetails?.run {
            notes.toString()
        } ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(firstResult)
        dest.writeInt(maxResult)
        dest.writeInt(totalResultCount)
        with(nextUrlPath) {
            if(this == null) {
                dest.writeInt(0)
            }
            else {
                dest.writeInt(1)
                dest.writeString(this)
            }

        }
        with(prevUrlPath) {
            if(this == null) {
                dest.writeInt(0)
            }
            else {
                dest.writeInt(1)
                dest.writeString(this)
            }

        }

        with(noteDetails) {
            if(this == null) {
                dest.writeInt(0)
            }
            else {
                dest.writeInt(1)
                dest.writeParcelable(this,flags)
            }
        }
    }
}
