/*
 * Holds one block as six required FieldModel fields plus a list of extra FieldModel details, and
 * converts it to and from JSON, an Android Parcel and a plain map. fromJson builds a record from a
 * JSONObject and fails on any missing required field, while toMap puts every field into one JSON
 * array under "fields". writeToParcel and the Parcel constructor must use the same order: id flag,
 * six fields, then the extra list. CREATOR rebuilds records through that constructor.
 */
package norvano.block

import app.model2.FieldModel
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so records are created only by fromJson or from a Parcel.
 */
class BlockRecord private constructor(
    private val recordId: Int?,
    val name: FieldModel,
    val noOfRows: FieldModel,
    val variety: FieldModel,
    val grower: FieldModel,
    val vineyard: FieldModel,
    val region: FieldModel,
    val extraDetails: List<FieldModel>
): ParcelableItem {
    /**
     * Fields enter the array in declaration order, followed by extraDetails. A field whose toMap
     * returns null is dropped, and recordId is never included.
     */
    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()

        val fields = JSONArray().apply {
            listOf(
                name, noOfRows, variety, grower, vineyard, region, *extraDetails.toTypedArray()
            ).mapNotNull { it.toMap()?.let { fieldMap -> JSONObject(fieldMap) } }.forEach { put(it) }
        }

        map["fields"] = fields
        return map
    }

    /**
     * Reads in writeToParcel's order: a 0 flag means no id, and any other flag is followed by the
     * id. Each !! throws if a required field comes back null.
     */
    constructor (parcel: Parcel): this (
        recordId = if (parcel.readInt() != 0) parcel.readInt() else null,
        name = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        noOfRows = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        variety = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        grower = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        vineyard = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        region = parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        extraDetails = ArrayList<FieldModel>().apply {
            // readList fills the freshly created list in place.
            parcel.readList(this, FieldModel::class.java.classLoader)
        }
    )

    /**
     * The flag write inside let runs while the outer writeInt's argument is evaluated, so it lands
     * before the id. Any reordering here must be mirrored in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // a present id is written as the flag 1 followed by the value, a missing one as a single 0
        dest.writeInt(recordId?.let { dest.writeInt(1); it } ?: 0)
        dest.writeParcelable(name, flags)
        dest.writeParcelable(noOfRows, flags)
        dest.writeParcelable(variety, flags)
        dest.writeParcelable(grower, flags)
        dest.writeParcelable(vineyard, flags)
        dest.writeParcelable(region, flags)
        dest.writeList(extraDetails)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlockRecord> = object : Parcelable.Creator<BlockRecord> {
            override fun createFromParcel(source: Parcel): BlockRecord =
                BlockRecord(source)

            override fun newArray(size: Int): Array<BlockRecord?> = arrayOfNulls(size)
        }

        /**
         * A null input yields null rather than an exception.
         */
        fun fromJson(json: JSONObject?): BlockRecord? {

            if (json == null) return null

            // With {"id": 7} the id is 7. With a missing id, a JSON null or a non-Int value such
            // as "7", it becomes null.
            val recordId = json.opt("id").takeIf { it != JSONObject.NULL }.let { it as? Int  }

            // get throws JSONException for a missing key. A JSON null or a non-object value is
            // logged and also rejected with JSONException, so one bad required field fails the
            // whole record.
            val name = FieldModel(json.get("name").takeIf {
                it != JSONObject.NULL}
                as? JSONObject ?: run {
                    Log.d("appLog", "No value for name")
                    throw JSONException("No value for name")
                }).apply { fieldUniqueName = "name" }
            val noOfRows = FieldModel(json.get("numberOfRows").takeIf {
                it != JSONObject.NULL
            } as? JSONObject ?: run {
                Log.d("appLog", "No value for numberOfRows")
                throw JSONException("No value for numberOfRows")
            }).apply { fieldUniqueName = "noOfRows" }
            val variety = FieldModel(json.get ("variety").takeIf {
                it !=JSONObject.NULL
            } as? JSONObject ?: run {
                Log.d("appLog", "No value for variety")
                throw JSONException("No value for variety")
            }).apply { fieldUniqueName = "variety:Varietal" }
            val grower = FieldModel( json.get("grower").takeIf {
                it !=JSONObject.NULL
            } as? JSONObject ?: run {
                Log.d("appLog", "No value for grower")
                throw JSONException("No value for grower")
            }).apply { fieldUniqueName = "grower:Grower" }
            val vineyard = FieldModel(json.get("vineyard").takeIf {
                it !=JSONObject.NULL
            } as? JSONObject ?: run {
                Log.d("appLog", "No value for vineyard")
                throw JSONException("No value for vineyard")
            }).apply { fieldUniqueName = "vineyard:Vineyard" }
            val region = FieldModel(json.get("region").takeIf {
                it !=JSONObject.NULL
            } as? JSONObject ?: run {
                Log.d("appLog", "No value for region")
                throw JSONException("No value for region")
            }).apply {
                fieldUniqueName = "region:Region"
                // Of the six required fields, only region is marked as flagged.
                isFlagged = true
            }

            // A missing, null or non-array extraDetails gives an empty list. Entries that are not
            // objects are skipped, so [{...}, 3, {...}] yields two FieldModels.
            val extraDetails = json.let { js ->
                js.opt("extraDetails").let {
                    if (it == null || it == JSONObject.NULL) null else it as? JSONArray
                }?.let {
                    ArrayList<FieldModel>().apply { for(i in 0 until it.length()) { it.optJSONObject(i)?.let { obj -> add(FieldModel(obj)) } } }.toList()
                }
            } ?: listOf()
            return BlockRecord(recordId, name, noOfRows, variety, grower, vineyard, region, extraDetails )
        }
    }
}
