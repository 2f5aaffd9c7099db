/*
 * A list of allergen strings and a list of Addition values, read leniently from JSON and passed
 * through an Android Parcel. fromJson treats missing, JSON-null or non-array fields as empty lists
 * and silently drops addition entries it cannot use. The same fromJson call can still return null,
 * because any exception raised while reading, such as from getString, discards the whole summary.
 * The parcel holds the string list, then a count, then each Addition in its own layout, and
 * Creator reads them back in that order.
 */
package app.additions

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

class AdditionSummary internal constructor(
    val allergens: List<String>,
    val additions: List<Addition>,
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdditionSummary) return false

        if (allergens != other.allergens) return false
        if (additions != other.additions) return false

        return true
    }

    override fun hashCode(): Int {
        var result = allergens.hashCode()
        result = 31 * result + additions.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdditionSummary(" +
            "allergens=$allergens, " +
            "additions=$additions" +
        ")"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdditionSummary> = Creator()

        fun fromJson(obj: JSONObject?) = try {
            if (obj == null) {
                null
            } else {
                val allergenList = mutableListOf<String>()
                // JSON null counts as a missing array.
                val allergenArray = obj.opt("allergens")?.takeIf { it != JSONObject.NULL } as? JSONArray
                if (allergenArray != null) {
                    for (i in 0 until allergenArray.length()) {
                        allergenList.add(allergenArray.getString(i))
                    }
                }
                val additionArray = obj.opt("additions")?.takeIf { it != JSONObject.NULL } as? JSONArray
                AdditionSummary(
                    allergens = allergenList,
                    additions = additionArray?.let { array ->
                        val parsed = mutableListOf<Addition>()
                        for (i in 0 until array.length()) {
                            // optJSONObject gives null for non-object items, so for [{valid}, 5,
                            // {bad rate}] only the first entry survives: 5 is skipped here and the
                            // third is skipped when Addition.fromJson returns null.
                            val item = array.optJSONObject(i)
                            if (item != null) {
                                val addition = Addition.fromJson(item)
                                if (addition != null) {
                                    parsed.add(addition)
                                }
                            }
                        }
                        // The result is copied into a new mutable list before being stored.
                        parsed.toMutableList()
                    } ?: mutableListOf(),
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    class Creator : Parcelable.Creator<AdditionSummary> {
        /**
         * Fields are read in the order writeToParcel wrote them: the string list, then the count,
         * then that many additions.
         */
        override fun createFromParcel(parcel: Parcel) = AdditionSummary(
            allergens = parcel.createStringArrayList()!!,
            additions = parcel.readInt().let { size ->
                ArrayList<Addition>(size).apply {
                    for (i in 0 until size) {
                        add(Addition.CREATOR.createFromParcel(parcel))
                    }
                }
            },
        )

        override fun newArray(size: Int): Array<AdditionSummary?> {
            return arrayOfNulls<AdditionSummary>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order here must match Creator.createFromParcel exactly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(allergens)
        // Additions are written count-first, each in its own parcel layout.
        out.writeInt(additions.size)
        for (addition in additions) {
            addition.writeToParcel(out, flags)
        }
    }
}
