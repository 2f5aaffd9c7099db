/*
 * Holds a composition view name and the element items parsed for it. Both are read from JSON and
 * can be passed through a Parcel. parse needs both keys but skips single elements that
 * ElementItem.parse rejects. In the parcel, the element count comes first, then each element's
 * fields, and createFromParcel reads them back in that order.
 */
package app.additions

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

data class CompositionDetails(
  val compositionView: String,
  val elementData: List<ElementItem>,
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(compositionView)
    // The count is written first so that createFromParcel knows how many elements to read.
    out.writeInt(elementData.size)
    for (element in elementData) {
      element.writeToParcel(out, flags)
    }
  }

  companion object Parser {
    fun parse(json: JSONObject?): CompositionDetails? {
      json ?: return null
      try {
        val cmpView = json.opt("compositionView").let { if (it == JSONObject.NULL) null else it as? String }
        val elmData = json.opt("elementData").let { if (it == JSONObject.NULL) null else it as? JSONArray }.let {
          it?.let { tempArray ->
            val jsonObjects = mutableListOf<JSONObject>()
            for (i in 0 until tempArray.length()) {
              // getJSONObject throws when an entry is not an object; the catch then makes the
              // whole result null.
              jsonObjects.add(tempArray.getJSONObject(i))
            }
            jsonObjects
          }
        }

        // Both values are required, but an empty elementData array still yields an object with an
        // empty list.
        if (cmpView == null || elmData == null) {
          return null
        }

        return CompositionDetails(
          compositionView = cmpView,
          elementData = elmData.mapNotNull { ElementItem.parse(it) },
        )
      } catch (e: Exception) {
        return null
      }
    }

    @JvmField
    val CREATOR: Parcelable.Creator<CompositionDetails> =
      object : Parcelable.Creator<CompositionDetails> {
        override fun createFromParcel(parcel: Parcel): CompositionDetails {
          val cmpView = parcel.readString()
          val size = parcel.readInt()
          // The count read from the parcel also presizes the list before the elements are read.
          val elmlist = ArrayList<ElementItem>(size);
          for (i in 0 until size) {
            elmlist.add(ElementItem.CREATOR.createFromParcel(parcel))
          }
          return CompositionDetails(
            compositionView = cmpView!!,
            elementData = elmlist,
          )
        }

        override fun newArray(size: Int): Array<CompositionDetails?> {
          return arrayOfNulls(size)
        }
      }
  }
}
