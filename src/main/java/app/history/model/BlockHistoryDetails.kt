/*
 * Holds one block assessment as a set of form field models plus a shared BaseOperation that
 * carries the notes, attachments and assessment date, and converts it to and from the server's
 * JSON and Android parcels. fromJson builds every field with the same setup as the constructor
 * defaults, then adds the server's canEdit flag and values, and returns null when required parts
 * are missing. toMap goes the other way: it reads the entered values and sends only the keys that
 * submissionMode allows. writeToParcel and CREATOR must handle the same fields in the same order,
 * and neither includes submissionMode, so a parcelled copy comes back in Product mode. The
 * Operation members pass straight through to baseOperation, so notes, attachments and date are one
 * shared state.
 */
package app.history.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.data.MyLocation
import app.model2.BaseOperation
import app.model2.DownloadableFile
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.Operation
import app.model2.PickListItem
import app.model2.SimpleSearchResult
import app.model2.Task
import app.ui.UnitSystems
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.getLocalizedString
import java.util.Date
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each default FieldModel is built at construction time with localized labels. fromJson builds
 * these fields again by hand, so a change to a default's unit, group key, unique name or options
 * has to be made there too. Group key "1" holds the two yield numbers, and "2" holds the two dates
 * and the harvest method.
 */
@Serializable
data class BlockHistoryDetails(
    val id: Int? = null,
    val blockName: String,
    val blockId: Int,
    val vintage: Int,
    val assessBy: String? = null,
    val totalYield: FieldModel = FieldModel(
        FieldType.Number,
        getLocalizedString(R.string.totalYield),
    ).also {
        /**
         * When the unit system gives no heavy mass unit, the unit stays an empty string, and toMap
         * sends that unit next to the number.
         */
        it.unit = UnitSystems.Companion.getHeavyMassUnit()?.symbol ?: ""
        it.fieldUniqueName = "totalYield"
        it.groupKeyRawText = "1"
        it.canBeNegative = false
    },
    val availableYield: FieldModel = FieldModel(
        FieldType.Number,
        getLocalizedString(R.string.availableForSale),
    ).also {
        it.unit = UnitSystems.Companion.getHeavyMassUnit()?.symbol ?: ""
        it.fieldUniqueName = "availableYield"
        it.groupKeyRawText = "1"
        it.canBeNegative = false
    },
    val earliestHarvestDate: FieldModel = FieldModel(
        FieldType.DatePicker,
        getLocalizedString(R.string.earliestHarvestDate),
    ).also {
        it.groupKeyRawText = "2"
        it.fieldUniqueName = "earliestHarvestDate"
    },
    val expectedHarvestDate: FieldModel = FieldModel(
        FieldType.DatePicker,
        getLocalizedString(R.string.expectedHarvestDate),
    ).also {
        it.groupKeyRawText = "2"
        it.fieldUniqueName = "expectedHarvestDate"
    },
    val harvestMethod: FieldModel = FieldModel(
        FieldType.PickList,
        getLocalizedString(R.string.harvestMethod),
    ).also {
        // Both options share id 0, so only their codes tell them apart. toMap sends the code,
        // while fromJson picks an option by its position in this list.
        it.availableOptions = listOf(
            PickListItem(0, getLocalizedString(R.string.hand), code = "HAND"),
            PickListItem(0, getLocalizedString(R.string.machine), code = "MACHINE"),
        )
        it.groupKeyRawText = "2"
        it.fieldUniqueName = "harvestMethod"
    },
    val grading: FieldModel = FieldModel(
        FieldType.LiveSearch,
        getLocalizedString(R.string.grading),
        searchType = LiveSearchFragment.LiveSearchType.Grading.value,
    ).also {
        it.fieldUniqueName = "grading"
    },
    val intendedProduct: FieldModel = FieldModel(
        FieldType.LiveSearch,
        getLocalizedString(R.string.product),
        listOf(ItemTag.Creatable),
        LiveSearchFragment.LiveSearchType.Brand.value,
    ).also {
        it.fieldUniqueName = "intendedProduct"
    },
    val canEdit: Boolean = true,
    var location: MyLocation? = null,
    val baseOperation: BaseOperation = BaseOperation(
        notes = FieldModel(
            type = FieldType.MultiLineText,
            name = getLocalizedString(R.string.comments),
        ).also {
            // The comment note is optional, so it is not marked as required.
            it.requiresFillType = false
        },
        attachments = arrayListOf(),
        operationDate = null,
    )
) : Parcelable, Operation {


    // Decides which assessment keys toMap sends. Product sends all of them, NonProduct sends all
    // but intendedProduct, and NoteAttachment sends none, leaving only the operation data,
    // comments, vintage and location.
    enum class Mode {
        Product,
        NonProduct,
        NoteAttachment
    }

    // The note, its place, date and files under the names the block screen reads them by.
    inner class Note {
        /**
         * Reads and writes baseOperation.notes directly, so text set here is what toMap sends as
         * comments.
         */
        var text: String
            get() = notes.stringValue
            set(value) {
                notes.stringValue = value
            }
        val who: String? get() = assessBy
    }

    // A new Note is made on each read. It keeps no state of its own, so any two instances show the
    // same data.
    val note: Note get() = Note()
    val where: MyLocation? get() = location
    val date: Date? get() = operationDate
    // The same list as baseOperation.attachments, typed as Task.
    val harvestList: List<Task> get() = attachments
    // fromJson leaves id null when the server sends no id or a non-Int id. Such a record counts as
    // new, and toMap sends no id for it.
    val isNew: Boolean get() = id == null

    // True only when every yield, date, method, grading and product field is empty and there is at
    // least one attachment or a non-empty note.
    val isComplete: Boolean
        get() = totalYield.isEmpty &&
            availableYield.isEmpty &&
            earliestHarvestDate.isEmpty &&
            expectedHarvestDate.isEmpty &&
            harvestMethod.isEmpty &&
            grading.isEmpty &&
            intendedProduct.isEmpty &&
            (baseOperation.attachments.isNotEmpty() || !baseOperation.notes.isEmpty)

    // Kept in the class body, so it takes no part in the constructor, equals or copy, and a copy
    // starts again at Product.
    var submissionMode: Mode = Mode.Product

    /** submissionMode, as the add-assessment screen names it. */
    var mode: Mode
        get() = submissionMode
        set(value) {
            submissionMode = value
        }

    // Starts from the operation's own JSON. Absent values are sent as JSONObject.NULL rather than
    // left out, except for keys skipped because of the mode or the location setting.
    fun toMap(
    ): MutableMap<String, Any?> {
        val json = this.baseOperation.toJson().toMutableMap()
        // The note and the operation date go out again under the keys comments and assessmentDate,
        // so their base keys are removed.
        json.remove("notes")
        json.remove("operationDate")
        //Remove the operation date and attach the assessment date instead
        json["assessmentDate"] = this.baseOperation.operationDate?.time
            ?: JSONObject.NULL

        this.id?.let { json["id"] = it }

        if(submissionMode != Mode.NoteAttachment) {
            json["producingForecast"] = this.totalYield.stringValue?.toDoubleOrNull()
                ?.let {
                    mapOf("value" to it, "unit" to this.totalYield.unit)
                } ?: JSONObject.NULL
            json["availableForecast"] = this.availableYield.stringValue?.toDoubleOrNull()
                ?.let {
                    mapOf("value" to it, "unit" to this.availableYield.unit)
                } ?: JSONObject.NULL
            // Dates are sent as epoch milliseconds, the same form fromJson reads.
            json["earliestHarvestDate"] = this.earliestHarvestDate.dateValue?.time
                ?: JSONObject.NULL
            json["expectedHarvestDate"] = this.expectedHarvestDate.dateValue?.time
                ?: JSONObject.NULL
            // Only the first selected option's code, HAND or MACHINE, is sent.
            json["harvestMethod"] = this.harvestMethod.selectedValues.firstOrNull()?.code
                ?: JSONObject.NULL
            // Grading is sent by id only, even though fromJson also reads a name for it.
            json["grading"] = this.grading.searchResult?.let { mapOf("id" to it.id) }
                ?: JSONObject.NULL
            val intendedProduct = this.intendedProduct.searchResult?.let {
                val resultId = it.id
                mutableMapOf<String, Any?>("id" to resultId).apply {
                    // A new (not yet created) product is sent by name
                    if (resultId == -1) {
                        put("name", it.name)
                    }
                }
            }
            // In NonProduct mode the product map is built but not sent, and the key is absent
            // rather than NULL.
            if (submissionMode == Mode.Product) {
                json["intendedProduct"] = intendedProduct ?: JSONObject.NULL
            }
        }

        // An empty note is sent as NULL, not as "".
        json["comments"] =
            (this.baseOperation.notes.stringValue?.takeIf { it.isNotEmpty() }
                ?: JSONObject.NULL)
        json["vintage"] = this.vintage

        // Location goes out only when the session allows block assessment locations. Without that
        // setting the key is absent even when a location is set.
        if (SessionManager.hasBlockAssessmentLocation()) {
            json["locationDetails"] = this.location?.toMap() ?: JSONObject.NULL
        }

        return json
    }

    companion object {

        // Reads a required value of the given type, logging and throwing when it is absent
        private inline fun <reified T> JSONObject.requireValue(key: String): T {
            // JSONObject.get throws JSONException for a missing key. A JSON null, or a value of
            // another type such as a numeric string where Int is asked, fails the safe cast and is
            // reported and thrown the same way.
            val value = get(key).takeIf { it != JSONObject.NULL } as? T
            if (value == null) {
                Log.d("appLog", "No value for $key")
                throw JSONException("No value for $key")
            }
            return value
        }

        /**
         * Returns null for a null object, a missing block or assessedBy object, or any exception
         * during the final construction. Optional values that are absent or of the wrong type
         * leave their field empty.
         */
        fun fromJson(json: JSONObject?): BlockHistoryDetails? {
            if (json == null) {
                return null
            }

            val baseOperation = BaseOperation(
                FieldModel(
                    type = FieldType.MultiLineText,
                    name = getLocalizedString(R.string.comments),
                ).also {
                    it.requiresFillType = false
                    // A missing or non-string comment becomes "", so the note text is never null
                    // here.
                    it.stringValue = json.opt("comments")
                        ?.takeIf { it != JSONObject.NULL } as? String
                        ?: ""
                },
                attachments = (json.opt("attachments")
                    ?.takeIf { it != JSONObject.NULL } as? JSONArray)
                    ?.let { array ->
                        buildList {
                            for (i in 0 until array.length()) {
                                // Non-object entries are skipped, and so are files that
                                // DownloadableFile.fromJson does not return as a Task, so the list
                                // can be shorter than the array.
                                val obj = array.optJSONObject(i) ?: continue
                                val file = DownloadableFile.fromJson(obj) as? Task
                                    ?: continue
                                add(file)
                            }
                        }.toMutableList()
                    }
                    ?: arrayListOf(),
                operationDate = (json.opt("assessmentDate")
                    ?.takeIf { it != JSONObject.NULL } as? Long)
                    ?.let { Date(it) }
            )

            // Defaults to false when absent, unlike the constructor default of true. It is copied
            // to the note and to each field below, which controls whether they can be edited.
            val canEdit = json.opt("canEdit")
                ?.takeIf { it != JSONObject.NULL } as? Boolean
                ?: false
            baseOperation.notes.canEdit = canEdit
            // The note also carries the assessment date.
            baseOperation.notes.dateValue = baseOperation.operationDate

            // A record without a block object is dropped here, before the try below.
            val blockJson = json.opt("block")
                ?.takeIf { it != JSONObject.NULL } as? JSONObject
                ?: return null

            val assessedByJson = json.opt("assessedBy")
                ?.takeIf { it != JSONObject.NULL } as? JSONObject
                ?: return null

            val harvestMethodString = json.opt("harvestMethod")
                ?.takeIf { it != JSONObject.NULL } as? String


            val harvestMethod = FieldModel(
                FieldType.PickList,
                getLocalizedString(R.string.harvestMethod),
            ).also {
                it.availableOptions = listOf(
                    PickListItem(0, getLocalizedString(R.string.hand), code = "HAND"),
                    PickListItem(0, getLocalizedString(R.string.machine), code = "MACHINE"),
                )
                it.groupKeyRawText = "2"
                it.fieldUniqueName = "harvestMethod"
                it.canEdit = canEdit
                // "HAND" selects option 0. Any other string, such as "MACHINE" or an unknown code,
                // selects option 1, so an unknown code shows as machine.
                if (harvestMethodString != null) {
                    it.selectedValues =
                        listOf(
                            if (harvestMethodString == "HAND") {
                                it.availableOptions[0]
                            } else {
                                it.availableOptions[1]
                            }
                        )
                }
            }

            // producingForecast is the total yield, the same key toMap writes.
            val producingForecastJson = json.opt("producingForecast")
                ?.takeIf { it != JSONObject.NULL } as? JSONObject

            val totalYield = FieldModel(
                FieldType.Number,
                getLocalizedString(R.string.totalYield),
            ).also { fm ->
                fm.unit = UnitSystems.Companion.getHeavyMassUnit()?.symbol ?: ""
                fm.fieldUniqueName = "totalYield"
                fm.groupKeyRawText = "1"
                fm.canEdit = canEdit
                fm.canBeNegative = false

                // A unit sent by the server replaces the default mass-unit symbol. A whole number
                // arrives as Int and is shown without decimals. A Double goes through
                // formatNumberWithRounding with 4. Any other number type leaves the field empty.
                producingForecastJson?.let { json ->
                    (json.opt("unit")
                        ?.takeIf { it != JSONObject.NULL } as? String)
                        ?.let {
                            fm.unit = it
                        }

                    (json.opt("value")
                        ?.takeIf { it != JSONObject.NULL } as? Int)
                        ?.let {
                            fm.stringValue = it.toString()
                        }

                    (json.opt("value")
                        ?.takeIf { it != JSONObject.NULL } as? Double)
                        ?.let {
                            fm.stringValue = formatNumberWithRounding(it, 4)
                        }
                }
            }

            val availForecastJson = json.opt("availableForecast")
                ?.takeIf { it != JSONObject.NULL } as? JSONObject
            val availableYield = FieldModel(
                FieldType.Number,
                getLocalizedString(R.string.availableForSale),
            ).also { fm ->
                fm.unit = UnitSystems.Companion.getHeavyMassUnit()?.symbol ?: ""
                fm.fieldUniqueName = "availableYield"
                fm.groupKeyRawText = "1"
                fm.canEdit = canEdit
                fm.canBeNegative = false

                // Parsed exactly like producingForecast above, so a change to one should be made
                // to both.
                availForecastJson?.let { json ->
                    (json.opt("unit")
                        ?.takeIf { it != JSONObject.NULL } as? String)
                        ?.let {
                            fm.unit = it
                        }

                    (json.opt("value")
                        ?.takeIf { it != JSONObject.NULL } as? Int)
                        ?.let {
                            fm.stringValue = it.toString()
                        }

                    (json.opt("value")
                        ?.takeIf { it != JSONObject.NULL } as? Double)
                        ?.let {
                            fm.stringValue = formatNumberWithRounding(it, 4)
                        }
                }
            }

            val earliestHarvestDate = FieldModel(
                FieldType.DatePicker,
                getLocalizedString(R.string.earliestHarvestDate),
            ).also { fm ->
                fm.groupKeyRawText = "2"
                fm.fieldUniqueName = "earliestHarvestDate"
                fm.canEdit = canEdit
                (json.opt("earliestHarvestDate")
                    ?.takeIf { it != JSONObject.NULL } as? Long)
                    ?.let {
                        // A date in any other form than a Long leaves the picker empty.
                        fm.dateValue = Date(it)
                    }
            }

            val expectedHarvestDate = FieldModel(
                FieldType.DatePicker,
                getLocalizedString(R.string.expectedHarvestDate),
            ).also { fm ->
                fm.groupKeyRawText = "2"
                fm.fieldUniqueName = "expectedHarvestDate"
                fm.canEdit = canEdit
                (json.opt("expectedHarvestDate")
                    ?.takeIf { it != JSONObject.NULL } as? Long)
                    ?.let {
                        fm.dateValue = Date(it)
                    }
            }

            val grading = FieldModel(
                FieldType.LiveSearch,
                getLocalizedString(R.string.grading),
                searchType = LiveSearchFragment.LiveSearchType.Grading.value,
            ).also { fm ->
                fm.fieldUniqueName = "grading"
                fm.canEdit = canEdit

                (json.opt("grading")?.takeIf { it != JSONObject.NULL } as? JSONObject)?.let { json ->
                    fm.searchResult = SimpleSearchResult()
                    (json.opt("id")
                        ?.takeIf { it != JSONObject.NULL } as? Int)
                        ?.let {
                            // A grading object without an id still leaves a searchResult set,
                            // keeping SimpleSearchResult's own id.
                            fm.searchResult?.id = it
                        }
                    (json.opt("value")
                        ?.takeIf { it != JSONObject.NULL } as? String)
                        ?.let {
                            fm.searchResult?.name = it
                        }
                }
            }

            val intendedProduct = FieldModel(
                FieldType.LiveSearch,
                getLocalizedString(R.string.product),
                listOf(ItemTag.Creatable),
                LiveSearchFragment.LiveSearchType.Brand.value,
            ).also { fm ->
                fm.fieldUniqueName = "intendedProduct"
                fm.canEdit = canEdit

                (json.opt("intendedProduct")?.takeIf { it != JSONObject.NULL } as? JSONObject)?.let { json ->
                    fm.searchResult = SimpleSearchResult()
                    (json.opt("id")
                        ?.takeIf { it != JSONObject.NULL } as? Int)
                        ?.let {
                            // toMap treats id -1 as a product that does not exist yet and sends
                            // its name along with it.
                            fm.searchResult?.id = it
                        }
                    (json.opt("name")
                        ?.takeIf { it != JSONObject.NULL } as? String)
                        ?.let {
                            fm.searchResult?.name = it
                        }
                    (json.opt("summary")
                        ?.takeIf { it != JSONObject.NULL } as? String)
                        ?.let {
                            fm.searchResult?.summary = it
                        }
                    (json.opt("type")
                        ?.takeIf { it != JSONObject.NULL } as? String)
                        ?.let {
                            fm.searchResult?.type = it
                        }
                }
            }

            val locationJson = json.opt("locationDetails")
                ?.takeIf { it != JSONObject.NULL } as? JSONObject
            // The location may be null here, and the constructor accepts null.
            val location = MyLocation.fromJson(locationJson)

            // requireValue throws when the block id, block name or vintage is missing or mistyped.
            // Any exception ends in null, and only requireValue logs the cause.
            return try {
                BlockHistoryDetails(
                    id = json.opt("id")?.takeIf { it != JSONObject.NULL } as? Int,
                    blockId = blockJson.requireValue<Int>("id"),
                    blockName = blockJson.requireValue<String>("name"),
                    vintage = json.requireValue<Int>("vintage"),
                    assessBy = assessedByJson.opt("name")
                        ?.takeIf { it != JSONObject.NULL } as? String,
                    totalYield = totalYield,
                    availableYield = availableYield,
                    earliestHarvestDate = earliestHarvestDate,
                    expectedHarvestDate = expectedHarvestDate,
                    harvestMethod = harvestMethod,
                    grading = grading,
                    intendedProduct = intendedProduct,
                    canEdit = canEdit,
                    location = location,
                    baseOperation = baseOperation
                )
            } catch (e: Exception) {
                null
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<BlockHistoryDetails> = object : Parcelable.Creator<BlockHistoryDetails> {
            override fun createFromParcel(parcel: Parcel): BlockHistoryDetails {

                // A leading 0 or 1 flag tells whether an id follows, matching writeToParcel.
                val id = if (parcel.readInt() == 0) null else parcel.readInt()
                val blockName = parcel.readString()!!
                val blockId = parcel.readInt()
                val vintage = parcel.readInt()
                val assessBy = parcel.readString()
                // The !! holds because writeToParcel always writes these fields non-null. The
                // class loader lets the FieldModel class be resolved.
                val totalYield = parcel.readParcelable<FieldModel>(BlockHistoryDetails::class.java.classLoader)!!
                val availableYield = parcel.readParcelable<FieldModel>(BlockHistoryDetails::class.java.classLoader)!!
                val earliestHarvestDate = parcel.readParcelable<FieldModel>(BlockHistoryDetails::class.java.classLoader)!!
                val expectedHarvestDate = parcel.readParcelable<FieldModel>(BlockHistoryDetails::class.java.classLoader)!!
                val harvestMethod = parcel.readParcelable<FieldModel>(BlockHistoryDetails::class.java.classLoader)!!
                val grading = parcel.readParcelable<FieldModel>(BlockHistoryDetails::class.java.classLoader)!!
                val intendedProduct = parcel.readParcelable<FieldModel>(BlockHistoryDetails::class.java.classLoader)!!
                val canEdit = parcel.readInt() != 0
                // The location was written inline with writeToParcel, with no class name, so it is
                // read directly through MyLocation.CREATOR after its presence flag.
                val location = if (parcel.readInt() == 0) null else MyLocation.CREATOR.createFromParcel(parcel)

                // baseOperation is the last block in the parcel and is also read inline.
                val baseOperation = BaseOperation.CREATOR.createFromParcel(parcel)

                return BlockHistoryDetails(
                    id,
                    blockName,
                    blockId,
                    vintage,
                    assessBy,
                    totalYield,
                    availableYield,
                    earliestHarvestDate,
                    expectedHarvestDate,
                    harvestMethod,
                    grading,
                    intendedProduct,
                    canEdit,
                    location,
                    baseOperation
                )
            }
            // The array starts filled with nulls for the platform to fill in.
            override fun newArray(size: Int): Array<BlockHistoryDetails?> {
                return arrayOfNulls<BlockHistoryDetails?>(size)
            }
        }
    }

    // The Operation members read and write baseOperation, so this object and its baseOperation
    // always agree.
    override val attachments
        get() = baseOperation.attachments

    override val confirmedExceptions
        get() = baseOperation.confirmedExceptions

    override val notes
        get() = baseOperation.notes

    override var operationDate: Date?
        get() = baseOperation.operationDate
        set(value) {
            baseOperation.operationDate = value
        }

    override val operationMode
        get() = baseOperation.operationMode

    // 0 means the parcel holds no file descriptors or other special objects.
    override fun describeContents(): Int {
        return 0
    }



    // The write order must match createFromParcel field by field. Reordering or adding a field on
    // only one side shifts every later read.
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(id)
        }
        out.writeString(blockName)
        out.writeInt(blockId)
        out.writeInt(vintage)
        out.writeString(assessBy)
        out.writeParcelable(totalYield, flags)
        out.writeParcelable(availableYield, flags)
        out.writeParcelable(earliestHarvestDate, flags)
        out.writeParcelable(expectedHarvestDate, flags)
        out.writeParcelable(harvestMethod, flags)
        out.writeParcelable(grading, flags)
        out.writeParcelable(intendedProduct, flags)
        out.writeInt(if (canEdit) 1 else 0)
        // A local copy lets the null check smart-cast the mutable location property.
        val location = this.location
        if (location == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            location.writeToParcel(out, flags)
        }
        baseOperation.writeToParcel(out, flags)
    }
}
