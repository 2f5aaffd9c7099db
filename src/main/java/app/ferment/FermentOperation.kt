/*
 * Models one fermentation operation: a BaseOperation plus a product id, activity details, product
 * metrics and several optional FieldModel entries. Data comes in from JSON through fromJson, moves
 * between Android components through the hand-written Parcel code, and goes back out through
 * toMap, which builds on the base operation's own map. writeToParcel and createFromParcel must
 * handle the fields in exactly the same order, because a Parcel carries no field names.
 */
package app.ferment

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.BaseOperation
import app.model2.FieldModel
import app.model2.LastActivityModel
import app.model2.Operation
import app.model2.ProductFieldPair
import app.model2.ProductMetric2
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * SerialName fixes the type name kotlinx.serialization records for this class, so it stays the
 * same even if the Kotlin class is renamed or moved.
 */
@Serializable
@SerialName("com.ixrozo.norvano.dataModels.ferment.FermentOperation")
data class FermentOperation(val productId: Int,
                       val activityDetails: List<ProductFieldPair>,
                       val labAnalysis: FieldModel?,
                       val productMetricDataList: List<ProductMetric2>,
                       val fermentStopped: FieldModel?,
                       val capManagement: FieldModel?,
                       val lastActivity: LastActivityModel?,
                       val productTreatment: FieldModel?,
                       val duration: FieldModel?,
                       val baseOperation: BaseOperation
): Operation by baseOperation, Parcelable {
    /**
     * Each list is written as its element count followed by its elements, so a list of three
     * details becomes the int 3 and then three entries; createFromParcel reads that count to know
     * how many entries to take.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(productId)
        out.writeInt(activityDetails.size)
        for (detail in activityDetails) {
            detail.writeToParcel(out, flags)
        }
        // writeParcelable stores the concrete class name before the data and can also encode null,
        // so these FieldModel fields need no separate presence marker.
        out.writeParcelable(labAnalysis, flags)
        out.writeInt(productMetricDataList.size)
        for (metric in productMetricDataList) {
            metric.writeToParcel(out, flags)
        }
        out.writeParcelable(fermentStopped, flags)
        out.writeParcelable(capManagement, flags)
        // lastActivity is written with its own writeToParcel, which cannot encode null, so a 0 or
        // 1 marker comes first and is checked when reading.
        if (lastActivity == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            lastActivity.writeToParcel(out, flags)
        }
        out.writeParcelable(productTreatment, flags)
        out.writeParcelable(duration, flags)
        // The base operation goes last, so createFromParcel must also read it last.
        baseOperation.writeToParcel(out, flags)
    }
    /**
     * These getters return the properties as they are, without copying.
     */
    fun getCap(): FieldModel? {
        return capManagement
    }
    fun getProductMetrics(): List<ProductMetric2> {
        return productMetricDataList
    }
    fun getTreatment(): FieldModel? {
        return productTreatment
    }
    fun getDetails(): List<ProductFieldPair> {
        return activityDetails
    }
    fun getLastActivityModel(): LastActivityModel? {
        return lastActivity
    }
    fun getStopped(): FieldModel? {
        return fermentStopped
    }
    fun getLab(): FieldModel? {
        return labAnalysis
    }
    fun getDurationField(): FieldModel? {
        return duration
    }
    /**
     * Starts from the base operation's JSON map and adds this operation's keys, so a key that
     * matches a base key overwrites the base value.
     */
    fun toMap(): MutableMap<String, Any?> {
        val mutableMap = baseOperation.toJson()

        mutableMap["productId"] = productId
        // The flag is true only when stringValue is exactly "true"; a null field or any other
        // text, such as "false" or "", gives false.
        mutableMap["labAnalysis"] = labAnalysis?.stringValue == "true"
        // Each metric's value map becomes one JSONObject in the array, so an empty metric list
        // gives an empty array rather than null.
        mutableMap["metrics"] = JSONArray().also { array ->
            productMetricDataList.map { it -> it.toValueMap() }.map { map -> JSONObject(map) }.forEach { array.put(it) }
        }
        mutableMap["fermentStopped"] = fermentStopped?.stringValue == "true"
        mutableMap["capManagement"] = capManagement?.stringValue == "true"
        // A null field still adds its key, with a null value.
        mutableMap["productTreatment"] = productTreatment?.toMap()?.let{o -> JSONObject(o)}
        mutableMap["duration"] = duration?.toMap()?.let{o -> JSONObject(o)}
        return mutableMap
    }

    /**
     * 0 means the parcel contains no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField makes CREATOR a static Java field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<FermentOperation> {
            override fun createFromParcel(parcel: Parcel): FermentOperation {
                val productId = parcel.readInt()
                val activityDetailsSize = parcel.readInt()
                val activityDetails = mutableListOf<ProductFieldPair>()
                for (i in 0..<activityDetailsSize) {
                    activityDetails.add(ProductFieldPair.CREATOR.createFromParcel(parcel))
                }
                // The class loader lets the Parcel load the FieldModel class named in the data.
                val labAnalysis = parcel.readParcelable<FieldModel>(FermentOperation::class.java.classLoader)
                val productMetricsSize = parcel.readInt()
                val productMetrics = mutableListOf<ProductMetric2>()
                for (i in 0..<productMetricsSize) {
                    // parcelableCreator looks up the creator that kotlinx.parcelize generates for
                    // ProductMetric2.
                    productMetrics.add(parcelableCreator<ProductMetric2>().createFromParcel(parcel))
                }
                val fermentStopped = parcel.readParcelable<FieldModel>(FermentOperation::class.java.classLoader)
                val capManagement = parcel.readParcelable<FieldModel>(FermentOperation::class.java.classLoader)
                val hasLastActivity = parcel.readInt()
                // Any nonzero marker counts as present, but writeToParcel only ever writes 1.
                val lastActivity = if (hasLastActivity == 0) null else parcelableCreator<LastActivityModel>().createFromParcel(parcel)
                val productTreatment = parcel.readParcelable<FieldModel>(FermentOperation::class.java.classLoader)
                val duration = parcel.readParcelable<FieldModel>(FermentOperation::class.java.classLoader)
                val baseOperation = BaseOperation.CREATOR.createFromParcel(parcel)
                return FermentOperation(
                    productId,
                    activityDetails,
                    labAnalysis,
                    productMetrics,
                    fermentStopped,
                    capManagement,
                    lastActivity,
                    productTreatment,
                    duration,
                    baseOperation
                )
            }

            // Creates an array of nulls that the Parcel framework fills in later.
            override fun newArray(size: Int): Array<FermentOperation?> {
                return arrayOfNulls(size)
            }
        }

        // Returns null when the JSON is missing, lacks a base operation or cannot be parsed.
        fun fromJson(json: JSONObject?) : FermentOperation? {
            json ?: return null
            val baseOperation = BaseOperation.fromJson(json)
            baseOperation ?: return null
            try {
                // json.get throws when the key is missing, and the catch below turns that into
                // null; as? Int rejects values that are not Int, so {"productId": "7"} also ends
                // in null.
                val productId = json.get("productId").takeIf { it != JSONObject.NULL } as? Int
                if (productId == null) {
                    val errorMessage = "No value for " + "productId"
                    Log.d("appLog", errorMessage)
                    throw JSONException(errorMessage)
                }
                val activityDetails = mutableListOf<ProductFieldPair>()
                // A missing key, JSON null or a non-array value all leave the list empty instead
                // of failing.
                val activityArray = json.opt("activityDetails")?.takeIf { it != JSONObject.NULL } as? JSONArray
                if (activityArray != null) {
                    for (i in 0 until activityArray.length()) {
                        val activityObject = activityArray.optJSONObject(i)
                        if (activityObject != null) {
                            // Entries that are not objects, or that ProductFieldPair.fromJson
                            // cannot parse, are skipped; the rest keep their order.
                            activityDetails.add(ProductFieldPair.fromJson(activityObject) ?: continue)
                        }
                    }
                }
                val labAnalysisRaw = json.opt("labAnalysis")?.takeIf { it != JSONObject.NULL } as? JSONObject
                val labAnalysis = when (labAnalysisRaw != null) {
                    // An empty value is stored as "false", so toMap and the UI get an explicit
                    // flag; the fixed name and group label replace whatever came from the JSON.
                    true -> FieldModel(labAnalysisRaw).apply {
                        if (stringValue.isEmpty()) stringValue = "false"
                        fieldUniqueName = "Lab analysis"
                        groupKeyRawText = "Metrics"
                    }
                    else -> null
                }
                val metrics = mutableListOf<ProductMetric2>()
                val metricsArray = json.opt("productMetricDataList")?.takeIf { it != JSONObject.NULL } as? JSONArray
                if (metricsArray != null) {
                    for (i in 0 until metricsArray.length()) {
                        val productMetricObject = metricsArray.optJSONObject(i)
                        if (productMetricObject != null) {
                            metrics.add(ProductMetric2.fromJson(productMetricObject) ?: continue)
                        }
                    }
                }
                val fermentStopped = json.opt("fermentStopped")?.takeIf { it != JSONObject.NULL } as? JSONObject
                val stoppedModel = when (fermentStopped != null) {
                    // Here stringValue is kept exactly as parsed, even when empty.
                    true -> FieldModel(fermentStopped).apply {
                        fieldUniqueName = "Has fermentation stopped?"
                        groupKeyRawText = "Metrics"
                    }
                    else -> null
                }
                val capObject = json.opt("capManagement")?.takeIf { it != JSONObject.NULL } as? JSONObject
                val capModel = when (capObject != null) {
                    true -> FieldModel(capObject).apply {
                        if (stringValue.isEmpty()) stringValue = "false"
                        fieldUniqueName = "Cap Management"
                        // The group label is set to the field's own name, "Cap Management".
                        groupKeyRawText = fieldUniqueName
                    }
                    else -> null
                }
                // A lastActivity that is not an object gives null, and so does a null result from
                // LastActivityModel.fromJson.
                val lastActivity = json.opt("lastActivity")?.takeIf { it != JSONObject.NULL }.let { it as? JSONObject }?.let { LastActivityModel.fromJson(it) }
                val productTreatment = json.opt("productTreatment")?.takeIf { it != JSONObject.NULL } as? JSONObject
                val treatmentModel = when (productTreatment != null) {
                    // Only the display name is set; unlike the metric fields, no group label is
                    // assigned.
                    true -> FieldModel(productTreatment).apply {
                        fieldUniqueName = "Activity"
                    }
                    else -> null
                }
                val duration = json.opt("duration")?.takeIf { it != JSONObject.NULL } as? JSONObject
                val durationModel = when (duration != null) {
                    // Like the treatment field, only the display name is set.
                    true -> FieldModel(duration).apply {
                        fieldUniqueName = "Duration"
                    }
                    else -> null
                }
                // toList copies the working lists into read-only lists before they are stored.
                return FermentOperation(
                    productId,
                    activityDetails.toList(),
                    labAnalysis,
                    metrics.toList(),
                    stoppedModel,
                    capModel,
                    lastActivity,
                    treatmentModel,
                    durationModel,
                    baseOperation
                )
            } catch (e: Exception) {
                // This also catches exceptions from FieldModel constructors and nested fromJson
                // calls, so a single bad field throws away the whole operation.
                return null
            }
        }
    }
}
