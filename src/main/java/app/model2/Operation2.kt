/*
 * Represents one weighing operation: its ids, edit and delete permissions, a mode, fixed gross,
 * tare, net, scale and truck rego fields, optional extra fields, bin field groups, attachments and
 * notes. The companion's fromJson parses a server JSONObject into an instance and gives null when
 * a mandatory key is missing or malformed. toJson builds the outgoing map, and the field set it
 * sends depends on the mode. writeToParcel and the private Parcel constructor form a matched pair:
 * every value is written and read back at the same position, with nullable values preceded by a
 * 1/0 presence flag.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.barrel3.WeightItem
import app.scale.BinFieldGroup
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The primary constructor is private, so instances come only from fromJson or the Parcel
 * constructor; operationId, binFields, attachments and operationDate stay reassignable afterwards.
 */
class Operation2 private constructor(

    // Operation ID, nullable.
    var operationId: Int?,

    // Task ID, nullable.
    val taskId: Int?,

    // Block ID, nullable.
    val blockId: Int?,

    // Booking ID, nullable.
    val bookingId: Int?,

    // Whether or not the operation can be edited.
    val canEdit: Boolean,

    // Whether or not the operation can be deleted.
    val canDelete: Boolean,

    // Optional block name
    val blockName: String?,

    val mode: OperationMode,

    // Bin fields, encoded separately when in bin mode.
    var binFields: List<BinFieldGroup>,

    val receivalDetails: List<ProductFieldPair>,

    val fruitColor: String,

    val block: FieldModel?,
    val gross: FieldModel,
    val tare: FieldModel,
    val net: FieldModel,
    val scale: WeightItem,
    val truckRego: FieldModel,
    val fields: List<FieldModel>,
    var attachments: MutableList<Task>,
    val exceptionList: MutableSet<String> = mutableSetOf(),
    val notes: FieldModel? = null,
    val defaultTareUnit: String,
    val defaultWeightUnit: String,

    // Operation date; only encoded when set.
    var operationDate: Long? = null,
      ) : ParcelableItem {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Operation2> = object : Parcelable.Creator<Operation2> {

            override fun createFromParcel(source: Parcel): Operation2 {
                // Delegates to the private Parcel constructor, which must consume values in the
                // same order writeToParcel produced them.
                return Operation2(source)
            }

            override fun newArray(size: Int): Array<Operation2?> {
                return arrayOfNulls(size)
            }
        }

        private inline fun Parcel.readNullableInt(): Int? {
            // Reads the presence flag first; a 0 means no value follows, so nothing more is
            // consumed. Example: the ints 1 then 42 give 42, while a lone 0 gives null and leaves
            // the next value for the following read.
            return if (readInt() != 0) readInt() else null
        }

        private inline fun Parcel.readNullableLong(): Long? {
            return if (readInt() != 0) readLong() else null
        }

        private inline fun Parcel.readNullableString(): String? {
            return if (readInt() != 0) readString() else null
        }

        private inline fun <reified T: Parcelable> Parcel.readNullableParcelable(): T? {
            // With a flag of 1 the parcelable is read with T's class loader and asserted non-null;
            // a flag of 0 yields null without reading further.
            return if (readInt() != 0) readParcelable<T>(T::class.java.classLoader)!! else null
        }

        private inline fun <reified T: Parcelable> Parcel.readParcelable(): T {
            return readParcelable<T>(T::class.java.classLoader)!!
        }

        private inline fun <reified T: Any> Parcel.readList(): ArrayList<T> {
            // Fills a fresh ArrayList from the parcel, resolving element classes through T's class
            // loader.
            val ret = ArrayList<T>()
            @Suppress("UNCHECKED_CAST")
            readList(ret, T::class.java.classLoader)
            return ret
        }

        private inline fun Parcel.readMode(): OperationMode {
            val modeIdx = readInt()
            // Maps the ordinal written by writeToParcel back to a constant, e.g. 0 gives
            // NormalMode and 1 gives BinMode; a negative index gives Unknown.
            return if (modeIdx >= 0) OperationMode.entries[modeIdx] else OperationMode.Unknown
        }

        /**
         * Any JSONException, including those thrown on purpose below for missing mandatory keys,
         * is caught and turned into a null result, so callers see either a complete operation or
         * null.
         */
        fun fromJson(data: JSONObject): Operation2? {
            return try {
                // opt returns null for absent keys, and the safe cast keeps only values held as
                // Int, so each of the four ids is null otherwise.
                val operationId = data.opt("operationId") as? Int?
                val taskId = data.opt("taskId") as? Int?
                val blockId = data.opt("blockId") as? Int?
                val bookingId = data.opt("bookingId") as? Int?
                val canEdit = data.get("canEdit").takeIf { it != JSONObject.NULL } as? Boolean
                    ?: run {
                        // data.get already throws for an absent key; this branch handles a present
                        // JSON null or a non-Boolean value by logging and throwing, which ends the
                        // parse with null.
                        Log.d("norvanoLog", "No value for canEdit")
                        throw JSONException("No value for canEdit")
                    }

                val canDelete = data.get("canDelete").takeIf { it != JSONObject.NULL } as? Boolean
                    ?: run {
                        Log.d("norvanoLog", "No value for canDelete")
                        throw JSONException("No value for canDelete")
                    }

                val blockName = data.opt("blockName") as? String?

                val mode = OperationMode.fromRawValue(data.opt("mode") as? String ?: "")

                // receivalDetails is mandatory and must be a JSON array, otherwise the whole
                // operation fails to parse.
                val receivalDetails = data.get("receivalDetails").takeIf { it != JSONObject.NULL } as? JSONArray ?: run {
                    Log.d("norvanoLog", "No value for receivalDetails")
                    throw JSONException("No value for receivalDetails")
                }

                val receivalDetailsMapped = mutableListOf<ProductFieldPair>()
                for (counter in 0 until receivalDetails.length()) {
                    // Non-object entries are skipped silently, but an object that ProductFieldPair
                    // cannot parse fails the whole operation.
                    val jsonObj = receivalDetails.optJSONObject(counter)
                    if (jsonObj != null) {
                        receivalDetailsMapped.add((ProductFieldPair.fromJson(jsonObj)
                            ?: throw JSONException("mandatory object (ProductFieldPair) was null")))
                    }
                }

                // binFields is optional: an absent key or a non-array value gives an empty list.
                val binFields = if ((data.opt("binFields") as? JSONArray?) != null) {
                    val binFields = data.opt("binFields") as JSONArray
                    val mapped = mutableListOf<BinFieldGroup>()

                    for (counter in 0 until binFields.length()) {
                        val jsonObj = binFields.optJSONObject(counter)
                        if (jsonObj != null) {
                            // Unlike receival details, a group that fails to parse is simply
                            // dropped; each kept group first has its gross field barred from
                            // negative values.
                            val binFieldGroup = BinFieldGroup.fromJson(jsonObj)
                            // Niche case: For allowable negativity, set to "false"
                            // in 'gross's case.
                            binFieldGroup?.grossField?.canBeNegative = false

                            if (binFieldGroup != null)
                                mapped.add(binFieldGroup)
                        }
                    }

                    mapped
                } else listOf()

                val fruitColor = data.get("fruitColor").takeIf { it != JSONObject.NULL } as? String
                    ?: run {
                        Log.d("norvanoLog", "No value for fruitColor")
                        throw JSONException("No value for fruitColor")
                    }

                // A missing or non-object block leaves block null, which later keeps it out of
                // allFields.
                val block = (data.opt("block") as? JSONObject)?.let { FieldModel(it) }

                val gross = FieldModel(
                    data.get("gross").takeIf { it != JSONObject.NULL } as? JSONObject
                        ?: run {
                            Log.d("norvanoLog", "No value for gross")
                            throw JSONException("No value for gross")
                        }
                )
                // The names are assigned after construction, so gross, tare and net always carry
                // these fixed names whatever the JSON held.
                gross.fieldUniqueName = "gross"

                val tare = FieldModel(
                    data.get("tare").takeIf { it != JSONObject.NULL } as? JSONObject
                        ?: run {
                            Log.d("norvanoLog", "No value for tare")
                            throw JSONException("No value for tare")
                        }
                )
                tare.fieldUniqueName = "tare"

                val net = FieldModel(
                    data.get("net").takeIf { it != JSONObject.NULL } as? JSONObject
                        ?: run {
                            Log.d("norvanoLog", "No value for net")
                            throw JSONException("No value for net")
                        }
                )
                // The net field's fixed name is spelled nett, not net.
                net.fieldUniqueName = "nett"

                // Hard-codes the field's model.
                val scale = WeightItem(
                    data.get("scale").takeIf { it != JSONObject.NULL } as? JSONObject
                        ?: run {
                            Log.d("norvanoLog", "No value for scale")
                            throw JSONException("No value for scale")
                        }
                )
                // The scale is built as a WeightItem rather than a FieldModel and gets its own
                // fixed name.
                scale.fieldUniqueName = "scales:WeighStation"

                // truckRego is mandatory like the weights but keeps whatever name FieldModel gives
                // it.
                val truckRego = FieldModel(
                    data.get("truckRego").takeIf { it != JSONObject.NULL } as? JSONObject
                        ?: run {
                            Log.d("norvanoLog", "No value for truckRego")
                            throw JSONException("No value for truckRego")
                        }
                )

                // Extra fields are optional; non-object entries are skipped and an absent array
                // gives an empty list.
                val fields = (data.opt("fields") as? JSONArray?)?.let {
                    val mapped = mutableListOf<FieldModel>()

                    for (idx in 0 until it.length()) {
                        val field = it.optJSONObject(idx)

                        if (field != null)
                            mapped.add(FieldModel(field))
                    }

                    mapped
                } ?: listOf()

                val attachments = (data.opt("attachments") as? JSONArray?)?.let { attachmentsArray ->
                    (0 until attachmentsArray.length()).mapNotNull { idx ->
                        attachmentsArray.optJSONObject(idx)?.let {
                            // Attachments are parsed as DownloadableFile and stored as Task, so
                            // toJson and writeToParcel work on the Task type.
                            DownloadableFile.fromJson(it) as Task
                        }
                    }
                }?.toMutableList() ?: mutableListOf()

                // Without a notes object a blank, optional, editable multi-line notes field is
                // created, so notes is never null after fromJson.
                val notes = (data.opt("notes") as? JSONObject)?.let { FieldModel(it) } ?: FieldModel(
                    FieldType.MultiLineText,
                    "Notes"
                ).apply {
                    fieldUniqueName = "notes"
                    isMandatory = false
                    this.canEdit = true
                    canRefresh = false
                }

                // Missing or non-string units default to the empty string.
                val defaultTareUnit = data.opt("defaultTareUnit") as? String ?: ""
                val defaultWeightUnit = data.opt("defaultWeightUnit") as? String ?: ""
                // operationDate is kept only when the JSON holds it as a Long.
                val operationDate = data.opt("operationDate") as? Long?

                Operation2(
                    operationId,
                    taskId,
                    blockId,
                    bookingId,
                    canEdit,
                    canDelete,
                    blockName,
                    mode,
                    binFields,
                    receivalDetailsMapped,
                    fruitColor,
                    block,
                    gross,
                    tare,
                    net,
                    scale,
                    truckRego,
                    fields,
                    attachments,
                    notes = notes,
                    defaultTareUnit = defaultTareUnit,
                    defaultWeightUnit = defaultWeightUnit,
                    operationDate = operationDate)
            } catch (e: JSONException) {
                // The null result covers every parse failure; no partial operation is returned.
                null
            }
        }
    }

    enum class OperationMode(val value: String) {
        NormalMode("normalMode"),
        BinMode("binMode"),
        Unknown("");

        companion object {
            /**
             * Matching is exact and case-sensitive: "binMode" gives BinMode, while any other
             * string, the empty one included, gives Unknown.
             */
            fun fromRawValue(rawValue: String): OperationMode {
                return if (rawValue == NormalMode.value) {
                    NormalMode
                } else if (rawValue == BinMode.value) {
                    BinMode
                } else {
                    Unknown
                }
            }
        }
    }

    /** The three weights: gross, tare and net. */
    @get:JvmName("weightFieldList")
    val weightFields: List<FieldModel> get() = listOf(gross, tare, net)

    /**
     * Order is gross, tare, net, scale, truckRego, then the extra fields, with block last when
     * present; a read-only copy is returned.
     */
    private fun allFields(): List<FieldModel> {
        val mutList = mutableListOf(gross, tare, net, scale, truckRego)
        mutList.addAll(fields)

        block?.let { mutList.add(it) }

        return mutList.toList()
    }

    /**
     * Returns the same three fields as weightFields; the property's getter is renamed on the JVM
     * so the two functions do not clash.
     */
    fun getWeightFields(): List<FieldModel> {
        return listOf(gross, tare, net)
    }

    /// Encodes this Operation2 instance as JSON.
    fun toJson(): Map<String, Any?> {
        // Values are primitives, JSONArray or JSONObject; null ids are still stored as explicit
        // null entries.
        val map = mutableMapOf<String, Any?>()

        map["operationId"] = operationId
        map["mode"] = mode.value

        map["attachments"] = JSONArray().apply {
            // Each attachment is serialised through its extras map.
            for (obj in attachments.map { JSONObject(it.extras) }) {
                put(obj)
            }
        }

        map["exceptionList"] = JSONArray().apply {
            for (obj in exceptionList) {
                put(obj)
            }
        }

        map["blockId"] = blockId
        map["taskId"] = taskId
        map["bookingId"] = bookingId

        // notes becomes null when the field is null or its toMap gives null.
        map["notes"] = notes?.toMap()?.let { JSONObject(it) }

        // Add different fields in binmode than normalmode
        when (mode) {
            // In bin mode, fields carries only scale, truckRego and the extra fields; gross, tare,
            // net and block are left out and the binFields groups are sent as well.
            OperationMode.BinMode -> {
                val interimFields = mutableListOf(scale, truckRego)
                interimFields.addAll(fields)

                map["binFields"] = JSONArray().apply {
                    for (obj in binFields.map { JSONObject(it.toJson()) }) {
                        put(obj)
                    }
                }

                map["fields"] = JSONArray().apply {
                    // Fields whose toMap returns null are dropped from the array.
                    for (obj in interimFields.mapNotNull { it.toMap()?.let { it1 -> JSONObject(it1) } }) {
                        put(obj)
                    }
                }
            }
            else -> {
                // NormalMode and Unknown both send every field from allFields and no binFields
                // key.
                map["fields"] = JSONArray().apply {
                    for (obj in allFields().mapNotNull { it.toMap()?.let { it1 -> JSONObject(it1) } }) {
                        put(obj)
                    }
                }
            }
        }

        // Unlike the ids, operationDate gets a key only when it is set.
        operationDate?.let { map["operationDate"] = it }
        return map
    }

    fun toIdMap(): Map<String, Int> {
        return mutableMapOf<String, Int>().apply {
            // Only non-null ids are added, e.g. operationId 5 with taskId null gives just
            // operationId mapped to 5.
            operationId?.let { this["operationId"] = it }
            taskId?.let { this["taskId"] = it }
        }
    }

    override fun describeContents(): Int {
        // Returns the ParcelableItem default unchanged.
        return super.describeContents()
    }

    /**
     * Write order is a contract with the Parcel constructor below; a new field must be written and
     * read at the same position or every later read is shifted.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable ints are written with a presence flag first
        operationId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }
        taskId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }
        blockId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }
        bookingId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }
        // canEdit and canDelete must be read back through readBoolean, in the same
        // order.
        dest.writeBoolean(canEdit)
        // Written as booleans in this order; the constructor reads them back the same way.
        dest.writeBoolean(canDelete)

        // Write as nullable string
        blockName?.let {
            dest.writeInt(1)
            dest.writeString(it)
        } ?: run {
            dest.writeInt(0)
        }

        // The ordinal is stored instead of the raw string, e.g. BinMode writes 1, so reordering
        // the enum changes how parcels are read.
        dest.writeInt(mode.ordinal)
        dest.writeList(binFields)
        dest.writeList(receivalDetails)
        // fruitColor is written without a flag; the reader falls back to the empty string if it
        // comes back null.
        dest.writeString(fruitColor)
        block?.let {
            dest.writeInt(1)
            dest.writeParcelable(it, flags)
        } ?: run {
            dest.writeInt(0)
        }
        // gross, tare, net, scale and truckRego are written without flags, since the reader
        // asserts each is non-null.
        dest.writeParcelable(gross, flags)
        dest.writeParcelable(tare, flags)
        dest.writeParcelable(net, flags)
        dest.writeParcelable(scale, flags)
        dest.writeParcelable(truckRego, flags)

        dest.writeList(fields)
        // Copies are written; exceptionList is read back as a list and turned into a set again.
        dest.writeList(attachments.toList())
        dest.writeList(exceptionList.toList())
        notes?.let {
            dest.writeInt(1)
            dest.writeParcelable(it, flags)
        } ?: run {
            dest.writeInt(0)
        }

        // Both units are written without flags and read back with an empty-string fallback.
        dest.writeString(defaultTareUnit)
        dest.writeString(defaultWeightUnit)

        // operationDate comes last and, like the ids, is preceded by a presence flag.
        operationDate?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: kotlin.run {
            dest.writeInt(0)
        }
    }

    /**
     * Reads each value with the helper that matches how writeToParcel wrote it, in the same order:
     * flagged helpers for nullable values, plain reads for the rest.
     */
    private constructor(parcel: Parcel): this (
        operationId = parcel.readNullableInt(),
        taskId = parcel.readNullableInt(),
        blockId = parcel.readNullableInt(),
        bookingId = parcel.readNullableInt(),
        canEdit = parcel.readBoolean(),
        canDelete = parcel.readBoolean(),
        blockName = parcel.readNullableString(),
        mode = parcel.readMode(),
        binFields = parcel.readList(),
        receivalDetails = parcel.readList(),
        fruitColor = parcel.readString() ?: "",
        block = parcel.readNullableParcelable(),
        gross = parcel.readParcelable(),
        tare = parcel.readParcelable(),
        net = parcel.readParcelable(),
        scale = parcel.readParcelable(),
        truckRego = parcel.readParcelable(),
        fields = parcel.readList(),
        attachments = parcel.readList(),
        exceptionList = parcel.readList<String>().toMutableSet(),
        notes = parcel.readNullableParcelable(),
        defaultTareUnit = parcel.readString() ?: "",
        defaultWeightUnit = parcel.readString() ?: "",
        operationDate = parcel.readNullableLong()
    )
}
