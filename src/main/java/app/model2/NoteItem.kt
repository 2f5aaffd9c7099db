/*
 * Holds one note row: id, date, author, detail, attachments and container name. It is built from
 * JSON by fromJson and passed through a Parcel with CREATOR and writeToParcel. bindView fills an
 * AttachmentItemBinding2 row with a short-format date and an attachment count badge. In the
 * parcel, the id and date come first, then each nullable field as an int presence flag followed by
 * its value. The private constructor must read in exactly the order writeToParcel writes.
 */
package app.model2

import android.animation.ValueAnimator
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AttachmentItemBinding2
import com.mikepenz.fastadapter.items.AbstractItem
import com.ixrozo.norvano.readDate
import com.ixrozo.norvano.writeDate
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.dimTemporarily
import androidx.core.view.isInvisible
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

class NoteItem(
    val id: Int,
    val date: Date?,
    private val dateText:String?,
    val who: String?,
    var detail: String?,
    val attachments: List<Task>?,
    val containerName: String?
) : AbstractItem<NoteItem.ViewHolder>(), ParcelableItem {
    companion object {
        /**
         * Android rebuilds a NoteItem from a parcel through this object, which delegates to the
         * private parcel constructor.
         */
        @JvmField val CREATOR: Parcelable.Creator<NoteItem?> = object: Parcelable.Creator<NoteItem?> {
            override fun createFromParcel(source: Parcel): NoteItem? {
                return NoteItem(source)
            }

            override fun newArray(size: Int): Array<NoteItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null when id is missing, JSON null or not an Int. Every other field that is
         * missing or has the wrong type becomes null.
         */
        fun fromJson(data: JSONObject): NoteItem? {
            val id = data.opt("id")?.takeIf{ it != JSONObject.NULL } as? Int ?: return null
            val detail = data.opt("detail")?.takeIf{ it != JSONObject.NULL } as? String
            val who = data.opt("who")?.takeIf{ it != JSONObject.NULL } as? String
            // The date is read as any JSON number, and anything else leaves it null. So a missing
            // date yields a null date.
            val time = (data.opt("date")?.takeIf{ it != JSONObject.NULL } as? Number)?.toLong()
            val date = time?.let { Date(it) }
            val dateText = data.opt("dateText")?.takeIf{ it != JSONObject.NULL } as? String
            val attachmentJson = data.opt("attachments")?.takeIf{ it != JSONObject.NULL } as? JSONArray
            // Keeps only the elements that are objects and that DownloadableFile.fromJson accepts,
            // so the list can be shorter than the array. An empty array gives an empty list, not
            // null.
            val attachments = attachmentJson?.let { array ->
                ArrayList<Task>().apply {
                    for (i in 0 until array.length()) {
                        array.optJSONObject(i)?.let { element ->
                            DownloadableFile.fromJson(element)?.let { this.add(it) }
                        }
                    }
                }
            }
            val container = data.opt("container")?.takeIf{ it != JSONObject.NULL } as? JSONObject
            // The name is read from the nested container object.
            val containerName = container?.opt("name")?.takeIf{ it != JSONObject.NULL } as? String

            return NoteItem(id, date, dateText, who, detail, attachments?.toList(), containerName)
        }
    }

    /**
     * Each nullable value is read only when its preceding flag int is non-zero.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readDate(),
        if (parcel.readInt() != 0) parcel.readString() else null,
        if (parcel.readInt() != 0) parcel.readString() else null,
        if (parcel.readInt() != 0) parcel.readString() else null,
        if (parcel.readInt() != 0) ArrayList<Task>().apply { parcel.readList(this, Task::class.java.classLoader) } else null,
        if (parcel.readInt() != 0) parcel.readString() else null
    )

    class ViewHolder(
        val binding: AttachmentItemBinding2
    ) : RecyclerView.ViewHolder(binding.root) {
        private var animator: ValueAnimator? = null
        // Stops any running dim and restores full opacity, so a recycled row is not left faded.
        fun cancelAnimation() {
            val view = itemView
            animator?.cancel()
            animator = null
            view.alpha = 1f
        }
        fun animateIn(duration: Long) {
            val view = itemView
            // Starts at 25% opacity and keeps the animator from dimTemporarily so that
            // cancelAnimation can stop it.
            view.alpha = .25f
            animator = view.dimTemporarily(duration)
        }
    }

    override fun bindView(viewHolder: ViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)
        val binding = viewHolder.binding
        // Formats the date in the default locale's short style; dateText is not used for display.
        val readableDate = date?.let{ DateFormat.getDateInstance(DateFormat.SHORT).format(it) }
        binding.run {
            attachmentPostedSubTitle.text = who
            attachmentPostedTitle.text = readableDate ?: ""
            attachmentTitle.text = detail
            attachmentTitleTwo.text = containerName
            // The badge is hidden when attachments is null or empty; otherwise it shows the list
            // size, with maxNumber set to 9.
            attachmentImage.isInvisible = attachments.isNullOrEmpty()
            attachmentImage.numberedBadge.maxNumber = 9
            attachmentImage.numberedBadge.number = attachments?.size ?: 0
        }
    }
    override val type: Int get() = R.id.itemNote
    override val layoutRes: Int get() = R.layout.attachment_item2
    /**
     * The setter ignores writes, so identifier always equals id.
     */
    override var identifier: Long
        get() = id.toLong()
        set(value) {}
    override fun getViewHolder(v: View): ViewHolder {
        val binding = AttachmentItemBinding2.bind(v)
        return ViewHolder(binding)
    }
    fun describeSummary(): String {
        // A null author appears as NOBODY.
        return "id:$id, who:${who ?: "NOBODY"}"
    }

    override fun toString(): String {
        return "${describeSummary()}, detail:${detail ?: "NO DETAIL"}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeDate(date)

        // Writes 1 then the value when present, and 0 alone when null; the parcel constructor
        // reads the same flags.
        if (dateText != null) {
            dest.writeInt(1)
            dest.writeString(dateText)
        } else {
            dest.writeInt(0)
        }

        if (who != null) {
            dest.writeInt(1)
            dest.writeString(who)
        } else {
            dest.writeInt(0)
        }

        if (detail != null) {
            dest.writeInt(1)
            dest.writeString(detail)
        } else {
            dest.writeInt(0)
        }

        if (attachments != null) {
            dest.writeInt(1)
            dest.writeList(attachments.toList())
        } else {
            dest.writeInt(0)
        }

        if (containerName != null) {
            dest.writeInt(1)
            dest.writeString(containerName)
        } else {
            dest.writeInt(0)
        }
    }
}
