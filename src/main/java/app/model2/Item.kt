/*
 * Holds one item record that can be built from a JSON object or carried through an Android Parcel.
 * fromJson treats some keys as required and others as optional, and it returns null when any
 * required key fails. writeToParcel and the private Parcel constructor must handle the fields in
 * the same order, and each nullable field is preceded by a 1/0 presence flag. CREATOR gives the
 * Android framework access to that constructor. The primary constructor is private, so instances
 * come only from fromJson or from a Parcel.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Being a data class, equality and hashCode compare all fourteen fields, including the four lists
 * element by element.
 */
data class Item private constructor(
    val id:Int,
    val name:String,
    val description:String?,
    val itemCode:String?,
    val itemId:Int?,
    val allergen:Boolean,
    val allergenText:String?,
    val maxPrecision:Int,
    val locations:List<PickListItem>?,
    val lots:List<PickListItem>?,
    val routingRequired: Boolean,
    val amtUnit:String,
    val volumeRateUnits:List<DefaultOptionResult>?,
    val weightRateUnits:List<DefaultOptionResult>?
):ParcelableItem {

    /**
     * The value is taken from ParcelableItemDefaults rather than computed from this item's fields.
     */
    override fun describeContents(): Int = ParcelableItem.ParcelableItemDefaults.describeContents(this)


    /**
     * Fields are written in declaration order, and the Parcel constructor reads them back in that
     * same order, so adding, removing or reordering a field means changing both places together or
     * every later field is misread. For example, a null description writes a single 0 and no
     * string, so the reader reads the 0 and skips the string read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

        // Int id
        dest.writeInt(id)

        // String name
        dest.writeString(name)

        // String? description
        if (description != null) {
            // A flag of 1 comes before the value, and the reader checks for non-zero before
            // reading it.
            dest.writeInt(1)
            dest.writeString(description)
        } else {
            dest.writeInt(0)
        }

        // String? itemCode
        if (itemCode != null) {
            dest.writeInt(1)
            dest.writeString(itemCode)
        } else {
            dest.writeInt(0)
        }

        // Int? itemId
        if (itemId != null) {
            // The Int? is sent as an int flag followed by an int, so a null itemId is distinct
            // from an itemId of 0.
            dest.writeInt(1)
            dest.writeInt(itemId)
        } else {
            dest.writeInt(0)
        }

        // Boolean allergen
        dest.writeBoolean(allergen)

        // String? allergenText
        if (allergenText != null) {
            dest.writeInt(1)
            dest.writeString(allergenText)
        } else {
            dest.writeInt(0)
        }

        // Int maxPrecision
        dest.writeInt(maxPrecision)

        // List<PickListItem>? locations
        if (locations != null) {
            dest.writeInt(1)
            // writeList writes each element by its runtime type, and the reader restores the
            // elements using PickListItem's class loader.
            dest.writeList(locations)
        } else {
            dest.writeInt(0)
        }

        // List<PickListItem>? lots
        if (lots != null) {
            dest.writeInt(1)
            dest.writeList(lots)
        } else {
            dest.writeInt(0)
        }

        // Boolean routingRequired
        dest.writeBoolean(routingRequired)

        // String amtUnit
        dest.writeString(amtUnit)

        // List<DefaultOptionResult>? volumeRateUnits
        if(volumeRateUnits != null) {
            dest.writeInt(1)
            dest.writeList(volumeRateUnits)
        } else {
            dest.writeInt(0)
        }

        // List<DefaultOptionResult>? weightRateUnits
        if(weightRateUnits != null) {
            dest.writeInt(1)
            dest.writeList(weightRateUnits)
        } else {
            dest.writeInt(0)
        }

    }

    /**
     * Kotlin evaluates the arguments left to right, so each presence flag is read just before its
     * value, which matches the layout written by writeToParcel. If readString returns null, name
     * and amtUnit fall back to "".
     */
    private constructor(p: Parcel) : this(
        // Int id
        p.readInt(),
        // String name
        p.readString() ?: "",
        // String? description
        if(p.readInt() != 0) p.readString() else null,
        // String? itemCode
        if(p.readInt() != 0) p.readString() else null,
        // Int? itemId
        if(p.readInt() != 0) p.readInt() else null,
        // Boolean allergen
        p.readBoolean(),
        // String? allergenText
        if(p.readInt() != 0) p.readString() else null,
        // Int maxPrecision
        p.readInt(),
        // List<PickListItem>? locations
        if(p.readInt() != 0) ArrayList<PickListItem>().also { p.readList(it, PickListItem::class.java.classLoader) } else null,
        // List<PickListItem>? lots
        if(p.readInt() != 0) ArrayList<PickListItem>().also { p.readList(it, PickListItem::class.java.classLoader) } else null,
        // Boolean routingRequired
        p.readBoolean(),
        // String amtUnit
        p.readString() ?: "",
        // List<DefaultOptionResult>? volumeRateUnits
        if(p.readInt() != 0) ArrayList<DefaultOptionResult>().also { p.readList(it, DefaultOptionResult::class.java.classLoader) } else null,
        // List<DefaultOptionResult>? weightRateUnits
        if(p.readInt() != 0) ArrayList<DefaultOptionResult>().also { p.readList(it, DefaultOptionResult::class.java.classLoader) } else null
    )

    companion object {
        // With @JvmField, CREATOR is exposed as a plain static field, which is where Android looks
        // for it when recreating a Parcelable.
        @JvmField
        val CREATOR = object : Parcelable.Creator<Item?> {
            override fun createFromParcel(source: Parcel): Item = Item(source)
            // The array holds only nulls, and the framework fills its slots.
            override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
        }

        fun fromJson(obj: JSONObject?): Item? {

            // A null input gives a null result, not an exception.
            if(obj == null) return null

            // opt gives null for a missing key and JSONObject.NULL for an explicit JSON null. A
            // value that is not an array is also turned into null by the as? cast, so the item is
            // still built, just without locations.
            val locationsArray: JSONArray? = obj.opt("locations").let { if(it == null || it == JSONObject.NULL) null else it as? JSONArray }
            val locationsObj: List<PickListItem>? = locationsArray?.let { array ->
                mutableListOf<PickListItem>().also { mutList ->
                    (0 until array.length()).forEach { index ->
                        val opt:JSONObject? = array.optJSONObject(index)
                        // Entries that are not objects are skipped, so the list can be shorter
                        // than the JSON array. For example, [{...}, 5, {...}] gives two
                        // PickListItems.
                        opt?.let {
                            mutList.add(PickListItem(it))
                        }
                    }
                }.toList()
            }

            // Lots are parsed with the same rules as locations.
            val lotsArray: JSONArray? = obj.opt("lots").let { if(it == null || it == JSONObject.NULL) null else it as? JSONArray }
            val lotsObj: List<PickListItem>? = lotsArray?.let { array ->
                mutableListOf<PickListItem>().also { mutList ->
                    (0 until array.length()).forEach { index ->
                        val opt:JSONObject? = array.optJSONObject(index)
                        opt?.let {
                            mutList.add(PickListItem(it))
                        }
                    }
                }.toList()
            }

            // For required keys, get throws JSONException when the key is absent. A JSON null or a
            // value of the wrong type becomes null through as?, which is logged and rethrown. A
            // number too large for Int is parsed as a Long, and 7.0 is parsed as a Double, so in
            // both cases the cast fails and the item is rejected.
            try {
                // id
                val id = obj.get("id").let { if(it == JSONObject.NULL) null else it as? Int } ?: run {
                    Log.d("norvanoLog", "No value for id")
                    throw JSONException("No value for id")}

                // name must be a JSON string, and a numeric value is not converted to text.
                val name = obj.get("name").let { if(it == JSONObject.NULL) null else it as? String } ?: run {
                    Log.d("norvanoLog", "No value for name")
                    throw JSONException("No value for name")}

                // For each optional field, a missing key, an explicit null or a value of the wrong
                // type all become null, and none of them reject the item.
                val desc = obj.opt("description").let { if(it == null || it == JSONObject.NULL) {
                    null
                } else {
                    it as? String
                }}

                val itemCode = obj.opt("itemCode").let { if(it == null || it == JSONObject.NULL) {
                    null
                } else {
                    it as? String
                }}

                // itemId follows the same Int rule as id, but a value that is not an Int only
                // becomes null.
                val itemId = obj.opt("itemId").let { if(it == null || it == JSONObject.NULL) {
                    null
                } else {
                    it as? Int
                }}

                // Only a real JSON boolean is accepted, so the string "true" causes the item to be
                // rejected.
                val allergen = obj.get("allergen").let { if(it == JSONObject.NULL) null else it as? Boolean } ?: run {
                    Log.d("norvanoLog", "No value for allergen")
                    throw JSONException("No value for allergen")}

                val allergenText = obj.opt("allergenText").let { if(it == null || it == JSONObject.NULL) {
                    null
                } else {
                    it as? String
                }}

                // maxPrecision follows the same Int rule as id, and a fractional or oversized
                // number rejects the item.
                val maxPrecision = obj.get("maxPrecision").let { if(it == JSONObject.NULL) null else it as? Int } ?: run {
                    Log.d("norvanoLog", "No value for maxPrecision")
                    throw JSONException("No value for maxPrecision")}

                val routingRequired = obj.get("routingRequired").let { if(it == JSONObject.NULL) null else it as? Boolean } ?: run {
                    Log.d("norvanoLog", "No value for routingRequired")
                    throw JSONException("No value for routingRequired")}

                val amtUnit = obj.get("amtUnit").let { if(it == JSONObject.NULL) null else it as? String } ?: run {
                    Log.d("norvanoLog", "No value for amtUnit")
                    throw JSONException("No value for amtUnit")}

                val volumeRate = obj.opt("volumeRateUnits").let { if(it == null || it == JSONObject.NULL) {
                    null
                } else {
                    it as? JSONArray
                }}

                // Entries that are not objects, or for which DefaultOptionResult.parse returns
                // null, are dropped. The rest keep their order from the JSON array.
                val volumeRateUnitsObj: List<DefaultOptionResult>? = volumeRate?.let { array ->
                    mutableListOf<DefaultOptionResult>().also { mutList ->
                        (0 until array.length()).forEach { index ->
                            val opt:JSONObject? = array.optJSONObject(index)
                            opt?.let {
                                DefaultOptionResult.parse(it)?.let { unit ->
                                    mutList.add(unit)
                                }
                            }
                        }
                    }
                }

                val weightRate = obj.opt("weightRateUnits").let { if(it == null || it == JSONObject.NULL) {
                    null
                } else {
                    it as? JSONArray
                }}

                // Weight rate units follow the same rules as volume rate units.
                val weightRateUnitsObj: List<DefaultOptionResult>? = weightRate?.let { array ->
                    mutableListOf<DefaultOptionResult>().also { mutList ->
                        (0 until array.length()).forEach { index ->
                            val opt:JSONObject? = array.optJSONObject(index)
                            opt?.let {
                                DefaultOptionResult.parse(it)?.let { unit ->
                                    mutList.add(unit)
                                }
                            }
                        }
                    }
                }

                // The arguments are positional and in the order of the primary constructor, so
                // they must stay aligned with it.
                return Item(
                    id,
                    name,
                    desc,
                    itemCode,
                    itemId,
                    allergen,
                    allergenText,
                    maxPrecision,
                    locationsObj, // List<PickListItem>?
                    lotsObj, // List<PickListItem>?
                    routingRequired,
                    amtUnit,
                    volumeRateUnitsObj,
                    weightRateUnitsObj
                )

            } catch (e:JSONException) {
                // Every required-field failure, whether from get on a missing key or from an
                // explicit throw, ends here as a plain null result. The logged message is the only
                // record of which key failed.
                return null
            }

        }
    }

}
