/*
 * Represents one operation of a job both as a FastAdapter list row and as a Parcelable value.
 * parse builds it from JSON, requiring the two ids and two names and keeping only attachments that
 * decode to a Task. bindView copies the fields into the ViewHolder views taken from the
 * item_attachment layout. The Parcel constructor and writeToParcel share one field order, with an
 * int flag before each nullable value and the attachments written as a list.
 */
package app.job

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model2.DownloadableFile
import app.model2.Task
import app.ui.binding.ItemAttachmentBinding
import com.ixrozo.norvano.AttachmentView
import com.ixrozo.norvano.AutoSizeTextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.ixrozo.norvano.readDate
import com.ixrozo.norvano.writeDate
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.formatDateMonth
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * List item for a job operation, also parcelable
 */
class OperationItem private constructor(
    val operationId: Int,
    val processId: Int,
    val operationName: String,
    val operatorName: String,
    val completedDate: Date?,
    val completedDateText: String?,
    val summary: String?,
    val workOrderNumber: String?,
    val reversible: Boolean,
    val attachments: MutableList<Task>
) : AbstractItem<OperationItem.ViewHolder>(), ParcelableItem {

    /**
     * Calls super.bindView first, then fills each view from this item's fields; a null
     * completedDate leaves the time view with null text.
     */
    override fun bindView(
        holder: ViewHolder,
        payloads: List<Any>
    ) {
        super.bindView(holder, payloads)

        holder.operationNameView.setText(operationName)
        holder.operationTimeView.text = (completedDate?.formatDateMonth())
        holder.summaryView.text = (summary)
        holder.operatorView.text = (operatorName)

        // The attachment view is toggled on whether the list is empty, and the badge gets the real
        // count alongside a maxNumber of 9, so 12 attachments pass 12 with the limit 9.
        holder.attachmentView.setInvisibleWhen(attachments.isEmpty())
        holder.attachmentView.numberedBadge.maxNumber = 9
        holder.attachmentView.numberedBadge.number = (attachments.size)

        // The edit button is gone only when the operation is neither reversible nor has
        // attachments; either one alone keeps it.
        holder.editButton.setGoneWhen(!reversible && attachments.isEmpty())
    }

    /**
     * our specific view types
     *
     * get the viewType
     *
     * @return the viewType as an int
     */
    override val type: Int get() = R.id.job_list_vh_operation_item

    /**
     * Binds the view inflated from layoutRes to ItemAttachmentBinding and wraps it in the
     * ViewHolder.
     */
    override fun getViewHolder(v: View): ViewHolder {
        val binder = ItemAttachmentBinding.bind(v)
        return ViewHolder(binder)
    }

    /** defines the layout which will be used for this item in the list  */
    override val layoutRes: Int get() = R.layout.item_attachment

    /**
     * our ViewHolder
     */
    class ViewHolder(binding: ItemAttachmentBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The layout's views take other roles here: sizeText shows the operator, descriptionText
         * the summary, and the thumbnail image is used as editButton.
         */
        val operationNameView: AutoSizeTextView = binding.nameText
        val operationTimeView: TextView = binding.dateText
        val attachmentView: AttachmentView = binding.attachmentView
        val operatorView: AutoSizeTextView = binding.sizeText
        val summaryView: AutoSizeTextView = binding.descriptionText
        val editButton: ImageView = binding.thumbnail
    }

    companion object {
        /**
         * @param data the JSONObject with our data
         * @return the parsed OperationItem, or null if a required value is missing
         */
        fun parse(data: JSONObject): OperationItem? {
            // data[...] throws JSONException for an absent key, so each of the four required
            // fields must exist with the right type or the item becomes null.
            try {
                val operationId =
                    (data["operationId"].takeIf { it != JSONObject.NULL } as? Int
                        ?: run {
                            Log.d("norvanoLog", "No value for operationId")
                            throw JSONException("No value for operationId")
                        })
                val processId =
                    (data["processId"].takeIf { it != JSONObject.NULL } as? Int
                        ?: run {
                            Log.d("norvanoLog", "No value for processId")
                            throw JSONException("No value for processId")
                        })
                val operationName = (data["operationName"].takeIf { it != JSONObject.NULL } as? String
                    ?: run {
                        Log.d("norvanoLog", "No value for operationName")
                        throw JSONException("No value for operationName")
                    })
                val operatorName = (data["operatorName"].takeIf { it != JSONObject.NULL } as? String
                    ?: run {
                        Log.d("norvanoLog", "No value for operatorName")
                        throw JSONException("No value for operatorName")
                    })
                // A value is used as epoch milliseconds only when it parsed as a Long, so a Long
                // 86400000 gives the Date one day after the epoch; any other type or absence gives
                // null.
                val completedDate = (data.opt("completedDate").takeIf { it != JSONObject.NULL }
                        as? Long)?.let {
                    Date(
                        it
                    )
                }
                val completedDateText =
                    data.opt("completedDateText").takeIf { it != JSONObject.NULL } as? String
                val summary =
                    data.opt("summary").takeIf { it != JSONObject.NULL } as? String
                val workOrderNumber =
                    data.opt("workOrderNumber").takeIf { it != JSONObject.NULL } as? String
                // reversible falls back to false when it is missing, null or not a Boolean, so it
                // never fails the parse.
                val reversible =
                    (data.opt("reversible").takeIf { it != JSONObject.NULL } as? Boolean) ?: false
                val attachments = data.opt("attachments").takeIf  { it != JSONObject.NULL } as? JSONArray
                val attachmentList = mutableListOf<Task>()

                if (attachments != null) {
                    for(i in 0 until attachments.length()){
                        // Only fromJson results that are a Task are kept; null results, non-object
                        // entries and other types are skipped.
                        val item = attachments.optJSONObject(i)?.let { DownloadableFile.fromJson(it) }

                        if(item is Task) {
                            attachmentList.add(item)
                        }
                    }
                }

                return OperationItem(
                    operationId,
                    processId,
                    operationName,
                    operatorName,
                    completedDate,
                    completedDateText,
                    summary,
                    workOrderNumber,
                    reversible,
                    attachmentList
                )
            } catch (e: JSONException) {
                // An OperationItem that fails here is left out of the job list by Batch.parse,
                // with no error raised.
                return null
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<OperationItem> =
            object : Parcelable.Creator<OperationItem> {
                override fun createFromParcel(source: Parcel): OperationItem {
                    return OperationItem(source)
                }

                override fun newArray(size: Int): Array<OperationItem?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * The field order mirrors writeToParcel; the two names fall back to an empty string if
     * readString yields null, and each of the next four values is read only when its leading int
     * flag is non-zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        if (parcel.readInt() != 0) parcel.readDate() else null,
        if (parcel.readInt() != 0) parcel.readString() else null,
        if (parcel.readInt() != 0) parcel.readString() else null,
        if (parcel.readInt() != 0) parcel.readString() else null,
        parcel.readBoolean(),
        mutableListOf<Task>().apply {
            parcel.readList(this, Task::class.java.classLoader)
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(operationId)
        dest.writeInt(processId)
        dest.writeString(operationName)
        dest.writeString(operatorName)

        // Each nullable field is preceded by 0 for null or 1 for present, and dropping or
        // reordering one flag would shift every later read in the Parcel constructor.
        if (completedDate == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDate(completedDate)
        }
        if (completedDateText == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(completedDateText)
        }
        if (summary == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(summary)
        }
        if (workOrderNumber == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(workOrderNumber)
        }

        dest.writeBoolean(reversible)
        // A copy of the attachment list is written last, matching the list read at the end of the
        // Parcel constructor.
        dest.writeList(attachments.toList())
    }

}
