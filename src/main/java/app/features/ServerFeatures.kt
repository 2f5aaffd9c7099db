/*
 * Holds what a server reports about itself: version text and number, an optional context name, the
 * feature keys it recognises, a plan, and optional regional and subscription details. parse builds
 * it from JSON. It collects the feature strings and the plan first and gives null if either is
 * unusable, then reads the required version fields. The Parcel constructor and writeToParcel must
 * handle fields in the same order, with an int flag before each nullable field. CREATOR sends
 * Android unparcelling to that constructor.
 */
package app.features

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.SubscriptionInfo
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class ServerFeatures(
    val serverVersionFull: String,
    val serverVersionSummary: String,
    val serverVersionNumeric: Long,
    val contextName: String?,
    val supportedFeatures: Set<FeatureKey>,
    val plan: PlanInfo,
    val regionalDetails: RegionalDetails?,
    val subscriptionDetails: SubscriptionInfo?
) : ParcelableItem {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other or every later field is read from the wrong position. A null string
     * read back for either version field becomes an empty string.
     */
    constructor(source: Parcel) : this(
        serverVersionFull = source.readString() ?: "",
        serverVersionSummary = source.readString() ?: "",
        serverVersionNumeric = source.readLong(),
        contextName = if (source.readInt() != 0) source.readString() else null,
        supportedFeatures = mutableListOf<FeatureKey>().also {
            // readList fills the temporary list, and toSet then drops any duplicates. The plan
            // read just below uses !!, so a parcel holding a null plan throws here.
            source.readList(it, FeatureKey::class.java.classLoader)
        }.toSet(),
        plan = source.readParcelable(PlanInfo::class.java.classLoader)!!,
        regionalDetails = if (source.readInt() != 0) source.readParcelable(RegionalDetails::class.java.classLoader)!! else null,
        subscriptionDetails = if (source.readInt() != 0) source.readParcelable<SubscriptionInfo>(SubscriptionInfo::class.java.classLoader)!! else null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(serverVersionFull)
        dest.writeString(serverVersionSummary)
        dest.writeLong(serverVersionNumeric)
        // A flag of 1 means a string follows and 0 means nothing does, which keeps the reader
        // aligned when contextName is null.
        if (contextName != null) {
            dest.writeInt(1)
            dest.writeString(contextName)
        } else {
            dest.writeInt(0)
        }
        // Written as a list so that the constructor's readList can read it back.
        dest.writeList(supportedFeatures.toList())
        dest.writeParcelable(plan, flags)
        if (regionalDetails != null) {
            dest.writeInt(1)
            dest.writeParcelable(regionalDetails, flags)
        } else {
            dest.writeInt(0)
        }
        if (subscriptionDetails != null) {
            dest.writeInt(1)
            dest.writeParcelable(subscriptionDetails, flags)
        } else {
            dest.writeInt(0)
        }
    }

    /**
     * Every constant's key equals its own name. Server strings are matched against these keys.
     */
    enum class FeatureKey(val key: String) {
        PRODUCT_TAGS("PRODUCT_TAGS"),
        PRODUCT_NOTE_ATTACHMENTS("PRODUCT_NOTE_ATTACHMENTS"),
        LIVE_OPERATION_ADDITIONS("LIVE_OPERATION_ADDITIONS"),
        LIVE_OPERATION_TRANSFERS("LIVE_OPERATION_TRANSFERS"),
        LIVE_OPERATION_WINE_LOADUP("LIVE_OPERATION_WINE_LOADUP"),
        LIVE_OPERATION_TOPPING("LIVE_OPERATION_TOPPING"),
        LIVE_OPERATION_BOTTLING("LIVE_OPERATION_BOTTLING"),
        PRODUCT_JOBS_LIST("PRODUCT_JOBS_LIST"),
        LIVE_OPERATION_BULK_DISPATCH("LIVE_OPERATION_BULK_DISPATCH"),
        BARREL_CREATION_EXACT_CODE("BARREL_CREATION_EXACT_CODE"),
        LIVE_VESSEL_CREATION("LIVE_VESSEL_CREATION"),
        LIVE_BLOCK_CREATION("LIVE_BLOCK_CREATION"),
        FRUIT_INTAKE_BIN_MODE("FRUIT_INTAKE_BIN_MODE"),
        LIVE_OPERATION_FERMENT_ACTIVITY("LIVE_OPERATION_FERMENT_ACTIVITY"),
        LIVE_OPERATION_PRESS("LIVE_OPERATION_PRESS"),
        FRUIT_EXTRACTION_ALL_UNCRUSHED("FRUIT_EXTRACTION_ALL_UNCRUSHED"),
        WORKORDER_JOBS_ATTACHMENTS("WORKORDER_JOBS_ATTACHMENTS"),
        SEND_DELIVERY_DOCKET("SEND_DELIVERY_DOCKET"),
        BACK_DATE_LAB_RESULTS("BACK_DATE_LAB_RESULTS"),
        BACK_DATE_LIVE_OPERATIONS("BACK_DATE_LIVE_OPERATIONS"),
        BLOCK_ASSESSMENTS("BLOCK_ASSESSMENTS"),
        ALLOCATION_PLANNING("ALLOCATION_PLANNING"),
        MOVE_BARRELS("MOVE_BARRELS"),
        BLOCK_ASSESSMENT_LOCATION("BLOCK_ASSESSMENT_LOCATION"),
        FILE_METADATA_UPDATE("FILE_METADATA_UPDATE"),
        FILE_GEOLOCATION("FILE_GEOLOCATION"),
        BLOCK_TAGS("BLOCK_TAGS"),
        PLANNED_EXTRACTION("PLANNED_EXTRACTION"),
        LAB_BARCODES("LAB_BARCODES"),
        INVENTORY_STOCK("INVENTORY_STOCK"),
        WORKORDER_LIST_WINERY_FILTER("WORKORDER_LIST_WINERY_FILTER"),
        BOOKINGS_LIST_WINERY_FILTER("BOOKINGS_LIST_WINERY_FILTER"),
        BARREL_NOTES("BARREL_NOTES");
        companion object {
            /**
             * Matching is exact. For example, "BARREL_NOTES" gives BARREL_NOTES, while
             * "barrel_notes" or an unknown string gives null.
             */
            fun parse(text: String): FeatureKey? {
                return entries.find { it.key == text }
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ServerFeatures> = object : Parcelable.Creator<ServerFeatures> {
            override fun createFromParcel(source: Parcel): ServerFeatures {
                return ServerFeatures(source)
            }

            override fun newArray(size: Int): Array<ServerFeatures?> {
                return arrayOfNulls(size)
            }
        }

        fun parse(json: JSONObject?): ServerFeatures? {
            if (json == null) {
                return null
            }
            // If serverFeatures is missing, JSON null or not an array, parse returns null.
            // Non-string elements are skipped, and an empty array is accepted and gives an empty
            // set.
            val serverFeatures = mutableListOf<String>()
            (json.opt("serverFeatures")?.takeIf { it != JSONObject.NULL } as? JSONArray)?.let { jsonArray ->
                (0 until jsonArray.length()).forEach { index ->
                    (jsonArray.opt(index) as? String)?.let { serverFeatures.add(it) }
                }
            } ?: return null
            // The return inside let exits parse itself, so a plan object that PlanInfo.fromJson
            // rejects also makes the result null.
            val plan = (json.opt("plan") as? JSONObject)?.let { planObject ->
                PlanInfo.fromJson(planObject) ?: return null
            } ?: return null
            // Both detail fields are optional: a missing value or one that is not an object leaves
            // the field null instead of failing the parse.
            val regionalDetails = (json.opt("regionalDetails") as? JSONObject)?.let { RegionalDetails.parse(it) }
            val subscriptionDetails = (json.opt("subscriptionDetails") as? JSONObject)?.let { SubscriptionInfo.fromJson(it) }
            try {
                return ServerFeatures(
                    serverVersionFull = (json.get("serverVersionFull").takeIf { it != JSONObject.NULL } as? String) ?: run {
                        Log.d("appLog", "No value for serverVersionFull")
                        throw JSONException("No value for serverVersionFull")
                    },
                    serverVersionSummary = (json.get("serverVersionSummary").takeIf { it != JSONObject.NULL } as? String) ?: run {
                        Log.d("appLog", "No value for serverVersionSummary")
                        throw JSONException("No value for serverVersionSummary")
                    },
                    serverVersionNumeric = when (val numeric = json.get("serverVersionNumeric")) {
                        is Long -> numeric
                        is Int -> numeric.toLong()
                        else -> null
                    } ?: run {
                        Log.d("appLog", "No value for serverVersionNumeric")
                        throw JSONException("No value for serverVersionNumeric")
                    },
                    contextName = json.opt("contextName")?.takeIf { it != JSONObject.NULL } as? String,
                    supportedFeatures = serverFeatures.map { featureText ->
                        FeatureKey.parse(featureText)
                    }.filterNotNull().toSet(),
                    plan = plan,
                    regionalDetails = regionalDetails,
                    subscriptionDetails = subscriptionDetails,
                )
            } catch (_: JSONException) {
                // Only JSONException is caught here. Any other exception from the constructor call
                // propagates to the caller.
                return null
            }
        }
    }

}
