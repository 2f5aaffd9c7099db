/*
 * Builds a UnitConversion that also carries a defaultOption flag, either from JSON through parse
 * or from a Parcel through CREATOR. Both constructors are private, so parse and CREATOR are the
 * only ways in. The flag is written after the superclass fields, and the Parcel constructor reads
 * it back in that same order.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class DefaultOptionResult:UnitConversion {
    val isDefaultOption: Boolean
    private constructor(obj: JSONObject):super(obj){
        // A missing key makes get throw, and a value that is not a Boolean reaches the run block,
        // so both cases end in a JSONException that parse turns into null.
        isDefaultOption = obj.get("defaultOption") as? Boolean ?: run {
            Log.d("appLog", "No value for defaultOption")
            throw JSONException("No value for defaultOption")
        }
    }

    private constructor(parcel: Parcel):super(parcel){
        isDefaultOption = parcel.readBoolean()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeBoolean(isDefaultOption)
    }
    companion object DefaultOptionResultParser{
        @JvmField
        val CREATOR: Parcelable.Creator<DefaultOptionResult> = object : Parcelable.Creator<DefaultOptionResult> {
            override fun createFromParcel(parcel: Parcel): DefaultOptionResult {
                return DefaultOptionResult(parcel)
            }

            override fun newArray(size: Int): Array<DefaultOptionResult?> {
                return arrayOfNulls(size)
            }
        }

        fun parse(data:JSONObject):DefaultOptionResult?{
            return try {
                DefaultOptionResult(data)
            }catch (e:JSONException){
                null
            }
        }
    }
}
