/*
 * Holds one assessment record that fromJson builds from JSON, Parcel carries between Android
 * components, and bindView draws into an attachment_item row. fromJson returns null instead of
 * throwing when a required field is absent or has the wrong type. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package app.history.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AttachmentItemBinding
import com.ixrozo.norvano.BaseApplicationComponent
import com.ixrozo.norvano.R
import com.ixrozo.norvano.formatDateShort
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

data class BlockHistoryModel(
    val assessmentId: Int,
    val assessedBy: String,
    val assessmentDate: Long,
    val summary: String?,
    val comments: String?,
    val canView: Boolean,
    val viewEndpoint: String?,
    val attachmentCount: Int,
    val vintage: String
) : BaseApplicationComponent(), Parcelable {

    override val layoutRes: Int get() = R.layout.attachment_item

    override fun getViewHolder(v: View): HistoryViewHolder = HistoryViewHolder(AttachmentItemBinding.bind(v))

    override val type: Int get() = R.id.itemTypeBlockHistory

    /**
     * Runs the base binding first. It then fills the author and short date on top, shows the
     * summary row only when summary has text, and puts comments at the bottom.
     */
    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val h = holder as HistoryViewHolder
        h.topLeftText.text = assessedBy
        h.topRightText.text = Date(assessmentDate).formatDateShort()
        h.midLeftText.setGoneWhen(summary.isNullOrEmpty())
        // Without a summary the comments get its room: null or empty summary gives 2 lines, any
        // text gives 1.
        h.bottomLeftText.maxLines = if (summary.isNullOrEmpty()) 2 else 1
        h.midLeftText.text = summary

        // The badge number is attachmentCount, displayed up to the holder's maxNumber of 9.
        h.attachmentView.setInvisibleWhen(attachmentCount == 0)
        h.attachmentView.numberedBadge.number = attachmentCount
        h.editIcon.setGoneWhen(canView == false)

        h.bottomLeftText.text = comments
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlockHistoryModel> = object : Parcelable.Creator<BlockHistoryModel> {
            override fun createFromParcel(parcel: Parcel): BlockHistoryModel {
                return BlockHistoryModel(parcel)
            }

            override fun newArray(parcelsize: Int): Array<BlockHistoryModel?> {
                return arrayOfNulls(parcelsize)
            }
        }

        // Returns null when a required field is missing or malformed.
        fun fromJson(obj: JSONObject?): BlockHistoryModel? {
            if (obj == null) return null

            return try {
                BlockHistoryModel(
                    assessmentId = (obj.get("assessmentId") as? Int) ?: run {
                        Log.d("norvanoLog", "No value for ${"assessmentId"}")
                        throw JSONException("No value for ${"assessmentId"}")
                    },
                    assessedBy = (obj.opt("assessedBy")?.takeIf { it != JSONObject.NULL }?.let { it as? JSONObject })?.getString("name") ?: "",
                    assessmentDate = (obj.get("assessmentDate") as? Long) ?: run {
                        Log.d("norvanoLog", "No value for ${"assessmentDate"}")
                        throw JSONException("No value for ${"assessmentDate"}")
                    },
                    summary = obj.opt("summary")?.takeIf { it != JSONObject.NULL }?.let { it as? String },
                    comments = (obj.opt("comments")?.takeIf { it != JSONObject.NULL }?.let { it as? String }) ?: "",
                    canView = (obj.opt("canView")?.takeIf { it != JSONObject.NULL }?.let { it as? Boolean }) ?: false,
                    viewEndpoint = (obj.opt("viewEndpoint")?.takeIf { it != JSONObject.NULL }?.let { it as? String }) ?: "",
                    attachmentCount = (obj.opt("attachmentCount")?.takeIf { it != JSONObject.NULL }?.let { it as? Int }) ?: 0,
                    vintage = (obj.get("vintage") as? String) ?: run {
                        Log.d("norvanoLog", "No value for ${"vintage"}")
                        throw JSONException("No value for ${"vintage"}")
                    }
                )
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Must mirror writeToParcel's order. The !! on assessedBy and vintage holds because both are
     * non-null properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!
    )

    /**
     * Gives the binding's views the positional names bindView uses; the edit icon is the binding's
     * thumbnail view.
     */
    class HistoryViewHolder(binding: AttachmentItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val topLeftText = binding.titleText
        val topRightText = binding.dateText
        val midLeftText = binding.subtitleText
        val bottomLeftText = binding.bodyText
        val attachmentView = binding.attachmentView
        val editIcon = binding.thumbnail

        init {
            // Set once when the holder is created, so each rebind only changes the number.
            attachmentView.numberedBadge.maxNumber = 9
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(assessmentId)
        writeString(assessedBy)
        writeLong(assessmentDate)
        writeString(summary)
        writeString(comments)
        writeInt(if (canView) 1 else 0)
        writeString(viewEndpoint)
        writeInt(attachmentCount)
        writeString(vintage)
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0
}
