/*
 * Holds a language's display name and its locale and language identifiers, built either from a
 * JSON object or from a Parcel.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import kotlin.jvm.JvmField
import org.json.JSONObject

data class Language(
    val name:String,
    val localeIdentifier:String,
    private val languageIdentifier:String
): ParcelableItem {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the three strings in the same order LanguageCreator reads them back; changing one
     * side alone shifts every field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(localeIdentifier)
        out.writeString(languageIdentifier)
    }

    companion object LanguageCompanion {
        @JvmField
        val CREATOR: Parcelable.Creator<Language> = LanguageCreator()
        /**
         * A null object gives null. A missing or non-string field falls back to empty text, except
         * localeIdentifier, which falls back to "en". The name comes from the "nativeName" key.
         */
        fun fromJson(json: JSONObject?): Language? {
            if(json == null) {
                return null
            }
            return Language(
                    name = json.opt("nativeName") as? String ?:"",
                    localeIdentifier = json.opt("localeIdentifier") as? String ?: "en",
                    languageIdentifier = json.opt("languageIdentifier") as? String ?: ""
            )
        }
    }
    class LanguageCreator : Parcelable.Creator<Language> {
        override fun createFromParcel(parcel: Parcel): Language {
            return Language(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Language?> {
            return arrayOfNulls(size)
        }
    }

}
