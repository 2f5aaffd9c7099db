/*
 * Holds an optional endpoint and a list of ComponentItem entries, built from JSON or from a
 * Parcel. fromJson drops items that ComponentItem.parse rejects and treats a missing rawComponents
 * array as an empty list. It returns null when any element is not an object, since getJSONObject
 * throws and the catch turns that into null. The Parcel layout is endpoint, then the item count,
 * then each item.
 */
package app.additions

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class StockComponent(val endpoint: String?, val rawComponents: List<ComponentItem> ) : Parcelable
{
    companion object StockComponentCompanion
    {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StockComponent> {
            override fun createFromParcel(parcel: Parcel): StockComponent  { return StockComponent(parcel)}
            override fun newArray(size: Int): Array<StockComponent?>        { return arrayOfNulls(size) }
        }

        fun fromJson(jsonObject: JSONObject?): StockComponent? 
        {
            jsonObject ?: return null

            val result: StockComponent?

            try {
                result = StockComponent(
                    endpoint = jsonObject.opt("endpoint")?.takeIf { it != JSONObject.NULL } as? String,
                    rawComponents = jsonObject.optJSONArray("rawComponents")
                            ?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
                            ?.mapNotNull { ComponentItem.parse(it)}.orEmpty()
                )
            } catch(e: Exception){ return null }
            return result
        }

    }
    override fun writeToParcel(out: Parcel, flags: Int)
    {
        out.writeString(endpoint)
        // The count lets the constructor size the list and read exactly that many items; each item
        // is written through ComponentItem.writeToParcel so that ComponentItem.CREATOR can read it
        // back.
        out.writeInt(rawComponents.size)
        rawComponents.forEach { it.writeToParcel(out, flags) }

    }
    override  fun describeContents(): Int { return 0 }

    // Reads endpoint (possibly null), the count and the items in the order writeToParcel wrote
    // them.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().let { size -> ArrayList<ComponentItem>(size).also { list ->
            repeat(size) { list.add(ComponentItem.CREATOR.createFromParcel(parcel)) } } })
}
