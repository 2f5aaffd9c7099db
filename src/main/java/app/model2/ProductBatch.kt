/*
 * Parses a product batch from a JSON response, holds its fields, derives display values (name,
 * status code, colour, icons) from them, and passes the batch between Android components through a
 * Parcel. fromJson is the entry point. It returns null for malformed input, a placeholder carrying
 * only a non-success status, or a fully populated batch. The icon and colour getters compute their
 * result on every read, using resources from App.appContext and the vesselType and productStatus
 * strings. writeToParcel and CREATOR must handle the fields in exactly the same order, with an int
 * flag of 1 or 0 written before each nullable value.
 */
package app.model2

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import org.json.JSONArray
import org.json.JSONObject

/**
 * The primary constructor is positional, so any call must keep this parameter order. fromJson and
 * CREATOR both depend on it.
 */
class ProductBatch(
    //Product status
    private val status: ResultState = ResultState.Success,

    //Product specific
    val id: Int,
    val batchCode: String,
    private val description: String?,
    private val name: String?,
    private val category: String?,
    val subtype: String?,

    //Vessel specific
    val vesselType: String,
    private val productStatus: String,
    var volume: Measurement,

    //Product metric lists
    val liveMetrics: List<ProductMetric2>,
    var fieldPairs: List<ProductFieldPair>,

    //Endpoints
    val analysisEndpoint: String?,
    val compositionEndpoint: String?,
    val canAccessNotes: Boolean,
    var notesCount: Int,
    val notesEndpoint: String?,
    val quameNexEndpoint: String?,
    val isVolumeAdjustmentEnabled: Boolean,
    val capacity: Double?,
    val barrelGroupEndpoint: String?,

    //When present, this specifies the beverage colour
    val beverageProperties: StatusIcon?,

    //Tags
    val tags: MutableList<TagModel>,
    val canEditTags: Boolean,
    val canSubmitOperations: Boolean,
    val batchHasMovableVessels: Boolean,
) : ParcelableItem {
    /**
     * Builds the placeholder returned for a non-success status: zeros, empty strings, nulls, empty
     * lists and false flags everywhere except the status.
     */
    private constructor(status: ResultState) : this(
        status,
        0, "", null, null, null, null, "", "",
        Measurement(0.0, ""),
        listOf(), listOf(), null, null, false, 0, null, null, false, null, null, null,
        mutableListOf<TagModel>(), false, false, false,
    )

    /**
     * The getter ignores the stored initial value and resolves a drawable by name on each read, so
     * a new vesselType is reflected without any cache to clear.
     */
    @Transient
    var vesselIconRes: Int = R.drawable.product_vessel
        get() {
            // Removes every space and lowercases, so "Oak Barrel" becomes "oakbarrel" and the
            // lookup name is "product_vessel_oakbarrel".
            val saniVesselType = vesselType.replace(" ", "", true).lowercase()
            val context = App.appContext
            var id = R.drawable.product_vessel

            try {
                id = context.resources.getIdentifier(
                    "product_vessel_$saniVesselType",
                    "drawable",
                    context.packageName
                )
            } catch (e: Exception) {
                // Keep the default vessel icon
            }
            // getIdentifier returns 0 when no drawable matches; that 0 falls back to the default
            // vessel icon.
            return if (id != 0) id else R.drawable.product_vessel
        }

    @Transient
    var searchIconRes: Int = R.drawable.search_blank
        get() {
            val context = App.appContext
            // Takes the text after the last '-', lowercased, so "tank-Red" gives "red". With no
            // '-' present the whole string is used.
            val categoryKey =
                productStatus.substringAfterLast('-').lowercase()
            var id = R.drawable.search_blank

            try {
                id = context.resources.getIdentifier(
                    "search_$categoryKey",
                    "drawable",
                    context.packageName
                )
            } catch (e: Exception) {
                // Keep the default search icon
            }
            // A zero id means no drawable named "search_<key>" exists, so the blank search icon is
            // used.
            return if (id != 0) id else R.drawable.search_blank
        }

    val color: Int
        get() {
            // A present beverageProperties takes priority over the productStatus mapping below.
            // Pure white is swapped for gray_light.
            beverageProperties?.let {
                return if (it.iconColor == Color.parseColor("#FFFFFF")) ContextCompat.getColor(
                    App.appContext,
                    R.color.gray_light
                ) else it.iconColor
            }

            // Uses the same key derivation as searchIconRes. "white" deliberately maps to the
            // yellow colour, and any unlisted key maps to grey.
            val categoryKey = productStatus.substringAfterLast('-').lowercase()
            return ContextCompat.getColor(
                App.appContext,
                when (categoryKey) {
                    "red" -> R.color.red
                    "rose" -> R.color.rose
                    "white" -> R.color.yellow
                    else -> R.color.grey
                }
            )
        }

    companion object {
        /**
         * Any missing status, missing product object, or missing id, batchCode, productStatus or
         * volume yields null. Optional fields fall back to null, false, 0 or empty lists.
         */
        fun fromJson(json: JSONObject?): ProductBatch? {
            if (json == null) return null
            // The takeUnless step turns JSON null into Kotlin null, so an explicit "status": null
            // is rejected the same way as an absent key.
            val statusString = json.opt("status")?.takeUnless { it == JSONObject.NULL } as? String
            val status = ResultState.fromStatus(statusString)
            // This check comes after fromStatus is called, so fromStatus may receive null here,
            // but its result is discarded in that case.
            if (statusString == null) return null

            //Product object not valid
            if (status != ResultState.Success) {
                // Non-success responses skip all product parsing and carry only their status.
                return ProductBatch(status)
            }

            val product = json.opt("product")?.takeUnless { it == JSONObject.NULL } as? JSONObject
                ?: return null

            val id = product.opt("id")?.takeUnless { it == JSONObject.NULL } as? Int
            val batchCode = product.opt("batchCode")?.takeUnless { it == JSONObject.NULL } as? String
            val pState = product.opt("productStatus")?.takeUnless { it == JSONObject.NULL } as? String
            val volumeObj =
                product.opt("volume")?.takeUnless { it == JSONObject.NULL } as? JSONObject
            val volume = Measurement.fromJson(volumeObj)

            if (id == null || batchCode == null || pState == null || volume == null) return null;

            val vesselCode = product.opt("vesselCode")?.takeUnless { it == JSONObject.NULL } as? String
            val vesselType = product.opt("vesselType")?.takeUnless { it == JSONObject.NULL } as? String
                ?: ""
            val description = product.opt("description")?.takeUnless { it == JSONObject.NULL } as? String
            val colour = product.opt("colour")?.takeUnless { it == JSONObject.NULL } as? String
            // physicalProductState supplies the name field used by displayName.
            val name = product.opt("physicalProductState")?.takeUnless { it == JSONObject.NULL } as? String

            val jsonLiveMetrics =
                product.opt("liveMetrics")?.takeUnless { it == JSONObject.NULL } as? JSONArray
            // getJSONObject throws if an array element is not an object. mapNotNull then drops any
            // metric that ProductMetric2.fromJson returns as null.
            val liveMetrics = jsonLiveMetrics?.let { array ->
                (0 until array.length()).map { index -> array.getJSONObject(index) }
            }?.mapNotNull { obj ->
                ProductMetric2.fromJson(obj)
            } ?: emptyList()

            val jsonFieldPairs =
                product.opt("fieldValuePairs")?.takeUnless { it == JSONObject.NULL } as? JSONArray
            val fieldPairs = jsonFieldPairs?.let { jsonArray ->
                (0 until jsonArray.length()).map { index -> jsonArray.getJSONObject(index) }
            }?.mapNotNull { pairObj ->
                ProductFieldPair.fromJson(pairObj)
            } ?: emptyList()

            val analysisEndpoint = product.opt("productAnalysisEndpoint")?.takeUnless { it == JSONObject.NULL } as? String
            val compositionEndpoint = product.opt("productCompositionEndpoint")?.takeUnless { it == JSONObject.NULL } as? String
            val notesEndpoint = product.opt("notesEndpoint")?.takeUnless { it == JSONObject.NULL } as? String
            val quameNexEndpoint = product.opt("quameNexEndpoint")?.takeUnless { it == JSONObject.NULL } as? String

            val notesCount = product.opt("notesCount")?.takeUnless { it == JSONObject.NULL } as? Int?: 0
            val canAccessNotes = product.opt("canAccessNotes")?.takeUnless { it == JSONObject.NULL } as? Boolean?: false
            val isVolumeAdjustmentEnabled = product.opt("enableVolumeAdjustment")?.takeUnless { it == JSONObject.NULL } as? Boolean?: false
            val capacity = (product.opt("capacity")?.takeUnless { it == JSONObject.NULL } as? Number)?.toDouble()
            val barrelGroupEndpoint = product.opt("barrelGroupEndpoint")?.takeUnless { it == JSONObject.NULL } as? String

            val propertyObj =
                product.opt("beverageTypeProperties")?.takeUnless { it == JSONObject.NULL } as? JSONObject
            val beverageProperties = StatusIcon.fromJson(propertyObj)

            //Tags
            var canEditTags = product.opt("canEditTags")?.takeUnless { it == JSONObject.NULL } as? Boolean
            if (canEditTags == null) canEditTags = false

            val jsonTags = product.opt("tags")?.takeUnless { it == JSONObject.NULL } as? JSONArray
            // If the tags key is absent or not an array, the result is a new empty mutable list.
            val tags = jsonTags?.let {
                (0 until it.length()).map { index -> it.getJSONObject(index) }
            }?.mapNotNull { pairObj ->
                TagModel.fromJson(pairObj)
            } as MutableList<TagModel>? ?: mutableListOf()
            // Each tag inherits the batch-level edit permission.
            tags.forEach { it.canEdit = canEditTags }

            val canSubmitOperations = product.opt("canSubmitOperations")?.takeUnless { it == JSONObject.NULL } as? Boolean?: false
            val batchHasMovableVessels = product.opt("batchHasMovableVessels")?.takeUnless { it == JSONObject.NULL } as? Boolean?: false

            // Arguments are positional: colour fills category and vesselCode fills subtype. As a
            // result, displayName joins colour with physicalProductState.
            return ProductBatch(
                ResultState.Success,
                id,
                batchCode,
                description,
                name,
                colour,
                vesselCode,
                vesselType,
                pState,
                volume,
                liveMetrics,
                fieldPairs,
                analysisEndpoint,
                compositionEndpoint,
                canAccessNotes,
                notesCount,
                notesEndpoint,
                quameNexEndpoint,
                isVolumeAdjustmentEnabled,
                capacity,
                barrelGroupEndpoint,
                beverageProperties,
                tags, canEditTags, canSubmitOperations, batchHasMovableVessels,
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ProductBatch> {
            // Reads values in exactly the order writeToParcel writes them. For each nullable
            // field, a leading 0 means null and nothing else is read for that field.
            override fun createFromParcel(parcel: Parcel): ProductBatch {
                val statusIndex = parcel.readInt()
                // writeToParcel stores status.ordinal, which is never negative, so the Success
                // fallback applies only to a negative value.
                val status = if (statusIndex >= 0) ResultState.entries[statusIndex] else ResultState.Success
                return ProductBatch(
                    status,
                    parcel.readInt(),
                    parcel.readString() ?: "",
                    if (parcel.readInt() != 0) parcel.readString() else null,
                    if (parcel.readInt() != 0) parcel.readString() else null,
                    if (parcel.readInt() != 0) parcel.readString() else null,
                    if (parcel.readInt() != 0) parcel.readString() else null,
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readParcelable<Measurement>(Measurement::class.java.classLoader)!!,
                    ArrayList<ProductMetric2>().also { parcel.readList(it, ProductMetric2::class.java.classLoader) },
                    ArrayList<ProductFieldPair>().also { parcel.readList(it, ProductFieldPair::class.java.classLoader) },
                    if (parcel.readInt() != 0) parcel.readString() else null,
                    if (parcel.readInt() != 0) parcel.readString() else null,
                    parcel.readBoolean(),
                    parcel.readInt(),
                    if (parcel.readInt() != 0) parcel.readString() else null,
                    if (parcel.readInt() != 0) parcel.readString() else null,
                    parcel.readBoolean(),
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    if (parcel.readInt() != 0) parcel.readString() else null,
                    if (parcel.readInt() != 0) parcel.readParcelable(StatusIcon::class.java.classLoader) else null,
                    ArrayList<TagModel>().also { parcel.readList(it, TagModel::class.java.classLoader) },
                    parcel.readBoolean(),
                    parcel.readBoolean(),
                    parcel.readBoolean())
            }
            // Required by Parcelable.Creator for array unparceling. Every slot starts as null.
            override fun newArray(size: Int) = arrayOfNulls<ProductBatch>(size)
        }

        // If the json body structure changes, increment this.
        const val BATCH_VERSION = 8
        /**
         * Computed once, when the companion is initialized, from the locale active at that time.
         * statusCode compares against it case-sensitively.
         */
        private val BLANK_MARKER = getLocalizedString(R.string.missing_data).uppercase()
    }

    /**
     * Prefers description. Otherwise it uses "category name" when both are present, for example
     * "Red Finished", then name alone, and finally "".
     */
    val displayName: String
        get() = description ?: name?.let { name -> category?.let { "$it $name" } ?: name } ?: ""

    val statusCode: String?
        get() {
            // Splits only on the first '-', so "tank-Red-Old" gives ["tank", "Red-Old"].
            val pStatus = productStatus.split('-', limit = 2)
            // "tank-" and "tank" both yield null. The marker is compared against the untrimmed
            // part, and only a matching value is trimmed before being returned.
            return if (pStatus.size == 2 && pStatus[1].isNotEmpty() && pStatus[1] != BLANK_MARKER) {
                pStatus[1].trim()
            } else {
                null
            }
        }

    /**
     * Returns null whenever ContainerType.fromLabel finds no match for vesselType.
     */
    val vesselCategory: ContainerType?
        get() = ContainerType.fromLabel(vesselType)

    override fun toString(): String {
        return when (status) {
            // Placeholders built for a non-success status show their status label instead of a
            // description.
            ResultState.Success -> description ?: "No description"
            else -> status.label
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Stores the enum ordinal. Reordering ResultState entries would change how previously
        // written parcels are read back.
        dest.writeInt(status.ordinal)
        dest.writeInt(id)
        dest.writeString(batchCode)
        // Writes a 1 or 0 flag before each nullable string, so CREATOR knows whether to read the
        // string that follows.
        if (description != null) {
            dest.writeInt(1)
            dest.writeString(description)
        } else { dest.writeInt(0) }
        if (name != null) {
            dest.writeInt(1)
            dest.writeString(name)
        } else { dest.writeInt(0) }
        if (category != null) {
            dest.writeInt(1)
            dest.writeString(category)
        } else { dest.writeInt(0) }
        if (subtype != null) {
            dest.writeInt(1)
            dest.writeString(subtype)
        } else { dest.writeInt(0) }
        dest.writeString(vesselType)
        dest.writeString(productStatus)
        // CREATOR reads this with !!, so volume must always be written as a non-null value.
        dest.writeParcelable(volume, flags)

        dest.writeList(liveMetrics)
        dest.writeList(fieldPairs)

        if (analysisEndpoint != null) {
            dest.writeInt(1); dest.writeString(analysisEndpoint)
        } else dest.writeInt(0)
        if (compositionEndpoint != null) {
            dest.writeInt(1); dest.writeString(compositionEndpoint)
        } else dest.writeInt(0)
        dest.writeBoolean(canAccessNotes)
        dest.writeInt(notesCount)
        if (notesEndpoint != null) {
            dest.writeInt(1); dest.writeString(notesEndpoint)
        } else dest.writeInt(0)
        if (quameNexEndpoint != null) {
            dest.writeInt(1); dest.writeString(quameNexEndpoint)
        } else dest.writeInt(0)

        dest.writeBoolean(isVolumeAdjustmentEnabled)

        if (capacity != null) {
            // The flag lets a null capacity be told apart from 0.0 when reading back.
            dest.writeInt(1); dest.writeDouble(capacity)
        } else dest.writeInt(0)
        if (barrelGroupEndpoint != null) {
            dest.writeInt(1); dest.writeString(barrelGroupEndpoint)
        } else dest.writeInt(0)

        if (beverageProperties != null) {
            dest.writeInt(1); dest.writeParcelable(beverageProperties, flags)
        } else dest.writeInt(0)

        // Writes a snapshot copy of the mutable tag list. The reader rebuilds the tags into a new
        // ArrayList.
        dest.writeList(tags.toList())
        // The last three booleans must stay in this order, matching the final three reads in
        // createFromParcel.
        dest.writeBoolean(canEditTags)
        dest.writeBoolean(canSubmitOperations)
        dest.writeBoolean(batchHasMovableVessels)
    }
}
