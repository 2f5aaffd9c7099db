/*
 * Holds a user's names, privileges, email, display name, username, language and region, and can
 * write them to an Android Parcel, read them back, or build them from a JSON object. Writing and
 * reading a Parcel must handle the fields in the same order. Language and Region use their own
 * parcel and JSON code. equals, hashCode and toString cover the same eight fields.
 */
package app.features

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.Language
import app.model2.Region
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// UserDetails: user identity + language + region.
class UserDetails(
	private val lastName: String,
	private val firstName: String,
	privileges: List<String>,
	private val emailAddress: String,
	displayName: String,
	username: String,
	language: Language,
	region: Region,
) : Parcelable {

	val privileges = privileges
	val displayName = displayName
	val username = username
	val language = language
	val region = region

	override fun describeContents(): Int = 0
	/**
	 * The order here is the parcel format. createFromParcel reads in exactly this order, so
	 * reordering or adding a field means changing both sides.
	 */
	override fun writeToParcel(out: android.os.Parcel, flags: Int) {
		out.writeString(lastName)
		out.writeString(firstName)
		out.writeStringList(privileges)
		out.writeString(emailAddress)
		out.writeString(displayName)
		out.writeString(username)
		language.writeToParcel(out, flags)
		region.writeToParcel(out, flags)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<UserDetails> = object : Parcelable.Creator<UserDetails> {
			// Each !! throws NullPointerException if the parcel returns null where a string or
			// list is expected.
			override fun createFromParcel(parcel: android.os.Parcel): UserDetails = UserDetails(
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.createStringArrayList()!!,
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readString()!!,
				Language.CREATOR.createFromParcel(parcel),
				Region.CREATOR.createFromParcel(parcel),
			)

			override fun newArray(size: Int): Array<UserDetails?> = arrayOfNulls(size)
		}

		/**
		 * Returns null for a null object, and otherwise never throws: every exception raised while
		 * reading, including those for language and region, is caught and turned into null.
		 */
		fun fromJson(obj: JSONObject?): UserDetails? {
			if (obj == null) return null
			return try {
				// A missing key, JSON null or non-string value falls back to an empty string; for
				// example {"lastName": 5} gives "" because the Integer fails the as? String cast.
				val lastName = obj.opt("lastName").let { v ->
					if (v == null || v === JSONObject.NULL) "" else v as? String ?: ""
				}
				val firstName = obj.opt("firstName").let { v ->
					if (v == null || v === JSONObject.NULL) "" else v as? String ?: ""
				}
				// A missing or null value gives an empty list. A JSONArray is copied element by
				// element with optString, so ["a", 3] becomes ["a", "3"].
				val privileges = obj.opt("privileges").let { v ->
					if (v == null || v === JSONObject.NULL) emptyList<String>()
					// org.json hands arrays over as JSONArray, never as List
					else if (v is JSONArray) List(v.length()) { v.optString(it) }
					else v as? List<String> ?: emptyList()
				}
				val emailAddress = obj.opt("emailAddress").let { v ->
					if (v == null || v === JSONObject.NULL) "" else v as? String ?: ""
				}
				val displayName = obj.opt("displayName").let { v ->
					if (v == null || v === JSONObject.NULL) "" else v as? String ?: ""
				}
				val username = obj.opt("username").let { v ->
					if (v == null || v === JSONObject.NULL) "" else v as? String ?: ""
				}
				// get throws JSONException when the key is absent, and an explicit null or a
				// non-object value reaches the run block, which logs and throws; either way the
				// result is null.
				val languageJson = obj.get("language").takeIf { it !== JSONObject.NULL } as? JSONObject
					?: run {
						Log.d("appLog", "No value for " + "language")
						throw JSONException("No value for " + "language")
					}
				// This return null leaves fromJson at once when Language cannot parse the object.
				// Region is handled the same way below.
				val language = Language.fromJson(languageJson) ?: return null
				val regionJson = obj.get("region").takeIf { it !== JSONObject.NULL } as? JSONObject
					?: run {
						Log.d("appLog", "No value for " + "region")
						throw JSONException("No value for " + "region")
					}
				val region = Region.fromJson(regionJson) ?: return null
				UserDetails(lastName, firstName, privileges, emailAddress, displayName, username, language, region)
			} catch (_: Exception) {
				null
			}
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is UserDetails) return false
		if (lastName != other.lastName) return false
		if (firstName != other.firstName) return false
		if (privileges != other.privileges) return false
		if (emailAddress != other.emailAddress) return false
		if (displayName != other.displayName) return false
		if (username != other.username) return false
		if (language != other.language) return false
		if (region != other.region) return false
		return true
	}

	/**
	 * Uses the same fields as equals, with the usual 31 multiplier, so equal objects get equal
	 * hashes.
	 */
	override fun hashCode(): Int {
		var result = lastName.hashCode()
		result = 31 * result + firstName.hashCode()
		result = 31 * result + privileges.hashCode()
		result = 31 * result + emailAddress.hashCode()
		result = 31 * result + displayName.hashCode()
		result = 31 * result + username.hashCode()
		result = 31 * result + language.hashCode()
		result = 31 * result + region.hashCode()
		return result
	}

	override fun toString(): String {
		return "UserDetails(" +
			"lastName=$lastName, " +
			"firstName=$firstName, " +
			"privileges=$privileges, " +
			"emailAddress=$emailAddress, " +
			"displayName=$displayName, " +
			"username=$username, " +
			"language=$language, " +
			"region=$region)"
	}

}
