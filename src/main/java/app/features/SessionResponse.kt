/*
 * Holds session data returned by the server: optional user details, the context and company names,
 * a demo flag, the available languages and optional server features. fromJson fills absent or
 * mistyped fields with defaults instead of failing. writeToParcel and the Parcel constructor must
 * keep the same field order so that a restored instance matches the one written.
 */
package app.features

import android.os.Parcel
import android.os.Parcelable
import app.model2.Language
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONObject

data class SessionResponse(
    val userDetails: UserDetails?,
    val contextName: String,
    val companyName: String,
    val demoMode: Boolean,
    val languages: List<Language>,
    val serverFeatures: ServerFeatures?
) : ParcelableItem {

    /**
     * The order is the userDetails flag and value, contextName, companyName, demoMode, languages,
     * then the serverFeatures flag and value; the Parcel constructor reads exactly this sequence,
     * so any change must be made in both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // Nullable parcelables are preceded by a presence flag
            if (userDetails != null) {
                writeInt(1)
                writeParcelable(userDetails, flags)
            } else {
                writeInt(0)
            }
            writeString(contextName)
            writeString(companyName)
            this.writeBoolean(demoMode)
            writeList(languages)
            if (serverFeatures != null) {
                writeInt(1)
                writeParcelable(serverFeatures, flags)
            } else {
                writeInt(0)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SessionResponse> {
            override fun createFromParcel(source: Parcel) = SessionResponse(source)
            override fun newArray(size: Int) = arrayOfNulls<SessionResponse>(size)
        }

        /**
         * Returns null only for a null argument; otherwise every field gets a value. Example:
         * {"demoMode": "true"} yields empty names and an empty language list, and demoMode is
         * false because the value is a string rather than a Boolean.
         */
        fun fromJson(json: JSONObject?): SessionResponse? {
            if (json == null) { return null }
            // opt returns null for a missing key and as? gives null for a non-object value, so the
            // nested parser receives either an object or null.
            val userDetails = UserDetails.fromJson(json.opt("userDetails") as? JSONObject?)
            val contextName = json.opt("contextName") as? String ?: ""
            val companyName = json.opt("companyName") as? String ?: ""
            val demoMode = json.opt("demoMode") as? Boolean ?: false
            // The range 0..length-1 is empty for an empty array. Entries that are not objects, or
            // for which Language.fromJson returns null, are dropped, so [{...}, 5] keeps at most
            // one language.
            val languages = (json.opt("languages") as? JSONArray)
                ?.let { (0..it.length() - 1)
                    .mapNotNull { index -> it.optJSONObject(index) }
                    .mapNotNull { item -> Language.fromJson(item) }
                } ?: emptyList()
            val serverFeatures = ServerFeatures.parse(json.opt("serverFeatures") as? JSONObject?)

            return SessionResponse(
                userDetails,
                contextName,
                companyName,
                demoMode,
                languages,
                serverFeatures
            )
        }
    }

    /**
     * Each presence flag is read before its value, and a 0 leaves the field null without reading a
     * parcelable.
     */
    constructor(parcel: Parcel): this(
        userDetails = if (parcel.readInt() != 0) parcel.readParcelable<UserDetails>(UserDetails::class.java.classLoader) else null,
        contextName = parcel.readString() ?: "",
        companyName = parcel.readString() ?: "",
        demoMode = parcel.readBoolean(),
        languages = ArrayList<Language>().apply { parcel.readList(this, Language::class.java.classLoader) },
        serverFeatures = if (parcel.readInt() != 0) parcel.readParcelable<ServerFeatures>(ServerFeatures::class.java.classLoader) else null
    )

}
