/*
 * Holds one pick-list entry (id, display name, data type, code, optional amount, selection flag
 * and a string detail map) and moves it between forms. It can be built directly, from a JSON
 * object, or from a Parcel via CREATOR. It can be written back out as a Parcel or as a reduced map
 * through toMap, which subclasses can widen by overriding createMap. writeToParcel and the Parcel
 * constructor must keep the same field order, and unit is carried over only by copyUnselected.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject

/**
 * SerialName makes serialized data carry the given string as the type name instead of this class's
 * qualified name.
 */
@Serializable
@SerialName("com.ixrozo.norvano.dataModels.PickListModel")
open class PickListItem : ParcelableItem {

        var id : Int
        var name : String
        var dataType: String
        val code : String
        var amount: String?
        private var selected = false
        /**
         * Lookups by PickListInfoType go through getDetail, which reads this map by the enum's key
         * string.
         */
        val additionalDetails : Map<String, String>
        /**
         * No constructor sets this, so it is empty after direct construction, JSON parsing or
         * unparceling.
         */
        var unit : String = ""

        /**
         * Each constant's key is the string its value is stored under in additionalDetails, e.g.
         * MaxLoad reads additionalDetails["maxLoad"].
         */
        enum class PickListInfoType(val key: String) {
                WeightUnit("weightUnit"),
                MaxLoad("maxLoad"),
                UseWeightCalc("useWeightCalc"),
                RateUnit("rateUnit"),
                Colour("colour"),
                UnitFactor("unitFactor")
        }

        /**
         * Every parameter but id has a default, so PickListItem(5) gives an empty name, dataType
         * and code, a null amount and no details, with selected false.
         */
        constructor(
                id : Int,
                name : String = "",
                dataType: String = "",
                amount: String? = null,
                additionalDetails : Map<String, String> = mapOf(),
                code : String = "",
        ) {
                this.id = id
                this.name = name
                this.dataType = dataType
                this.amount = amount
                this.additionalDetails = additionalDetails
                this.code = code
        }

        /**
         * Builds a fresh item sharing the same details map, forces selected to false and copies
         * unit, the one field the constructor does not take.
         */
        fun copyUnselected() = PickListItem(id, name, dataType, amount, additionalDetails, code).apply {
                selected = false
                unit = this@PickListItem.unit
        }
        /**
         * Returns null when the key is absent from additionalDetails.
         */
        fun getDetail(infoType: PickListInfoType) = additionalDetails[infoType.key]

        // The unit is not written to the parcel
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeString(name)
                parcel.writeString(dataType)
                parcel.writeString(code)
                // A 1/0 flag before the amount lets the reader tell a null amount from a present
                // one.
                if (amount!=null) {
                        parcel.writeInt(1)
                        parcel.writeString(amount)
                } else {
                        parcel.writeInt(0)
                }
                parcel.writeBoolean(selected)
                parcel.writeMap(additionalDetails)
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them, so a change to one side must
         * be mirrored in the other. Null strings come back empty, except amount, which the flag
         * keeps null.
         */
        private constructor(
                parcel: Parcel
        ) {
                id = parcel.readInt()
                name = parcel.readString().orEmpty()
                dataType = parcel.readString().orEmpty()
                code = parcel.readString().orEmpty()
                amount = if (parcel.readInt()!=0) { parcel.readString() } else { null }
                selected = parcel.readBoolean()
                additionalDetails = mutableMapOf<String, String>().apply { parcel.readMap(this, Map::class.java.classLoader) }
        }

        fun toMap(): Map<String, Any> = createMap()

        /** The amount under the name vessel rows use for a selected volume. */
        var value: String?
                get() = amount
                set(v) { amount = v }

        /** A vessel's code is what its barcode carries. */
        val barcode: String get() = code

        /** The code under the name the vessel-type lookups use (VesselType.fromApiName). */
        fun getApiValue(): String = code

        /**
         * Only id, name and a non-null amount go into the map. For example, id 3, name "Tank" and
         * a null amount give {id=3, name=Tank}.
         */
        protected open fun createMap(): Map<String, Any> = mutableMapOf<String, Any>(
                "id" to id,
                "name" to name
        ).apply {
                amount?.also {
                        put("amount", it)
                }
        }

        // Values of the wrong type or JSON null fall back to the defaults
        constructor(dict : JSONObject) {
                // opt returns null for a missing key, and takeIf turns JSON null into null, so
                // either case or a non-Int value gives id -1.
                id = dict.opt("id")?.takeIf { it != JSONObject.NULL } as? Int ?: -1
                name = dict.opt("name")?.takeIf { it != JSONObject.NULL } as? String ?: ""
                dataType = dict.opt("dataType")?.takeIf { it != JSONObject.NULL } as? String ?: ""
                code = dict.opt("code")?.takeIf { it != JSONObject.NULL } as? String ?: ""
                amount = dict.opt("amount")?.takeIf { it != JSONObject.NULL } as? String
                // Selection is read from the "checked" key, which createMap never writes.
                selected = dict.opt("checked")?.takeIf { it != JSONObject.NULL } as? Boolean ?: false
                // Only string-valued entries are kept, so {"colour":"red","maxLoad":500} yields
                // just colour=red. A missing or non-object value gives an empty map.
                additionalDetails = (dict.opt("additionalDetails")?.takeIf { it != JSONObject.NULL } as? JSONObject)?.run {
                        mutableMapOf<String, String>().apply {
                                keys().forEach { key : String ->
                                        (opt(key)?.takeIf { it != JSONObject.NULL } as? String)?.also {
                                                put(key, it)
                                        }
                                }
                        }
                }?:mapOf()
        }

        companion object {
                /**
                 * JvmField exposes CREATOR as a static field, which the Parcelable mechanism looks
                 * up by that name.
                 */
                @JvmField
                val CREATOR = object : Parcelable.Creator<PickListItem> {
                        override fun createFromParcel(parcel: Parcel): PickListItem {
                                return PickListItem(parcel)
                        }

                        override fun newArray(size: Int): Array<PickListItem?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
