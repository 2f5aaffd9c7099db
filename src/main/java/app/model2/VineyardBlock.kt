/*
 * Models one vineyard block: parse builds it from a JSON response, CREATOR and writeToParcel carry
 * it across a Parcel, and the copy methods merge a freshly loaded block into one already held.
 * Each copy*From method replaces one group of data and then calls copyStateFrom, so the permission
 * flags, the year fields and the counts follow whichever section was loaded last. Fields marked
 * var are the ones these merges overwrite. writeToParcel and createFromParcel must handle fields
 * in the same order, or every later read shifts.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.history.model.BlockHistoryModel
import app.model.site.Place2
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Only parse and CREATOR can build instances, so every block comes from server JSON or from a
 * Parcel.
 */
class VineyardBlock private constructor(
    val blockId: Int,
    val name: String,
    val variety: LabeledValue,
    val region: LabeledValue,
    val grower: LabeledValue,
    val vineyard: LabeledValue,
    val phoneNumbers: List<PhoneContact>,
    val addresses: MutableList<Place2>,
    var summaryData: List<VintageSummary>,
    var detailData: List<ProductFieldPair>,
    var labResults: List<ProductMetric2>,
    var bookings: List<BookingSummary>,
    var assessmentSummaries: List<BlockHistoryModel>,
    var selectionSet: BlockProgress,
    val summaryEndpoint: String,
    val detailsEndpoint: String,
    val labsEndpoint: String,
    val bookingsEndpoint: String,
    val receivedFruitEndpoint: String,
    val assessmentsEndpoint: String,
    var canAddLabResult: Boolean,
    var canReceiveFruit: Boolean,
    var canProcessFruit: Boolean,
    var canCreateBooking: Boolean,
    var canAddAssessment: Boolean,
    var nextYear: Int?,
    var parcelsCount: Int,
    var bookingsCount: Int,
    var canStartSamplingForNextYear: Boolean,
    var samplingSeasonVintage: Int?,
    val tags: MutableList<TagModel>,
    val canEditTags: Boolean
) : ParcelableItem {
    /** Copies selection set and season flags (e.g. canStartSamplingForNextYear) from another block. */
    fun copySelectionSetFrom(o: VineyardBlock?) {
        // Keeps a reference to the current selection, because selectionSet is reassigned just
        // below and its checked items are still needed.
        val thisSelection = selectionSet

        if (o != null) {
            // With no ready items here there is no checked state to keep, so the copy is skipped
            // and the incoming selection is taken as is.
            if (thisSelection.readyItems.isNotEmpty()) {
                copyCheckedState(thisSelection.readyItems, o.selectionSet.readyItems)
            }
            // The incoming selection object replaces the old one, and its items now carry the
            // checked flags copied above.
            selectionSet = o.selectionSet
        } else {
            // With no source block the current selection is emptied in place; copyStateFrom(null)
            // then returns at once, so flags and counts keep their values.
            thisSelection.clear()
        }

        copyStateFrom(o)
    }

    // Carries the checked state of matching parcels in mine over to the items in theirs.
    private fun copyCheckedState(mine: List<ReceivedParcel>, theirs: List<ReceivedParcel>) {
        // Matches by parcelId, and the first match in mine wins. Example: mine has parcel 7
        // checked and theirs has parcels 7 and 9, so 7 becomes checked and 9 keeps its own flag.
        theirs.forEach { item ->
            val checked = mine.firstOrNull { t -> t.parcelId == item.parcelId }?.isChecked

            // A parcel with no match in mine keeps the flag it arrived with.
            if (checked != null) {
                item.isChecked = checked
            }
        }
    }

    /**
     * Shared tail of every merge. It copies the permission flags, nextYear and the counts, but not
     * samplingSeasonVintage, tags, endpoints or any list.
     */
    private fun copyStateFrom(o: VineyardBlock?) {
        // A null source changes nothing, so a failed reload leaves the current flags in place.
        if (o == null) return
        nextYear = o.nextYear
        canStartSamplingForNextYear = o.canStartSamplingForNextYear
        canAddLabResult = o.canAddLabResult
        canReceiveFruit = o.canReceiveFruit
        canCreateBooking = o.canCreateBooking
        canProcessFruit = o.canProcessFruit
        canAddAssessment = o.canAddAssessment
        copyCountsFrom(o)
    }

    /** Copies parcelsCount and bookingsCount from another block. */
    fun copyCountsFrom(o: VineyardBlock?) {
        // Also called on its own, so counts can be refreshed without touching flags or lists.
        if (o == null) return
        parcelsCount = o.parcelsCount
        bookingsCount = o.bookingsCount
    }

    /** Clears the next year and the flag that allows sampling to start for it. */
    fun clearNextYear() {
        nextYear = null
        // Both are reset together, so sampling can't stay allowed for a year that is no longer
        // set.
        canStartSamplingForNextYear = false
    }

    /**
     * The write order here is the read order in CREATOR.createFromParcel; adding or moving a field
     * means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(blockId)
        dest.writeString(name)
        dest.writeParcelable(variety, flags)
        dest.writeParcelable(region, flags)
        dest.writeParcelable(grower, flags)
        dest.writeParcelable(vineyard, flags)
        dest.writeList(phoneNumbers)
        // Writes a snapshot copy of the mutable list, so later changes to addresses don't affect
        // what was written.
        dest.writeList(addresses.toList())
        dest.writeList(summaryData)
        dest.writeList(detailData)
        dest.writeList(labResults)
        dest.writeList(bookings)
        dest.writeList(assessmentSummaries)
        dest.writeParcelable(selectionSet, flags)
        dest.writeString(summaryEndpoint)
        dest.writeString(detailsEndpoint)
        dest.writeString(labsEndpoint)
        dest.writeString(bookingsEndpoint)
        dest.writeString(receivedFruitEndpoint)
        dest.writeString(assessmentsEndpoint)
        dest.writeBoolean(canAddLabResult)
        dest.writeBoolean(canReceiveFruit)
        dest.writeBoolean(canCreateBooking)
        dest.writeBoolean(canProcessFruit)
        dest.writeBoolean(canAddAssessment)
        // A nullable Int is written as a presence marker and then the value: a value of 12 writes
        // 1 then 12, and null writes only 0. The reader checks the marker before it reads a second
        // Int.
        nextYear?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        dest.writeInt(parcelsCount)
        dest.writeInt(bookingsCount)
        dest.writeBoolean(canStartSamplingForNextYear)
        // Uses the same marker scheme as nextYear.
        samplingSeasonVintage?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        // Writes a snapshot of the mutable tag list, like addresses.
        dest.writeList(tags.toList())
        dest.writeBoolean(canEditTags)
    }

    /**
     * Copies summary data, tags and state flags from the given block into this block.
     */
    fun copySummaryDataAndTagsFrom(o: VineyardBlock?) {
        // A null source clears the summary to an empty list instead of keeping the old one.
        summaryData = o?.summaryData ?: emptyList()
        // Tags are cleared and refilled in place, so anything holding this list sees the new tags.
        // A null source leaves it empty.
        tags.clear()
        tags.addAll(o?.tags ?: mutableListOf())
        copyStateFrom(o)
    }

    /** Copies detail data and state flags from the given block into this block. */
    fun copyDetailDataFrom(o: VineyardBlock?) {
        detailData = o?.detailData ?: emptyList()
        copyStateFrom(o)
    }

    /** Copies lab results and state flags from the given block into this block. */
    fun copyLabResultsFrom(o: VineyardBlock?) {
        labResults = o?.labResults ?: emptyList()
        copyStateFrom(o)
    }

    /** Copies bookings and state flags from the given block into this block. */
    fun copyBookingsFrom(o: VineyardBlock?) {
        bookings = o?.bookings ?: emptyList()
        copyStateFrom(o)
    }

    /** Copies assessment summaries and state flags from the given block into this block. */
    fun copyAssessmentSummariesFrom(o: VineyardBlock?) {
        assessmentSummaries = o?.assessmentSummaries ?: emptyList()
        copyStateFrom(o)
    }

    /**
     * Each section's value is a fixed lowercase string, so renaming a constant doesn't change the
     * string it carries.
     */
    enum class Section(val value: String) {
        Summary("summary"),
        Details("details"),
        Bookings("bookings"),
        Labs("labs"),
        Received("received")
    }

    companion object {
        fun parse(data: JSONObject): VineyardBlock? {
            // opt returns null for a missing key, and a non-string status also becomes null
            // through the safe cast.
            val status = data.opt("status") as? String
            val resultStatus = ResultState.fromStatus(status)

            // A missing status gives null before the block is read, and so does any status that
            // ResultState.fromStatus doesn't map to Success.
            status ?: return null
            if (resultStatus != ResultState.Success) return null

            // A missing required key throws JSONException from get or getJSONObject and ends in
            // the catch below, so the whole parse gives null instead of a partial block.
            try {
                val blockJson = data.getJSONObject("block")

                // A missing or non-boolean canEditTags counts as false.
                val canEditTagsValue = blockJson.opt("canEditTags") as? Boolean ?: false
                // Parse tags
                val tagsList = (blockJson.opt("tags") as? JSONArray)
                    ?.let { array -> List(array.length()) { array.getJSONObject(it) } }
                    ?.mapNotNull { TagModel.fromJson(it) }
                    ?.toMutableList() ?: mutableListOf()
                // Every tag's edit flag is taken from the block-level canEditTags, whatever
                // TagModel.fromJson set. Tags that fromJson rejects have already been dropped, but
                // an array element that isn't an object makes getJSONObject throw, which fails the
                // whole parse.
                tagsList.forEach { it.canEdit = canEditTagsValue }

                // get throws if the key is absent. If the key is present but holds JSON null or a
                // non-Int value, the value is logged and rethrown as JSONException, so the catch
                // handles both cases the same way.
                val blockId =
                    blockJson.get("id").takeIf { it != JSONObject.NULL } as? Int ?: run {
                        val e = "No value for ${"id"}"; Log.d("norvanoLog", e); throw JSONException(e)
                    }
                val name =
                    blockJson.get("name").takeIf { it != JSONObject.NULL } as? String ?: run {
                        val e = "No value for ${"name"}"; Log.d("norvanoLog", e); throw JSONException(e)
                    }
                // The same required-field pattern, except that the value must be a JSON object. A
                // null from LabeledValue.parse also lands in the throwing branch.
                val variety =
                    (blockJson.get("variety").takeIf { it != JSONObject.NULL } as? JSONObject)?.let { LabeledValue.parse(it) } ?: run {
                        val e = "No value for ${"variety"}"; Log.d("norvanoLog", e); throw JSONException(e)
                    }
                val region =
                    (blockJson.get("region").takeIf { it != JSONObject.NULL } as? JSONObject)?.let { LabeledValue.parse(it) } ?: run {
                        val e = "No value for ${"region"}"; Log.d("norvanoLog", e); throw JSONException(e)
                    }
                val grower =
                    (blockJson.get("grower").takeIf { it != JSONObject.NULL } as? JSONObject)?.let { LabeledValue.parse(it) } ?: run {
                        val e = "No value for ${"grower"}"; Log.d("norvanoLog", e); throw JSONException(e)
                    }
                val vineyard =
                    (blockJson.get("vineyard").takeIf { it != JSONObject.NULL } as? JSONObject)?.let { LabeledValue.parse(it) } ?: run {
                        val e = "No value for ${"vineyard"}"; Log.d("norvanoLog", e); throw JSONException(e)
                    }
                // phoneNumbers is required as an array, but entries that aren't objects, or that
                // PhoneContact.parse rejects, are skipped.
                val phoneNumbersArray = blockJson.getJSONArray("phoneNumbers")
                val phoneNumbers = mutableListOf<PhoneContact>()

                for (i in 0 until phoneNumbersArray.length()) {
                    val phone = phoneNumbersArray.optJSONObject(i) ?: continue

                    PhoneContact.parse(phone)?.let { phoneNumbers += it }
                }
                // addresses is required too. Null or non-object entries and entries that
                // Place2.fromJson rejects are dropped, and the result is mutable to match the
                // field.
                val addresses = blockJson
                    .getJSONArray("addresses")
                    .let { array -> List(array.length()) { array.optJSONObject(it) } }
                    .mapNotNull { it?.let { Place2.fromJson(it) } }
                    .toMutableList()

                // Unlike addresses, this array and the four after it are optional: a missing or
                // non-array value gives an empty list, and unparsable entries are dropped.
                val summaryData = blockJson.optJSONArray("summaryData")?.let { array ->
                    List(array.length()) { array.optJSONObject(it) }
                        .mapNotNull { it?.let { json -> VintageSummary.parse(json) } }
                } ?: emptyList()

                val detailData = blockJson.optJSONArray("detailData")?.let { array ->
                    List(array.length()) { array.optJSONObject(it) }
                        .mapNotNull { it?.let { json -> ProductFieldPair.fromJson(json) } }
                } ?: emptyList()

                val labResults = blockJson.optJSONArray("labResults")?.let { array ->
                    List(array.length()) { array.optJSONObject(it) }
                        .mapNotNull { it?.let { json -> ProductMetric2.fromJson(json) } }
                } ?: emptyList()

                val bookings = blockJson.optJSONArray("bookings")?.let { array ->
                    List(array.length()) { array.optJSONObject(it) }
                        .mapNotNull { it?.let { json -> BookingSummary.parse(json) } }
                } ?: emptyList()

                val assessmentSummaries = blockJson.optJSONArray("assessmentSummaries")?.let { array ->
                    List(array.length()) { array.optJSONObject(it) }
                        .mapNotNull { it?.let { json -> BlockHistoryModel.fromJson(json) } }
                } ?: emptyList()

                // BlockProgress.parse receives the whole block object, not a nested key.
                val selectionSet = BlockProgress.parse(blockJson)
                // summaryEndpoint is the only required endpoint. The other endpoints below fall
                // back to an empty string when absent or not a string.
                val summaryEndpoint =
                    blockJson.get("summaryEndpoint").takeIf { it != JSONObject.NULL } as? String ?: run {
                        val e = "No value for ${"summaryEndpoint"}"; Log.d("norvanoLog", e); throw JSONException(e)
                    }
                val detailsEndpoint =
                    blockJson.opt("detailsEndpoint") as? String ?: ""
                val labsEndpoint =
                    blockJson.opt("labsEndpoint") as? String ?: ""
                val bookingsEndpoint =
                    blockJson.opt("bookingsEndpoint") as? String ?: ""
                val receivedFruitEndpoint =
                    blockJson.opt("receivedFruitEndpoint") as? String ?: ""
                val assessmentsEndpoint =
                    blockJson.opt("assessmentsEndpoint") as? String ?: ""
                // Missing or non-boolean flags default to false, so a response that leaves out a
                // permission denies it.
                val canAddLabResult =
                    blockJson.opt("canAddLabResult") as? Boolean ?: false
                val canReceiveFruit =
                    blockJson.opt("canReceiveFruit") as? Boolean ?: false
                val canCreateBooking = blockJson.opt("canCreateBooking") as? Boolean ?: false
                val canProcessFruit = blockJson.opt("canProcessFruit") as? Boolean ?: false
                val canAddAssessment = blockJson.opt("canAddAssessment") as? Boolean ?: false
                // nextYear and samplingSeasonVintage stay null when absent or not an Int, while
                // the counts default to 0.
                val nextYear = blockJson.opt("nextYear") as? Int
                val parcelsCount = blockJson.opt("parcelsCount") as? Int ?: 0
                val bookingsCount = blockJson.opt("bookingsCount") as? Int ?: 0
                val canStartSamplingForNextYear = blockJson.opt("canStartSamplingForNextYear") as? Boolean ?: false
                val samplingSeasonVintage =
                    blockJson.opt("samplingSeasonVintage") as? Int

                // Arguments are positional and must follow the constructor order, which is not the
                // order the flags are parsed in.
                return VineyardBlock(
                    blockId,
                    name,
                    variety,
                    region,
                    grower,
                    vineyard,
                    phoneNumbers,
                    addresses,
                    summaryData,
                    detailData,
                    labResults,
                    bookings,
                    assessmentSummaries,
                    selectionSet,
                    summaryEndpoint,
                    detailsEndpoint,
                    labsEndpoint,
                    bookingsEndpoint,
                    receivedFruitEndpoint,
                    assessmentsEndpoint,
                    canAddLabResult,
                    canReceiveFruit,
                    canProcessFruit,
                    canCreateBooking,
                    canAddAssessment,
                    nextYear,
                    parcelsCount,
                    bookingsCount,
                    canStartSamplingForNextYear,
                    samplingSeasonVintage,
                    tagsList,
                    canEditTagsValue
                )
            } catch (e: JSONException) {
                // Only JSONException is caught; any other exception thrown by a nested parser
                // reaches the caller.
                return null
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<VineyardBlock> = object : Parcelable.Creator<VineyardBlock> {
            // Named arguments are evaluated in source order, so the reads below happen in the
            // order writeToParcel wrote the fields. Null strings become empty strings, and a null
            // LabeledValue or BlockProgress makes !! throw.
            override fun createFromParcel(parcel: Parcel): VineyardBlock {
                return VineyardBlock(
                    parcel.readInt(),
                    parcel.readString() ?: "",
                    parcel.readParcelable<LabeledValue>(LabeledValue::class.java.classLoader)!!,
                    parcel.readParcelable<LabeledValue>(LabeledValue::class.java.classLoader)!!,
                    parcel.readParcelable<LabeledValue>(LabeledValue::class.java.classLoader)!!,
                    parcel.readParcelable<LabeledValue>(LabeledValue::class.java.classLoader)!!,
                    mutableListOf<PhoneContact>().apply {
                        // readList appends into the new list, and the class loader lets it rebuild
                        // the element type.
                        parcel.readList(this, PhoneContact::class.java.classLoader)
                    },
                    mutableListOf<Place2>().apply {
                        parcel.readList(this, Place2::class.java.classLoader)
                    },
                    mutableListOf<VintageSummary>().apply {
                        parcel.readList(this, VintageSummary::class.java.classLoader)
                    },
                    mutableListOf<ProductFieldPair>().apply {
                        parcel.readList(this, ProductFieldPair::class.java.classLoader)
                    },
                    mutableListOf<ProductMetric2>().apply {
                        parcel.readList(this, ProductMetric2::class.java.classLoader)
                    },
                    mutableListOf<BookingSummary>().apply {
                        parcel.readList(this, BookingSummary::class.java.classLoader)
                    },
                    mutableListOf<BlockHistoryModel>().apply {
                        parcel.readList(this, BlockHistoryModel::class.java.classLoader)
                    },
                    parcel.readParcelable<BlockProgress>(BlockProgress::class.java.classLoader)!!,
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    canAddLabResult = parcel.readBoolean(),
                    canReceiveFruit = parcel.readBoolean(),
                    canCreateBooking = parcel.readBoolean(),
                    canProcessFruit = parcel.readBoolean(),
                    canAddAssessment = parcel.readBoolean(),
                    nextYear = if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcelsCount = parcel.readInt(),
                    bookingsCount = parcel.readInt(),
                    canStartSamplingForNextYear = parcel.readBoolean(),
                    samplingSeasonVintage = if (parcel.readInt() != 0) parcel.readInt() else null,
                    tags = mutableListOf<TagModel>().apply {
                        parcel.readList(this, TagModel::class.java.classLoader)
                    },
                    canEditTags = parcel.readBoolean()
                )
            }

            // Creates the empty array that Android needs when a Parcel holds an array of blocks.
            override fun newArray(size: Int): Array<VineyardBlock?> {
                return arrayOfNulls(size)
            }
        }
    }
}
