/*
 * LabAnalysisTicket models a lab analysis request for a product. It is built either from server
 * JSON by toLabAnalysisTicket or from a Parcel by CREATOR. Members of Operation are forwarded to
 * the wrapped BaseOperation. writeToParcel and createFromParcel must read and write the same
 * fields in the same order. toMap builds the submission payload, and buildDetails builds read-only
 * display rows. submitType is the only mutable field, and it takes part in equals and hashCode, so
 * changing it changes the ticket's identity in hashed collections.
 */
package bridenia

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.BaseOperation
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.Operation
import app.model2.ProductMetric2
import app.model2.SummaryDetails
import com.ixrozo.norvano.formatDateRelaxed
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import java.util.Date
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.ixrozo.norvano.getLocalizedString

@Serializable
class LabAnalysisTicket(
    val requestId: String,
    val taskId: Int,
    val productId: Int,
    val processId: Int?,
    val vessel: SummaryDetails?,
    val batch: SummaryDetails?,
    val template: SummaryDetails?,
    val productMetricDataList: List<ProductMetric2>,
    private val baseOperation: BaseOperation,
    val canEdit: Boolean,
    var submitType: SubmitStatus = SubmitStatus.Draft,
    val status: TicketStatus
): Operation by baseOperation, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LabAnalysisTicket> = object : Parcelable.Creator<LabAnalysisTicket> {
            // Reads fields in exactly the order writeToParcel writes them. Each nullable value is
            // preceded by an int flag, where 0 means absent and any other value means present, so
            // a missing flag read would shift every later field.
            override fun createFromParcel(parcel: Parcel): LabAnalysisTicket {
                val requestId = parcel.readString()!!
                val taskId = parcel.readInt()
                val productId = parcel.readInt()
                // The flag is read first and the value only when the flag is nonzero. For example,
                // the parcel ints 1 and 42 give processId 42, and a single 0 gives null without
                // consuming another int.
                val processId = if (parcel.readInt() == 0) null else parcel.readInt()
                val vessel = if (parcel.readInt() == 0) null else SummaryDetails.CREATOR.createFromParcel(
                    parcel
                )
                val batch = if (parcel.readInt() == 0) null else SummaryDetails.CREATOR.createFromParcel(
                    parcel
                )
                val template =
                    if (parcel.readInt() == 0) null else SummaryDetails.CREATOR.createFromParcel(parcel)
                // The list is stored as a count followed by that many ProductMetric2 records. A
                // count of 0 yields an empty list.
                val metricCount = parcel.readInt()
                val productMetricDataList = mutableListOf<ProductMetric2>().also {
                    for (i in 0 until metricCount) {
                        it.add(parcelableCreator<ProductMetric2>().createFromParcel(parcel))
                    }
                }
                // The trailing fields follow the list in write order: BaseOperation, canEdit as an
                // int, submitType as its enum name, then status.
                return LabAnalysisTicket(
                    requestId,
                    taskId,
                    productId,
                    processId,
                    vessel,
                    batch,
                    template,
                    productMetricDataList,
                    BaseOperation.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0,
                    SubmitStatus.valueOf(parcel.readString()!!),
                    status = TicketStatus.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<LabAnalysisTicket?> = arrayOfNulls(size)
        }

        /**
         * Returns null for a null receiver, for a BaseOperation that fromJson rejects, for a
         * missing or unparsable status, and for a missing or wrongly typed requestId, taskId or
         * productId. The optional fields fall back to null, false or an empty list.
         */
        fun JSONObject?.toLabAnalysisTicket(): LabAnalysisTicket? {
            this ?: return null
            val baseOperation =
                BaseOperation.fromJson(this) ?: return null

            // A value that is not an Int, such as a string, becomes null through the safe cast,
            // which also makes the ticket's metrics editable when canEdit is true.
            val processId: Int? = "processId".let { this.opt(it) as? Int? }
            // A missing or non-Boolean canEdit is treated as false.
            val canEdit: Boolean = "canEdit".let { this.opt(it) as? Boolean  } ?: false
            // A missing or non-array value gives an empty list. Entries that are not objects, or
            // that ProductMetric2.fromJson returns null for, are dropped rather than failing the
            // ticket.
            val productMetricDataList: List<ProductMetric2> =
                "productMetricDataList".let { key: String ->
                    (this.opt(key) as? JSONArray?)?.let { array ->
                        (0 until array.length())
                            .mapNotNull {
                                array.optJSONObject(it)?.let { ProductMetric2.fromJson(it) }
                            }.toList()
                    }
                } ?: emptyList()

            // Copies the operation date into the notes field's dateValue. This runs before the
            // status check, so the BaseOperation is changed even when the method later returns
            // null.
            baseOperation.notes.dateValue = baseOperation.operationDate
            // Metrics are only editable on an editable ticket that has no process yet
            productMetricDataList.forEach {
                // For example, with canEdit true and processId 7, every metric gets canEdit false.
                // With canEdit true and processId null, every metric gets canEdit true.
                it.canEdit = canEdit && processId == null
            }
            // status is required, and a missing or non-object value aborts parsing with null.
            val ticketStatusJson: JSONObject =
                "status".let { this.opt(it) as? JSONObject } ?: return null

            val status = TicketStatus.fromJSON(ticketStatusJson) ?: return null

            // When the key is absent or not an object, SummaryDetails.fromJson receives null.
            val vessel = "vessel".let {
                val json = (this.opt(it) as? JSONObject?)
                SummaryDetails.fromJson(json)
            }

            val batch = "batch".let {
                val json = (this.opt(it) as? JSONObject?)
                SummaryDetails.fromJson(json)
            }

            val template = "template".let {
                val json = (this.opt(it) as? JSONObject?)
                SummaryDetails.fromJson(json)
            }

            // get throws JSONException for an absent key. An explicit JSON null is mapped to null
            // so that the cast fails and the explicit throw runs. The catch turns any of these
            // into a null result. For example, "taskId": "12" is a string, fails the Int cast, and
            // makes the whole ticket null.
            return try {
                val requestId = this.get("requestId").let { if (it == JSONObject.NULL) null else it } as? String
                    ?: run {
                        Log.d("norvanoLog", "No value for requestId")
                        throw JSONException("No value for requestId")
                    }
                val taskId = this.get("taskId").let { if (it == JSONObject.NULL) null else it } as? Int
                    ?: run {
                        Log.d("norvanoLog", "No value for taskId")
                        throw JSONException("No value for taskId")
                    }
                val productId = this.get("productId").let { if (it == JSONObject.NULL) null else it } as? Int
                    ?: run {
                        Log.d("norvanoLog", "No value for productId")
                        throw JSONException("No value for productId")
                    }
                // submitType is not passed, so a parsed ticket always starts as
                // SubmitStatus.Draft.
                LabAnalysisTicket(
                    requestId,
                    taskId,
                    productId,
                    processId,
                    vessel,
                    batch,
                    template,
                    productMetricDataList,
                    baseOperation,
                    canEdit,
                    status = status
                )
            } catch (e: Exception) { null }
        }
    }

    /**
     * all() is true on an empty collection, so a ticket with no metrics passes this check.
     */
    fun allMetricsHaveValues(): Boolean {
        return productMetricDataList.all { !it.result.isNullOrEmpty() }
    }

    /**
     * With no metrics, both this check and allMetricsHaveValues return true, so callers cannot use
     * them together to detect an empty list.
     */
    fun noMetricHasValue(): Boolean {
        return productMetricDataList.all { it.result.isNullOrEmpty() }
    }

    /**
     * Compares every constructor field, including the mutable submitType and the private
     * baseOperation.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LabAnalysisTicket) return false

        if (requestId != other.requestId) return false
        if (taskId != other.taskId) return false
        if (productId != other.productId) return false
        if (processId != other.processId) return false
        if (vessel != other.vessel) return false
        if (batch != other.batch) return false
        if (template != other.template) return false
        if (productMetricDataList != other.productMetricDataList) return false
        if (baseOperation != other.baseOperation) return false
        if (canEdit != other.canEdit) return false
        if (submitType != other.submitType) return false
        if (status != other.status) return false

        return true
    }

    /**
     * Combines the same fields as equals with a multiplier of 31, using 0 for null optional
     * fields, so equal tickets hash equally.
     */
    override fun hashCode(): Int {
        var result = requestId.hashCode()
        result = 31 * result + taskId
        result = 31 * result + productId
        result = 31 * result + (processId?.hashCode() ?: 0)
        result = 31 * result + (vessel?.hashCode() ?: 0)
        result = 31 * result + (batch?.hashCode() ?: 0)
        result = 31 * result + (template?.hashCode() ?: 0)
        result = 31 * result + productMetricDataList.hashCode()
        result = 31 * result + baseOperation.hashCode()
        result = 31 * result + canEdit.hashCode()
        result = 31 * result + submitType.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String {
        return "LabAnalysisTicket(requestId=$requestId, taskId=$taskId, productId=$productId, processId=$processId" +
            ", vessel=$vessel, batch=$batch, template=$template, productMetricDataList=$productMetricDataList" +
            ", baseOperation=$baseOperation, canEdit=$canEdit, submitType=$submitType, status=$status)"
    }

    /**
     * Starts from the map returned by baseOperation.toJson and then sets the ticket keys on it, so
     * these values replace any same-named entries from the operation. processId is written even
     * when it is null. The metrics are serialized from each metric's value map.
     */
    fun toMap(): MutableMap<String, Any?> {
        val map = baseOperation.toJson()
        map["taskId"] = taskId
        map["processId"] = processId
        map["requestId"] = requestId
        map["requestState"] = submitType.apiValue
        map["metrics"] = JSONArray(productMetricDataList.map { JSONObject(it.toValueMap()) })
        return map
    }

    /**
     * Rows are added in a fixed order: vessel, batch, template, date, then status. Only status is
     * unconditional, and each optional row appears only when its value is present.
     */
    fun buildDetails(): List<FieldModel> {
        val reason = ResourceUtils.getString(R.string.reason)
        return buildList {
            if (vessel != null) {
                add(
                    FieldModel(FieldType.Details, getLocalizedString(R.string.vessel)).also {
                        it.stringValue = vessel.name
                    }
                )
            }
            if (batch != null) {
                add(
                    FieldModel(FieldType.Details, getLocalizedString(R.string.batch)).also {
                        it.stringValue = batch.name
                    }
                )
            }
            if (template != null) {
                add(
                    FieldModel(FieldType.Details, getLocalizedString(R.string.labTest)).also {
                        it.stringValue = template.name
                    }
                )
            }
            // The date row appears when a process exists or the ticket is read-only. For example,
            // with canEdit true and processId null it is skipped.
            if (processId != null || !canEdit) {
                add(
                    FieldModel(FieldType.Details, getLocalizedString(R.string.date)).also {
                        // When operationDate is null, the current time is formatted instead.
                        it.stringValue = operationDate?.let { it.formatDateRelaxed() }
                            ?: Date().formatDateRelaxed()
                    }
                )
            }
            add(
                FieldModel(FieldType.Details, getLocalizedString(R.string.status)).also {
                    it.stringValue = status.name
                }
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the contract that createFromParcel depends on, so any added field
     * must be inserted at the same position in both methods.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(requestId)
        out.writeInt(taskId)
        out.writeInt(productId)
        // Writes a 0 flag for null, or a 1 flag followed by the value. The same pattern is used
        // for vessel, batch and template.
        if (processId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(processId)
        }
        if (vessel == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            vessel.writeToParcel(out, flags)
        }
        if (batch == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            batch.writeToParcel(out, flags)
        }
        if (template == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            template.writeToParcel(out, flags)
        }

        // The size is written first so that the reader knows how many ProductMetric2 records to
        // consume.
        out.writeInt(productMetricDataList.size)
        productMetricDataList.forEach {
            it.writeToParcel(out, flags)
        }
        baseOperation.writeToParcel(out, flags)
        out.writeInt(if (canEdit) 1 else 0)
        // The enum name is read back with valueOf, so the stored string must match an existing
        // SubmitStatus constant or restoration throws.
        out.writeString(submitType.name)
        status.writeToParcel(out, flags)
    }
}
