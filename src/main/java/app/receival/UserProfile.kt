/*
 * Holds a user's profile and converts it between JSON, an Android Parcel and a map. fromJson
 * requires an integer id and leaves other fields optional. writeToParcel and the Parcel
 * constructor share one layout: the id, then each nullable string as an int flag followed by the
 * string only when the flag is 1, then the organization boolean. CREATOR rebuilds instances
 * through that constructor.
 */
package app.receival

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONException
import org.json.JSONObject

class UserProfile(
    private val userId: Int,
    val primeName: String?,
    private val givenName: String?,
    private val phone: String?,
    var email: String?,
    private val isOrganization: Boolean
) : ParcelableItem {

    /**
     * Reads fields in exactly the order writeToParcel writes them; a nonzero flag means a string
     * follows, so any change in order shifts every later read.
     */
    constructor(source: Parcel) : this(
        userId = source.readInt(),
        primeName = if (source.readInt() != 0) source.readString() else null,
        givenName = if (source.readInt() != 0) source.readString() else null,
        phone = if (source.readInt() != 0) source.readString() else null,
        email = if (source.readInt() != 0) source.readString() else null,
        isOrganization = source.readBoolean()
    )

    companion object {
        fun fromJson(json: JSONObject?): UserProfile? {
            if (json == null) return null

            // get throws JSONException for a missing key; a present value that is not an Int, such
            // as the string "7", casts to null and takes the logged throw below.
            val userId = json.get("id") as? Int
            if (userId == null) {
                Log.d("norvanoLog", "No value for id");
                throw JSONException("No value for id")
            }

            // Optional fields that are missing or of another type become null and isOrganization
            // falls back to false, so {"id": 3} yields a profile with only id 3 set.
            return UserProfile(
                userId = userId,
                primeName = json.opt("primeName") as? String,
                givenName = json.opt("givenName") as? String,
                phone = json.opt("phone") as? String,
                email =  json.opt("email") as? String,
                isOrganization = json.opt("isOrganization") as? Boolean ?: false
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserProfile> {
            override fun createFromParcel(source: Parcel) = UserProfile(source)
            override fun newArray(size: Int) = arrayOfNulls<UserProfile>(size)
        }
    }

    /**
     * Only id and email go into the map; names, phone and the organization flag are left out.
     */
    fun toMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        map["id"] = userId
        map["email"] = email

        return map

    }

    override fun describeContents() = super.describeContents()

    /**
     * With primeName "Ann" and the other strings null, the parcel holds the id, 1, "Ann", 0, 0, 0,
     * then the boolean.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(userId)
        primeName?.let {
            writeInt(1)
            writeString(primeName)
        } ?: run {
            writeInt(0)
        }
        givenName?.let {
            writeInt(1)
            writeString(givenName)
        } ?: run {
            writeInt(0)
        }
        phone?.let {
            writeInt(1)
            writeString(phone)
        } ?: run {
            writeInt(0)
        }
        email?.let {
            writeInt(1)
            writeString(email)
        } ?: run {
            writeInt(0)
        }
        this.writeBoolean(isOrganization)
    }

}
