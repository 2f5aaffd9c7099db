/*
 * Holds a parcelable barrel transfer: the source vessels, the pick-list options for beverage type,
 * barrel fill type and tax class, and an optional loss reason, while notes, mode, confirmed
 * exceptions, attachments and date come from a wrapped BaseOperation. fromJson builds an instance
 * from a JSONObject, and toJson writes it back on top of the base operation's map. The destination
 * groups and the combined source model are set after construction and are not parceled, so both
 * must be assigned before toJson runs, including after unparceling.
 */
package app.barrel4

import android.os.Parcelable
import app.model2.BaseOperation
import app.model2.BaseStatus
import app.model2.FieldModel
import app.model2.Operation
import app.model2.Task
import app.model2.PickListItem
import app.operation.VesselUnitModel
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

@Parcelize
data class TransferOperation(private val taskId: Int?,
    val sourceVessels: List<VesselUnitModel>,
    val lossReason: FieldModel?,
    val beverageTypeOptions: List<PickListItem>,
    val barrelFillTypeOptions: List<PickListItem>,
    val taxClassOptions: List<PickListItem>,
    private val baseOperation: BaseOperation,
) : Parcelable, Operation {
    /**
     * Not written to the parcel, so after unparceling this stays uninitialized until it is set
     * again, and reading it earlier throws.
     */
    @IgnoredOnParcel
    lateinit var destVessels: List<BarrelFieldGroup>

    @IgnoredOnParcel
    lateinit var allSourceVesselModel: FieldModel

    /**
     * Vessels with isSelected false are left out of every common-value check below.
     */
    private fun nonEmptySourceVessels() = sourceVessels.filter { it.isSelected }

    // The batch shared by every selected source vessel, or null if they differ
    val uniformSourceType: PickListItem?
        get() {
            val validSourceBatches = nonEmptySourceVessels()
            // Gives null when no vessel is selected or when the first selected vessel has no
            // batch.
            val sourceBatch = validSourceBatches.firstOrNull()?.batch ?: return null
            var ok = true
            for (vessel in validSourceBatches) {
                // Batches are matched by id only, so two batch objects with equal ids count as the
                // same.
                if (vessel.batch!!.id != sourceBatch.id) {
                    ok = false
                    break
                }
            }
            // Returns the first selected vessel's own batch object rather than a copy.
            return if (ok) sourceBatch else null
        }

    val commonPrimaryId: Int?
        get() {
            val nonEmptySourceVessels = nonEmptySourceVessels()
            // With no selected vessels this stays null and the loop does nothing. For example,
            // beverage type ids 3 and 3 give 3, while 3 and 5 give null.
            val commonPrimaryId = nonEmptySourceVessels.firstOrNull()?.beverageType?.id
            for (v in nonEmptySourceVessels) {
                if (v.beverageType!!.id != commonPrimaryId) return null
            }
            return commonPrimaryId
        }

    val commonSecondaryId: Int?
        get() {
            val nonEmptySourceVessels = nonEmptySourceVessels()
            // Tax class is read with a safe call, so selected vessels that all lack a tax class
            // give null, and so does a mix of present and missing ones.
            val commonSecondaryId = nonEmptySourceVessels.firstOrNull()?.taxClass?.id
            for (v in nonEmptySourceVessels) {
                if (v.taxClass?.id != commonSecondaryId) return null
            }
            return commonSecondaryId
        }

    fun toJson(): MutableMap<String, Any?> {
        // Starts from the base operation's map, then adds or replaces the keys below.
        val json = baseOperation.toJson()
        // Source vessels are written from allSourceVesselModel, not from the sourceVessels list.
        json["sourceVessels"] = allSourceVesselModel.toMap()?.let { JSONObject(it) }
        json["destVessels"] = destVessels
            .map { JSONObject(it.toJson()) }
            .fold(JSONArray()) { acc, element -> acc.put(element) }
        // A null loss reason is stored under its key as a null value.
        json["lossReason"] = lossReason?.toMap()?.let { JSONObject(it) }
        return json
    }

    /**
     * These overrides read from baseOperation and operationDate writes to it, so changes show in
     * both.
     */
    override val notes: FieldModel
        get() = baseOperation.notes

    override val operationMode: BaseStatus
        get() = baseOperation.operationMode

    override val confirmedExceptions: MutableSet<String>
        get() = baseOperation.confirmedExceptions

    override val attachments: List<Task>
        get() = baseOperation.attachments

    override var operationDate: Date?
        get() = baseOperation.operationDate
        set(value) {
            baseOperation.operationDate = value
        }

    companion object {
        fun fromJson(jsonObject: JSONObject?): TransferOperation? {
            if (jsonObject == null) {
                return null
            }

            // Base fields are parsed from the same object, and if that fails no transfer is built.
            val baseOperation = BaseOperation.fromJson(jsonObject) ?: return null
            return try {
                // A taskId that is not an Int, such as a Long, becomes null.
                TransferOperation(
                    taskId = jsonObject.opt("taskId") as? Int,

                    sourceVessels = jsonObject.opt("sourceVessels")?.let{it as? JSONArray}
                        ?.let{ sourceVessels ->
                            val result = mutableListOf<VesselUnitModel>()
                            // Entries that are not objects, or that VesselUnitModel.fromJson
                            // rejects, are skipped. A missing key or a non-array value gives an
                            // empty list.
                            for (i in 0 until sourceVessels.length()) {
                                val sourceObject = sourceVessels.optJSONObject(i)
                                val unit = sourceObject?.let { VesselUnitModel.fromJson(it) }
                                if (unit != null)
                                    result.add(unit)
                            }
                            result
                        } ?: mutableListOf(),

                    lossReason = jsonObject.opt("lossReason")?.let{ it as? JSONObject } ?.let { FieldModel(it) },

                    beverageTypeOptions = jsonObject.opt("beverageTypeOptions")?.let { it as? JSONArray }
                        ?.let {options ->
                            val result = mutableListOf<PickListItem>()
                            // Non-object entries are dropped, so the list can be shorter than the
                            // JSON array.
                            for (i in 0 until options.length()) {
                                val option = options.optJSONObject(i)
                                option?.let { result.add(PickListItem(it)) }
                            }
                            result
                        } ?: mutableListOf(),

                    barrelFillTypeOptions = jsonObject.opt("barrelFillTypeOptions")?.let{it as? JSONArray }
                        ?.let {options ->
                            val result = mutableListOf<PickListItem>()
                            for (i in 0 until options.length()) {
                                val option = options.optJSONObject(i)
                                option?.let { result.add(PickListItem(it)) }
                            }
                            result
                        } ?: mutableListOf(),

                    taxClassOptions = jsonObject.opt("taxClassOptions")?.let{it as? JSONArray }
                        ?.let {options ->
                            val result = mutableListOf<PickListItem>()
                            for (i in 0 until options.length()) {
                                val option = options.optJSONObject(i)
                                option?.let { result.add(PickListItem(it)) }
                            }
                            result
                        } ?: mutableListOf(),

                    baseOperation = baseOperation
                )
            } catch (e: Exception) {
                // Any exception thrown while building the operation gives null instead of
                // propagating.
                return null
            }

        }
    }
}
