/*
 * Holds one work order, built either from its declared defaults or from a JSONObject, and shows it
 * as one row of a RecyclerView list. The JSON constructor fills every property through tolerant
 * casts. getViewHolder wraps the inflated layoutRes view, and bindView hands the model to the
 * nested ViewHolder, whose bind writes text and colours into the cached views. The list identifier
 * is taken from id.
 */
package workorder

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.BaseApplicationComponent
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import app.ui.binding.ItemAttachmentDetailBinding
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.model2.AssignedStatus
import app.model2.JobModel
import org.json.JSONArray
import org.json.JSONObject
import app.ui.Serializers
import java.util.Date

/**
 * The SerialName fixes the serial type name independent of this class's package, and both dates go
 * through Serializers.DateSerializer. These defaults differ from the JSON fallbacks: canAssign is
 * true here but false when absent from JSON, and winery is "A winery" here but empty from JSON.
 */
@Serializable
@SerialName("com.ixrozo.norvano.domain.workOrder.model.WorkOrderModel")
data class WorkOrderModel(
    var id: Int = 0,

    var code: String = "",

    var jobCount: Int = 0,

    var jobCountText: String = "",

    var status: String = "",

    var statusDisplay: String? = null,

    var assignedTo: String = "",

    var assignedToDisplay: String? = null,

    var assignedBy: String = "",

    @Serializable(with = Serializers.DateSerializer::class)
    var assignedDate: Date? = null,

    @Serializable(with = Serializers.DateSerializer::class)
    var scheduledDate: Date? = null,

    var assignedDateAsText: String = "",

    var scheduledDateAsText: String = "",

    var canAssign: Boolean = true,

    var summary: String = "",

    var colourCode: String = "#cccccc",

    var categoryName: String?  = null,

    var indicators: List<String> = listOf(),

    var bond: String?  = null,

    var winery: String = "A winery",

    var jobs: List<JobModel> = listOf(),

    var endPointUrl: String = "",

    var canReassign: Boolean = false,

    var generalInstructions: String? = null
) : BaseApplicationComponent() {

    /**
     * Each key is read with opt and a safe cast, so a missing key or a value of another type never
     * throws but falls back: no "id" gives -1, and a code stored as a number gives "[code]". The
     * keys endpointURL and worksheetNotes feed endPointUrl and generalInstructions.
     */
    constructor(dict: JSONObject) : this() {

        this.id = dict.opt("id") as? Int ?: -1
        this.code = dict.opt("code") as? String ?: "[code]"
        this.jobCount = dict.opt("jobCount") as? Int ?: -1
        this.jobCountText = dict.opt("jobCountText") as? String ?: "[jobcount]"
        this.status = dict.opt("status") as? String ?: "[status]"
        this.statusDisplay = dict.opt("statusDisplay") as? String
        this.assignedTo = (dict.opt("assignedTo") as? String ?: "[assigned to]")
        this.assignedToDisplay = (dict.opt("assignedToDisplay") as? String)
        this.assignedBy = dict.opt("assignedBy") as? String ?: "[assigned by]"
        // Only a Long above zero becomes a Date; 0, a negative value, a missing key or a value of
        // another number type leaves the date null.
        this.assignedDate = (dict.opt("assignedDate")as? Long ?: 0L).let { value -> if (value > 0L) Date(value) else null }
        this.scheduledDate = (dict.opt("scheduledDate")as? Long ?: 0L).let { value -> if (value > 0L) Date(value) else null }
        this.assignedDateAsText = dict.opt("assignedDateAsText") as? String ?: ""
        this.scheduledDateAsText = dict.opt("scheduledDateAsText") as? String ?: ""
        this.canAssign = dict.opt("canAssign") as? Boolean ?: false
        this.summary = dict.opt("summary") as? String ?: ""
        this.colourCode = dict.opt("colourCode") as? String ?: "#cccccc"
        // Non-string entries are dropped, so ["a", 3, "b"] becomes ["a", "b"]; a missing or
        // non-array value gives an empty list.
        this.indicators =  (dict.opt("indicators") as? JSONArray)?.let { json -> (0 until json.length()).map { json.opt(it) as? String }.filterNotNull() } ?: listOf()
        this.bond = dict.opt("bond") as? String
        this.categoryName = dict.opt("categoryName") as? String
        this.winery = dict.opt("winery") as? String ?: ""
        // Unlike the other fields, getJSONObject throws JSONException if any element is not an
        // object, so one bad job fails the whole constructor.
        this.jobs =  (dict.opt("jobs") as? JSONArray)?.let { json -> (0 until json.length()).map { JobModel(json.getJSONObject(it)) } } ?: listOf()
        this.endPointUrl = dict.opt("endpointURL") as? String ?: "[url]"
        this.canReassign = dict.opt("canReassign") as? Boolean ?: false
        this.generalInstructions = dict.opt("worksheetNotes") as? String
    }

    // Item view type is an R.id resource value
    override val type get() = 2131296339

    /**
     * The cast assumes the holder came from getViewHolder; any other holder type throws
     * ClassCastException.
     */
    override fun bindView(viewHolder: RecyclerView.ViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)
        (viewHolder as ViewHolder).bind(this)
    }

    override val layoutRes: Int
        get() = R.layout.item_attachment_detail

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(ItemAttachmentDetailBinding.bind(v))
    }

    /**
     * The setter discards writes, so identifier always equals id, which is -1 for a JSON order
     * with no id.
     */
    override var identifier: Long
        get() = id.toLong()
        set(value) {}



    /**
     * Looks up the row's views once per holder, so each bind only sets content and colours.
     */
    class ViewHolder(binding: ItemAttachmentDetailBinding) : RecyclerView.ViewHolder(binding.root) {

        private val colourRect = binding.workordersListRowColorRect
        private val codeView = binding.workordersListRowCode
        private val assignedToView = binding.workordersListRowAssignedto
        private val statusView = binding.workordersListRowStatus
        private val statusIconView = binding.workordersListRowStatusIcon
        private val summaryView = binding.workordersListRowSummaryText
        private val jobCountView = binding.workordersListRowJobCount

        /**
         * Starts from a fixed default and replaces it with a resource colour only for AssignedToMe
         * and Unassigned; the raw assignedTo value, not the display text, decides which case
         * applies.
         */
        private fun applyAssignedColor(assignedTo: String) {
            var color = Color.rgb(244, 63, 38)
            when (AssignedStatus.fromLabel(assignedTo)) {
                AssignedStatus.AssignedToMe -> color = ContextCompat.getColor(itemView.context, R.color.colorHighlight)
                AssignedStatus.Unassigned -> color = ContextCompat.getColor(itemView.context, R.color.colorWarn)
                else -> {}
            }
            assignedToView.setTextColor(color)
        }

        private fun bindStatus(workOrder: WorkOrderModel) {
            // Any status text not among the three listed cases keeps this default colour.
            var color = Color.rgb(0, 173, 169)
            when(WorkOrderStatus.fromText(workOrder.status)) {
            WorkOrderStatus.InProgress -> color = Color.rgb(245, 166, 35)
            WorkOrderStatus.Submitted -> color = Color.rgb(174, 55, 187)
            WorkOrderStatus.NotStarted -> color = Color.rgb(244, 63, 38)
            else -> {}
            }
            statusView.text = workOrder.statusDisplay  ?: workOrder.status
            statusView.setTextColor(color)
            // mutate() gives this row its own drawable state, so setColor does not tint other
            // views sharing accent_dot; if the drawable is not a GradientDrawable the cast yields
            // null and the icon background is cleared.
            val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.accent_dot)?.mutate() as? GradientDrawable
            drawable?.setColor(color)
            statusIconView.background = drawable
        }

        fun bind(workOrder: WorkOrderModel) {
            // Color.parseColor throws IllegalArgumentException for a malformed colourCode, so the
            // model must hold a form such as "#cccccc".
            colourRect.background = ColorDrawable(Color.parseColor(workOrder.colourCode))
            codeView.text  =  ResourceUtils.getString(R.string.item_title, workOrder.code)
            assignedToView.text = workOrder.assignedToDisplay ?: workOrder.assignedTo
            statusView.text = workOrder.statusDisplay ?: workOrder.status
            summaryView.text = workOrder.summary
            jobCountView.text = workOrder.jobCountText

            // These run after the texts are set; bindStatus writes the status text again along
            // with its colour and icon.
            applyAssignedColor(workOrder.assignedTo)
            bindStatus(workOrder)
        }
    }
}
