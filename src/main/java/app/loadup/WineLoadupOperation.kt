/*
 * Models a wine load-up operation as fixed batch, vintage, variety and region field models, plus a
 * list of dynamic fields, optional tax details, barrel and oak option lists and a volume unit. The
 * shared Operation members come from a wrapped base operation. fromJson builds an instance from a
 * server JSON object and returns null when anything required is missing. toMap turns the instance
 * back into a submission map from fieldsToSubmit and vessels, and both must be assigned before
 * toMap runs. writeToParcel and LoadupCreator carry the constructor values across a Parcel and
 * must keep the same read and write order.
 */
package app.loadup

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.BaseOperation
import app.model2.BaseStatus
import app.model2.FieldModel
import app.model2.Operation
import app.model2.Task
import app.model2.PickListItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import app.model2.OptionItem

class WineLoadupOperation(
    val batch: FieldModel,
    val batchVintage: FieldModel,
    val vintage: FieldModel,
    val variety: FieldModel,
    val region: FieldModel,
    var fields: List<FieldModel>,
    val taxState: TaxClassResponse?,
    val taxClass: FieldModel?,
    val barrelTypes: List<OptionItem>,
    val barrelFillTypes: List<OptionItem>,
    val oakTypes: List<OptionItem>,
    val volumeUnit: String,

    private val baseOperation: BaseOperation,
) : Parcelable, Operation {

    /**
     * These Operation members pass straight through to baseOperation, so this class holds no copy
     * of notes, mode, exceptions, attachments or date.
     */
    override val notes: FieldModel
        get() = baseOperation.notes
    override val operationMode: BaseStatus
        get() = baseOperation.operationMode
    override val confirmedExceptions: MutableSet<String>
        get() = baseOperation.confirmedExceptions
    override val attachments: List<Task>
        get() = baseOperation.attachments

    /**
     * The setter writes into the wrapped baseOperation, so the new date is seen by anything that
     * reads it from there.
     */
    override var operationDate: Date?
        get() = baseOperation.operationDate
        set(date) { baseOperation.operationDate = date }

    /**
     * Builds on the map from baseOperation.toJson() and adds two keys. "fields" is a JSONArray
     * with one object per fieldsToSubmit entry, and any entry whose toMap() is null is skipped, so
     * three fields with one null give an array of two. "vessels" is vessels' map as a JSONObject.
     * Reading either lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    fun toMap(): MutableMap<String, Any?> {
        val map = baseOperation.toJson()

        val dynamicFields: JSONArray = fieldsToSubmit
            .mapNotNull { field -> field.toMap()?.let { JSONObject(it) } }
            .let { JSONArray(it) }

        map["fields"] = dynamicFields
        val vesselsJson = vessels.toMap()
        // If vessels.toMap() returns null, the "vessels" key is still put, with a null value.
        map["vessels"] = vesselsJson?.let { JSONObject(it) }

        return map
    }

    /**
     * Not a constructor value, so it is not parcelled, compared or hashed. An instance rebuilt
     * from a Parcel needs it assigned again before toMap.
     */
    lateinit var vessels: FieldModel

    /**
     * Compares every constructor value, including baseOperation. The lateinit vessels and
     * fieldsToSubmit do not take part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WineLoadupOperation) return false
        if (batch != other.batch) return false
        if (batchVintage != other.batchVintage) return false
        if (vintage != other.vintage) return false
        if (variety != other.variety) return false
        if (region != other.region) return false
        if (fields != other.fields) return false
        if (taxState != other.taxState) return false
        if (taxClass != other.taxClass) return false
        if (barrelTypes != other.barrelTypes) return false
        if (barrelFillTypes != other.barrelFillTypes) return false
        if (oakTypes != other.oakTypes) return false
        if (volumeUnit != other.volumeUnit) return false
        if (baseOperation != other.baseOperation) return false

        return true
    }

    /**
     * Uses the same values as equals, with 31 as the multiplier, so equal instances hash alike. A
     * null taxState or taxClass adds 0.
     */
    override fun hashCode(): Int {
        var result = batch.hashCode()
        result = 31 * result + batchVintage.hashCode()
        result = 31 * result + vintage.hashCode()
        result = 31 * result + variety.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + fields.hashCode()
        result = 31 * result + (taxState?.hashCode() ?: 0)
        result = 31 * result + (taxClass?.hashCode() ?: 0)
        result = 31 * result + barrelTypes.hashCode()
        result = 31 * result + barrelFillTypes.hashCode()
        result = 31 * result + oakTypes.hashCode()
        result = 31 * result + volumeUnit.hashCode()
        result = 31 * result + baseOperation.hashCode()
        return result
    }

    override fun toString(): String {
        return "WineLoadupOperation(batch=$batch, batchVintage=$batchVintage, vintage=$vintage, variety=$variety, region=$region, fields=$fields, taxState=$taxState, taxClass=$taxClass, barrelTypes=$barrelTypes, barrelFillTypes=$barrelFillTypes, oakTypes=$oakTypes, volumeUnit=$volumeUnit, baseOperation=$baseOperation)"
    }

    /**
     * Kept apart from fields: toMap sends only this list, so the caller chooses which fields are
     * submitted.
     */
    lateinit var fieldsToSubmit: List<FieldModel>

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lists are written as a count followed by their items. The order here must match
     * LoadupCreator.createFromParcel item for item, or every later read gets the wrong data.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(batch, flags)
        out.writeParcelable(batchVintage, flags)
        out.writeParcelable(vintage, flags)
        out.writeParcelable(variety, flags)
        out.writeParcelable(region, flags)
        out.writeInt(fields.size)
        for (f in fields) out.writeParcelable(f, flags)
        // taxState is written with its own writeToParcel rather than writeParcelable, so a 0/1
        // flag comes first to tell the reader whether anything follows.
        if (taxState == null) out.writeInt(0) else { out.writeInt(1); taxState.writeToParcel(out, flags) }
        // writeParcelable accepts null, so a missing taxClass needs no flag here.
        out.writeParcelable(taxClass, flags)
        out.writeInt(barrelTypes.size)
        barrelTypes.forEach { out.writeParcelable(it, flags) }
        out.writeInt(barrelFillTypes.size)
        barrelFillTypes.forEach { out.writeParcelable(it, flags) }
        out.writeInt(oakTypes.size)
        oakTypes.forEach { out.writeParcelable(it, flags) }
        out.writeString(volumeUnit)
        baseOperation.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WineLoadupOperation> = LoadupCreator()

        // Reads a required value of type [T]; logs and throws when it is missing, null or of another type.
        private inline fun <reified T> requireValue(json: JSONObject, key: String): T {
            // JSONObject.get throws JSONException when the key is absent. A present JSON null, or
            // a value that is not a T, becomes null and reaches the log-and-throw below.
            val value = json.get(key)
                .let { if (it == JSONObject.NULL) null else it as? T }
            if (value == null) {
                Log.d("norvanoLog", "No value for $key")
                throw JSONException("No value for $key")
            }
            return value
        }

        /**
         * Returns null for null input, when BaseOperation.fromJson gives null, or when any
         * exception is thrown while building. Required keys are batch, batchVintage, vintage,
         * variety, region, fields and volumeUnit. The tax details and the three option lists are
         * optional.
         */
        fun fromJson(json: JSONObject?): WineLoadupOperation? {
            json ?: return null
            val base = BaseOperation.fromJson(json) ?: return null

            return try {
                // A missing, null or non-object taxDetails becomes an empty object, so the
                // taxState and taxClass lookups below simply produce null.
                val taxDetails = json.opt("taxDetails")
                    .let { if (it == null || it == JSONObject.NULL) null else it as? JSONObject }
                    ?: JSONObject()

                // Only batch, batchVintage, taxState and taxClass get a fieldUniqueName set here.
                // In "fields" and in the option lists, items that are not objects are dropped, so
                // [obj, 5, obj] yields two entries. A missing option list becomes an empty list.
                WineLoadupOperation(
                    batch = FieldModel(requireValue<JSONObject>(json, "batch")).also { it.fieldUniqueName = "batch" },
                    batchVintage = FieldModel(requireValue<JSONObject>(json, "batchVintage")).also { it.fieldUniqueName = "batchVintage" },
                    vintage = FieldModel(requireValue<JSONObject>(json, "vintage")),
                    variety = FieldModel(requireValue<JSONObject>(json, "variety")),
                    region = FieldModel(requireValue<JSONObject>(json, "region")),
                    fields = requireValue<JSONArray>(json, "fields")
                        .let { arr -> (0 until arr.length()).mapNotNull { idx -> arr.optJSONObject(idx)?.let { FieldModel(it) } } },

                    taxState = taxDetails.opt("taxState")
                        .let { if (it == null || it == JSONObject.NULL) null else it as? JSONObject }
                        ?.let { TaxClassResponse(it) }
                        ?.also { it.fieldUniqueName = "taxState" },
                    taxClass = taxDetails.opt("taxClass")
                        .let { if (it == null || it == JSONObject.NULL) null else it as? JSONObject }
                        ?.let { FieldModel(it) }
                        ?.also { it.fieldUniqueName = "taxClass" },

                    barrelTypes = json.opt("barrelTypes")
                        .let { if (it == null || it == JSONObject.NULL) null else it as? JSONArray }
                        ?.let { arr -> (0 until arr.length()).mapNotNull { idx -> arr.optJSONObject(idx)?.let { OptionItem(it) } } }
                        ?.toMutableList()
                        ?: mutableListOf(),

                    barrelFillTypes = json.opt("barrelFillTypes")
                        .let { if (it == null || it == JSONObject.NULL) null else it as? JSONArray }
                        ?.let { arr -> (0 until arr.length()).mapNotNull { idx -> arr.optJSONObject(idx)?.let { OptionItem(it) } } }
                        ?.toMutableList()
                        ?: mutableListOf(),

                    oakTypes = json.opt("oakTypes")
                        .let { if (it == null || it == JSONObject.NULL) null else it as? JSONArray }
                        ?.let { arr -> (0 until arr.length()).mapNotNull { idx -> arr.optJSONObject(idx)?.let { OptionItem(it) } } }
                        ?.toMutableList()
                        ?: mutableListOf(),

                    volumeUnit = requireValue<String>(json, "volumeUnit"),
                    baseOperation = base
                )
            } catch (_: Exception) {
                // Every exception ends here, including the JSONException from requireValue and any
                // error from the model constructors, so callers only ever see null.
                null
            }
        }

    }

    class LoadupCreator : Parcelable.Creator<WineLoadupOperation> {
        override fun createFromParcel(parcel: Parcel): WineLoadupOperation {
            // This class's loader is passed so readParcelable can resolve the FieldModel and
            // OptionItem classes.
            val cl = WineLoadupOperation::class.java.classLoader

            // These values are non-null when written, so !! only fails if the Parcel does not
            // match writeToParcel's layout.
            val batch = parcel.readParcelable<FieldModel>(cl)!!
            val batchVintage = parcel.readParcelable<FieldModel>(cl)!!
            val vintage = parcel.readParcelable<FieldModel>(cl)!!
            val variety = parcel.readParcelable<FieldModel>(cl)!!
            val region = parcel.readParcelable<FieldModel>(cl)!!

            // Reads the count written by writeInt(fields.size), then that many items in order.
            val fields = List(parcel.readInt()) { parcel.readParcelable<FieldModel>(cl)!! }

            // Any nonzero flag means a TaxClassResponse was written directly after it.
            val taxState = when (parcel.readInt()) {
                0 -> null
                else -> TaxClassResponse.CREATOR.createFromParcel(parcel)
            }
            // Left nullable, because writeParcelable may have written a null taxClass.
            val taxClass = parcel.readParcelable<FieldModel>(cl)

            val barrelTypes = List(parcel.readInt()) { parcel.readParcelable<OptionItem>(cl)!! }
            val barrelFillTypes = List(parcel.readInt()) { parcel.readParcelable<OptionItem>(cl)!! }
            val oakTypes = List(parcel.readInt()) { parcel.readParcelable<OptionItem>(cl)!! }

            val volumeUnit = parcel.readString()!!
            // The base operation is read last, mirroring its position at the end of writeToParcel.
            val baseOp = BaseOperation.CREATOR.createFromParcel(parcel)

            return WineLoadupOperation(
                batch,
                batchVintage,
                vintage,
                variety,
                region,
                fields,
                taxState,
                taxClass,
                barrelTypes,
                barrelFillTypes,
                oakTypes,
                volumeUnit,
                baseOperation = baseOp,
            )
        }

        override fun newArray(size: Int): Array<WineLoadupOperation?> =
            arrayOfNulls(size)
    }
}
