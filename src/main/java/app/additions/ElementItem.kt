/*
 * Holds one key with its value in both numeric and string form. It is built from JSON by parse and
 * passed through a Parcel. parse returns null unless all three fields are present and of the right
 * type, and the parcel writes and reads them in the same order.
 */
package app.additions

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class ElementItem(
  val key: String,
  private val value: Double,
  val valueStr: String,
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(key)
    out.writeDouble(value)
    out.writeString(valueStr)
  }

  companion object Parser {
    fun parse(json: JSONObject?): ElementItem? {
      json ?: return null
      val key = json.opt("key").let { if (it == JSONObject.NULL) null else it as? String }
      // Only a JSON Number is accepted. A quoted numeric string such as "5" fails the cast and
      // makes the whole item null.
      val value = json.opt("value").let { if (it == JSONObject.NULL) null else (it as? Number)?.toDouble() }
      val valueStr = json.opt("valueStr").let { if (it == JSONObject.NULL) null else it as? String }
      // A null return here lets CompositionDetails drop this element through mapNotNull.
      if (key == null || value == null || valueStr == null) {
        return null
      }
      return ElementItem(
        key = key,
        value = value,
        valueStr = valueStr,
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ElementItem> =
      object : Parcelable.Creator<ElementItem> {
        // The !! operators hold because writeToParcel only ever writes the non-null key and
        // valueStr.
        override fun createFromParcel(parcel: Parcel): ElementItem {
          return ElementItem(
            key = parcel.readString()!!,
            value = parcel.readDouble(),
            valueStr = parcel.readString()!!,
          )
        }

        override fun newArray(size: Int): Array<ElementItem?> {
          return arrayOfNulls(size)
        }
      }
  }
}
