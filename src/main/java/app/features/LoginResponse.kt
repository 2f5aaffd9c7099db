/*
 * Builds a login result that pairs an auth token with a SessionResponse, either from a JSON object
 * through parse or from a Parcel through CREATOR. writeToParcel writes the token and then the
 * session, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package app.features

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONObject

data class LoginResponse (
    val authToken: String,
    val sessionResponse: SessionResponse
) : ParcelableItem {
    /**
     * A null token string reads back as empty, but the session is asserted non-null, so a Parcel
     * without one throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?:"",
        parcel.readParcelable(SessionResponse::class.java.classLoader)!!,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(authToken)
        dest.writeParcelable(sessionResponse, flags);
    }

    companion object LoginResponseParser {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginResponse> = object : Parcelable.Creator<LoginResponse> {
            override fun createFromParcel(source: Parcel): LoginResponse {
                return LoginResponse(source);
            }

            override fun newArray(size: Int): Array<LoginResponse?> {
                return arrayOfNulls(size);
            }
        }

        fun parse(obj: JSONObject?) : LoginResponse?
        {
            if (obj == null) return null;

            // Missing, JSON null or non-string values fall back to an empty token
            val rawAuthToken = obj.opt("authToken");
            val authToken = if (rawAuthToken != null && rawAuthToken != JSONObject.NULL)
                (rawAuthToken as? String) ?: ""
            else
                "";
            // The session is read from the same top-level object, and its failure nulls the whole
            // result, unlike a bad token.
            val sessionResponse = SessionResponse.fromJson(obj)?: return null;

            return LoginResponse(authToken, sessionResponse);
        }
    }
}
