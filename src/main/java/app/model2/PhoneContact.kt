/*
 * Holds a contact name and phone number that can be read from JSON, sent through a Parcel, and
 * opened in the system dialer. parse returns null when either key is absent, JSON null or not a
 * string. The private Parcel constructor reads name and then number, the same order writeToParcel
 * writes them.
 */
package app.model2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONException
import org.json.JSONObject

class PhoneContact (val name: String, val number: String) : ParcelableItem {

    /**
     * A null string read from the parcel becomes an empty string rather than failing, so a contact
     * always has non-null fields.
     */
    private constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "") {

    }

    /**
     * ACTION_DIAL opens the dialer with the number already filled in but does not place the call.
     * When no installed activity handles the intent, startActivity throws
     * ActivityNotFoundException, which is caught here so a dialog is shown instead.
     */
    fun dial(fromContext: Context) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.fromParts("tel", number, null)
        try {
            fromContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            DialogHelper.infoDialog(fromContext, "","").show()
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(number)
    }

    companion object PhoneContactFactory {
        @JvmField val CREATOR: Parcelable.Creator<PhoneContact> =
                object : Parcelable.Creator<PhoneContact> {
                    override fun createFromParcel(source: Parcel): PhoneContact {
                        return PhoneContact(source)
                    }
                    override fun newArray(size: Int): Array<PhoneContact?> {
                        return arrayOfNulls(size)
                    }
                }

        /**
         * data.get throws JSONException for an absent key, so absent, null and wrongly typed
         * values all end in the catch and give null; for example {"name":"Ann","number":5} gives
         * null because 5 is not a String.
         */
        fun parse(data: JSONObject) : PhoneContact? {
            try {
                // JSON null and values of another type count as missing
                val name = (data.get("name").takeIf { it != JSONObject.NULL } as? String) ?: run {
                    Log.d("norvanoLog", "No value for ${"name"}")
                    throw(JSONException("No value for ${"name"}"))
                }
                val number =
                        (data.get("number").takeIf { it != JSONObject.NULL } as? String) ?: run {
                            Log.d("norvanoLog", "No value for ${"number"}")
                            throw(JSONException("No value for ${"number"}"))
                        }
                return PhoneContact(name, number)
            } catch (e: JSONException) {
                return null
            }

        }
    }

}
