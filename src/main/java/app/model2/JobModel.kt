/*
 * Holds one work-order job, built either from its constructor parameters or from a JSONObject
 * whose keys are read one by one with type-checked fallbacks. It is shown as a row in a
 * RecyclerView list through the base component's item hooks. bindView hands off to
 * bindWithPayloads, which runs the base binding and then JobViewHolder.bind, which sets the colour
 * strip, code, summary, status colour and tap behaviour. Equality, hashing and toString all cover
 * the same thirty properties. The nested sealed Type carries the endpoint of a special job kind;
 * it is parsed from two JSON keys and passed through Parcels as just that endpoint string.
 */
package app.model2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemAttachmentDetailBinding
import com.ixrozo.norvano.BaseApplicationComponent
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import workorder.WorkOrderStatus

/**
 * Every property is a var with a default, so the no-argument form used by the JSON constructor
 * yields a blank job that is then filled in. appJobVersion starts as NotCompatible(-1) and
 * confirmedExceptions as an empty set, which the JSON path never fills.
 */
@Serializable
class JobModel(
    var id: Int = 0,
    var code: String = "",
    var scheduledDate: String = "",
    var finishedDate: String = "",
    var scheduledDateAsText: String = "",
    var finishedDateAsText: String = "",
    var status: String = "",
    var statusDisplay: String? = null,
    var assignedBy: String = "",
    var assignedTo: String = "",
    var assignedToDisplay: String? = null,
    var summaryText: String = "",
    var miniSummaryText: String = "",
    var jobColour: String = "",
    var jobNumber: Int = 0,
    var jobVersion: Long = 0L,
    var workOrderId: Int? = null,
    var stepText: String = "",
    var steps: List<StepModel> = listOf(),
    var endpointURL: String = "",
    var operatorNotes: FieldModel? = null,
    var jobIdentifier: String? = null,
    var dateStarted: Long? = null,
    var viewOnly: Boolean = false,
    var allDetailsFetched: Boolean = false,
    var quameNexEndpoints: List<String>? = null,
    var appJobVersion: JobVersionState = JobVersionState.NotCompatible(-1),
    var specialJobType: Type? = null,
    var attachments: MutableList<Task> = mutableListOf(),
    var confirmedExceptions: MutableSet<String> = mutableSetOf(),
) : BaseApplicationComponent() {
    /**
     * Reads each key with opt and a safe cast, so a missing key or a value of another type falls
     * back instead of throwing. Text fields fall back to bracketed placeholders, numbers to -1 or
     * 0, and nullable fields to null. Only values org.json already holds as Int match the Int
     * fields, so a number held as Long or Double also yields the fallback.
     */
    constructor(dict: JSONObject) : this() {
        id = dict.opt("id") as? Int ?: -1
        code = dict.opt("code") as? String ?: "[code]"
        scheduledDate = dict.opt("scheduledDate") as? String ?: "[a date]"
        finishedDate = dict.opt("finishedDate") as? String ?: "[a date]"
        scheduledDateAsText = dict.opt("scheduledDateAsText") as? String ?: "[date]"
        finishedDateAsText = dict.opt("finishedDateAsText") as? String ?: "[date]"
        status = dict.opt("status") as? String ?: "[status]"
        statusDisplay = dict.opt("statusDisplay") as? String
        assignedBy = dict.opt("assignedBy") as? String ?: "[assigned by]"
        assignedTo = dict.opt("assignedTo") as? String ?: "[assigned to]"
        assignedToDisplay = dict.opt("assignedToDisplay") as? String
        summaryText = dict.opt("summaryText") as? String ?: "[summary]"
        miniSummaryText = dict.opt("miniSummaryText") as? String ?: "[minisummary]"
        jobColour = dict.opt("jobColour") as? String ?: "#cccccc"
        jobNumber = dict.opt("jobNumber") as? Int ?: -1
        // The Int check runs first and widens to Long, then a Long is tried, so both sizes are
        // kept: 7 comes back as 7L, and 5000000000 is already a Long and passes the second cast.
        // Anything else gives 0.
        jobVersion = (dict.opt("jobVersion") as? Int)?.toLong() ?: dict.opt("jobVersion") as? Long ?: 0L
        workOrderId = dict.opt("workOrderId") as? Int
        stepText = dict.opt("stepText") as? String ?: "[step text]"
        // optJSONObject returns null for entries that are not objects, so they are skipped: an
        // array of [{...}, "x", {...}] gives two StepModel items. A missing or non-array value
        // gives an empty list.
        steps = (dict.opt("steps") as? JSONArray)?.let { jsonArray ->
            (0 until jsonArray.length()).mapNotNull { index -> jsonArray.optJSONObject(index)?.let { StepModel(it) } }
        } ?: listOf()
        endpointURL = dict.opt("endpointURL") as? String ?: "[url]"
        jobIdentifier = dict.opt("jobIdentifier") as? String
        // Only a value held as Long is taken, so a number org.json parsed as Integer leaves this
        // null.
        dateStarted = dict.opt("dateStarted") as? Long
        viewOnly = dict.opt("viewOnly") as? Boolean ?: false
        allDetailsFetched = dict.opt("allDetailsFetched") as? Boolean ?: false
        // Non-string entries are dropped, but a missing key leaves the list null rather than
        // empty, unlike steps.
        quameNexEndpoints = (dict.opt("quameNexEndpoints") as? JSONArray)?.let { jsonArray -> (0 until jsonArray.length()).mapNotNull { index -> jsonArray.opt(index) as? String } }
        appJobVersion = JobVersionState.fromVersion(dict.opt("appJobVersion") as? Int)
        operatorNotes = (dict.opt("operatorNotes") as? JSONObject)?.let { FieldModel(it) }
        // Gives null when either special-job key is missing, is not a string, or names an unknown
        // type; see Type.fromJson.
        specialJobType = Type.fromJson(dict);
        // only entries that parse to an Attachment are kept
        attachments =
            (dict.opt("attachments") as? JSONArray)?.let { jsonArray ->
                (0 until jsonArray.length()).mapNotNull { index ->
                    jsonArray.optJSONObject(index)
                        ?.let { DownloadableFile.fromJson(it) as? Task }
                }
            }
                ?.toMutableList() ?: mutableListOf()
    }


    /**
     * The unchecked cast lets a nullable payload list reach the base bindView. Base binding runs
     * first, so the holder's own values are applied last.
     */
    fun bindWithPayloads(viewHolder: JobViewHolder, payloads: List<Any?>) {
        super.bindView(viewHolder, payloads as List<Any>)
        viewHolder.bind(this)
    }

    /**
     * Recomputed from the raw status string on every read, so it follows any later change to
     * status.
     */
    val statusEnum: WorkOrderStatus
        get() = WorkOrderStatus.fromText(status)

    override val type: Int get() = R.id.fastadapter_work_order_item_id

    override val layoutRes: Int get() = R.layout.item_work_order

    /**
     * Derived from id on every read, and the setter discards its value. The list identity
     * therefore always follows id, and two jobs with the same id share one identifier.
     */
    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    override fun getViewHolder(view: View): JobViewHolder {
        return JobViewHolder(ItemAttachmentDetailBinding.bind(view))
    }

    /**
     * The adapter passes a generic holder, which must be the JobViewHolder made by getViewHolder;
     * any other holder makes the cast throw ClassCastException.
     */
    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindWithPayloads(holder as JobViewHolder, payloads)
    }

    /**
     * Child views are looked up once from the binding and kept in fields, so rebinding a recycled
     * holder to another job only overwrites their values.
     */
    class JobViewHolder(binding: ItemAttachmentDetailBinding) : RecyclerView.ViewHolder(binding.root) {
        private val rowColorRect = binding.workordersListRowColorRect;
        private val codeView = binding.workordersListRowCode;
        private val statusView = binding.workordersListRowStatus;
        private val statusIconView = binding.workordersListRowStatusIcon;
        private val summaryView = binding.workordersListRowSummaryText;
        private val optionalDateView = binding.workordersListRowOptionalDate;
        private val chevronView = binding.workordersListChevron


            init {
                // these two are cleared and not bound later
                binding.nameText.text = ""
                binding.dateText.text = ""
            }

        /**
         * Used as the touch listener's result. Returning true consumes every touch on the row, so
         * a viewOnly job gets no clicks, while false lets the event reach normal click handling.
         * The view and event are not consulted.
         */
        private fun isRowTouchBlocked(job: JobModel, view: View, event: MotionEvent): Boolean {
            return job.viewOnly
        }

        /**
         * Maps the parsed status to a colour and applies it to both the label and a circle icon.
         * Any status other than the three listed, including one that fromText does not recognise,
         * stays green. A job whose status parses to InProgress gets orange text and an orange
         * circle.
         */
        private fun bindStatus(job: JobModel) {
            val green = Color.rgb(0, 173, 169)
            val orange = Color.rgb(245, 166, 35)
            val purple = Color.rgb(174, 55, 187)
            @ColorInt val red = Color.rgb(244, 63, 38)
            var statusColour = green;


            when (WorkOrderStatus.fromText(job.status)) {
                WorkOrderStatus.InProgress -> statusColour = orange
                WorkOrderStatus.NotStarted -> statusColour = red
                WorkOrderStatus.Submitted -> statusColour = purple
                else -> {}
            }

            // statusDisplay takes priority; the raw status text is shown only when statusDisplay
            // is null.
            statusView.text = job.statusDisplay ?: job.status
            statusView.setTextColor(statusColour)

            // mutate gives this row its own drawable state, so setColor here does not recolour the
            // circles of other rows loaded from the same resource. If the drawable is missing or
            // is not a GradientDrawable, the icon background is set to null.
            val statusColourDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.status_circle)?.mutate() as? GradientDrawable

            statusColourDrawable?.setColor(statusColour)
            statusIconView.background = statusColourDrawable
        }

        /**
         * Every view is set on every call, including a null background when there is no colour, so
         * a recycled holder shows nothing left over from its previous job.
         */
        fun bind(job: JobModel) {
            // job color
            rowColorRect.background = if (job.jobColour?.isNotEmpty() == true) {
                // Color.parseColor throws IllegalArgumentException for any string it cannot parse
                // as a colour.
                ColorDrawable(Color.parseColor(job.jobColour))
            } else {
                null
            }
            // The jobcode string resource is filled with the job number, not the code field; a job
            // parsed without jobNumber shows -1.
            codeView.text = ResourceUtils.getString(R.string.jobcode,job.jobNumber)
            summaryView.text = job.miniSummaryText

            bindStatus(job);
            // tap disabled if viewOnly;
            itemView.setOnTouchListener { view, e -> isRowTouchBlocked(job, view, e) }
            chevronView.visibility = if (job.viewOnly) View.GONE else View.VISIBLE
            // if you can tap it, it gets a chevron
        }
    }

    /**
     * Compares all thirty properties by value, including the lists and the set. Two separately
     * parsed copies of the same JSON are equal only if StepModel, FieldModel, Task and the version
     * state also compare by value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JobModel) return false

        return id == other.id &&
                code == other.code &&
                scheduledDate == other.scheduledDate &&
                finishedDate == other.finishedDate &&
                scheduledDateAsText == other.scheduledDateAsText &&
                finishedDateAsText == other.finishedDateAsText &&
                status == other.status &&
                statusDisplay == other.statusDisplay &&
                assignedBy == other.assignedBy &&
                assignedTo == other.assignedTo &&
                assignedToDisplay == other.assignedToDisplay &&
                summaryText == other.summaryText &&
                miniSummaryText == other.miniSummaryText &&
                jobColour == other.jobColour &&
                jobNumber == other.jobNumber &&
                jobVersion == other.jobVersion &&
                workOrderId == other.workOrderId &&
                stepText == other.stepText &&
                steps == other.steps &&
                endpointURL == other.endpointURL &&
                operatorNotes == other.operatorNotes &&
                jobIdentifier == other.jobIdentifier &&
                dateStarted == other.dateStarted &&
                viewOnly == other.viewOnly &&
                allDetailsFetched == other.allDetailsFetched &&
                quameNexEndpoints == other.quameNexEndpoints &&
                appJobVersion == other.appJobVersion &&
                specialJobType == other.specialJobType &&
                attachments == other.attachments &&
                confirmedExceptions == other.confirmedExceptions
    }

    /**
     * Folds the same properties as equals, multiplying by 31 at each step; a null nullable
     * property contributes 0. All properties are var, so changing one after the job is put in a
     * HashSet or used as a HashMap key changes its hash, and the entry can no longer be found.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + code.hashCode()
        result = 31 * result + scheduledDate.hashCode()
        result = 31 * result + finishedDate.hashCode()
        result = 31 * result + scheduledDateAsText.hashCode()
        result = 31 * result + finishedDateAsText.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + statusDisplay.hashCode()
        result = 31 * result + assignedBy.hashCode()
        result = 31 * result + assignedTo.hashCode()
        result = 31 * result + assignedToDisplay.hashCode()
        result = 31 * result + summaryText.hashCode()
        result = 31 * result + miniSummaryText.hashCode()
        result = 31 * result + jobColour.hashCode()
        result = 31 * result + jobNumber
        result = 31 * result + jobVersion.hashCode()
        result = 31 * result + workOrderId.hashCode()
        result = 31 * result + stepText.hashCode()
        result = 31 * result + steps.hashCode()
        result = 31 * result + endpointURL.hashCode()
        result = 31 * result + operatorNotes.hashCode()
        result = 31 * result + jobIdentifier.hashCode()
        result = 31 * result + dateStarted.hashCode()
        result = 31 * result + viewOnly.hashCode()
        result = 31 * result + allDetailsFetched.hashCode()
        result = 31 * result + quameNexEndpoints.hashCode()
        result = 31 * result + appJobVersion.hashCode()
        result = 31 * result + specialJobType.hashCode()
        result = 31 * result + attachments.hashCode()
        result = 31 * result + confirmedExceptions.hashCode()
        return result
    }

    override fun toString(): String {
        return "JobModel(id=$id, code=$code, scheduledDate=$scheduledDate, finishedDate=$finishedDate, scheduledDateAsText=$scheduledDateAsText, finishedDateAsText=$finishedDateAsText, status=$status, statusDisplay=$statusDisplay, assignedBy=$assignedBy, assignedTo=$assignedTo, assignedToDisplay=$assignedToDisplay, summaryText=$summaryText, miniSummaryText=$miniSummaryText, jobColour=$jobColour, jobNumber=$jobNumber, jobVersion=$jobVersion, workOrderId=$workOrderId, stepText=$stepText, steps=$steps, endpointURL=$endpointURL, operatorNotes=$operatorNotes, jobIdentifier=$jobIdentifier, dateStarted=$dateStarted, viewOnly=$viewOnly, allDetailsFetched=$allDetailsFetched, quameNexEndpoints=$quameNexEndpoints, appJobVersion=$appJobVersion, specialJobType=$specialJobType, attachments=$attachments, confirmedExceptions=$confirmedExceptions)"
    }

    /**
     * Only the endpoint string is stored, both in Parcels and in the constructor; the subclass
     * itself carries the job kind. writeToParcel and the Parcel constructor must keep the same
     * single-string layout, and a null string read back becomes empty.
     */
    @Serializable
    sealed class Type(val endpoint: String) : ParcelableItem {

        constructor(parcel: Parcel) : this(parcel.readString() ?: "")

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(endpoint)
        }

        @Serializable
        class FruitProcess : Type {
            constructor(endpoint: String) : super(endpoint)

            private constructor(parcel: Parcel) : super(parcel)

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<FruitProcess> = object : Parcelable.Creator<FruitProcess> {
                    override fun createFromParcel(source: Parcel): FruitProcess = FruitProcess(source)

                    override fun newArray(size: Int): Array<FruitProcess?> = arrayOfNulls(size)
                }
            }
        }

        @Serializable
        class FruitReceival : Type {
            constructor(endpoint: String) : super(endpoint)

            private constructor(parcel: Parcel) : super(parcel)

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<FruitReceival> = object : Parcelable.Creator<FruitReceival> {
                    override fun createFromParcel(source: Parcel): FruitReceival = FruitReceival(source)

                    override fun newArray(size: Int): Array<FruitReceival?> = arrayOfNulls(size)
                }
            }
        }

        companion object {

            /**
             * Maps the JSON type tag to a subclass, and "FruitIntake" becomes FruitReceival. Any
             * other tag, including a differently cased one, gives null.
             */
            private fun create(type: String, endpoint: String): Type? {
                return when (type) {
                    "FruitProcess" -> FruitProcess(endpoint)
                    "FruitIntake" -> FruitReceival(endpoint)
                    else -> null
                }
            }


            /**
             * Both keys must be present and hold strings. data.get throws JSONException for a
             * missing key, and the run blocks log and throw it for a non-string value; both cases
             * are caught and return null. For example, {"specialJobType": "FruitProcess",
             * "specialJobEndpoint": "x"} gives FruitProcess("x").
             */
            fun fromJson(data: JSONObject): Type? {
                return try {
                    val type: String = data.get("specialJobType") as? String ?: run {
                        Log.d("norvanoLog", "No value for " + "specialJobType");
                        throw JSONException("No value for " + "specialJobType")
                    }
                    val endpoint: String = data.get("specialJobEndpoint") as? String ?: run {
                        Log.d("norvanoLog", "No value for " + "specialJobEndpoint");
                        throw JSONException("No value for " + "specialJobEndpoint")
                    }

                    create(type, endpoint);
                } catch (e: JSONException) {
                    null
                }

            }


        }
    }
}
