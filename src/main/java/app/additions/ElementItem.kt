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

  /**
   * Write order must match createFromParcel below.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(key)
    out.writeDouble(value)
    out.writeString(valueStr)
  }

  companion object Parser {
    fun parse(json: JSONObject?): ElementItem? {
      json ?: return null
      val cmpView = json.opt("key").let { if (it == JSONObject.NULL) null else it as? String }
      val elmData = json.opt("value").let { if (it == JSONObject.NULL) null else (it as? Number)?.toDouble() }
      val valStr = json.opt("valueStr").let { if (it == JSONObject.NULL) null else it as? String }
      // All three fields are required. A missing or mistyped one yields null without throwing.
      if (cmpView == null || elmData == null || valStr == null) {
        return null
      }
      return ElementItem(
        key = cmpView,
        value = elmData,
        valueStr = valStr,
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ElementItem> =
      object : Parcelable.Creator<ElementItem> {
        override fun createFromParcel(parcel: Parcel): ElementItem {
          // key and valueStr are non-null when written, so both assertions hold for parcels from
          // writeToParcel.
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
