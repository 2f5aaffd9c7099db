/*
 * Holds one search result, made of an id, name, type, summary and string-only details, and moves
 * it between JSON, maps, Parcels and kotlinx serialization. fromJson needs id, name and type, and
 * returns null if any is missing. fromJsonLenient fills in defaults instead and takes the type
 * from dataType. The order writeToParcel writes in is the order the private Parcel constructor
 * reads in, so the two must change together.
 */
package app.model2

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.SimpleSearchResult")
class SimpleSearchResult: ParcelableItem {
    var id: Int
    var name: String
    var type: String
    var summary: String

    val title get() =  name

    /**
     * This field is not set by any constructor, and it is not parceled, copied or put into toMap.
     */
    var searchedText:String = ""

    var additionalDetails: Map<String, String>

    constructor(id: Int, name: String, type: String, summary: String, additionalDetails: Map<String, String> = mapOf()) {
        this.id = id
        this.name = name
        this.type = type
        this.summary = summary
        this.additionalDetails = additionalDetails
    }

    /**
     * This resolves to the (id, searchText, type, details) constructor, so the result has id -1
     * and an empty name, type and summary.
     */
    constructor() : this(-1)

    /**
     * The given text is stored as the name, a null type becomes empty, and the summary is always
     * empty.
     */
    constructor(id:Int, searchText:String = "", type:String? = null, additionalDetails:Map<String,String> = mapOf()): this(id, searchText, type ?: "","", additionalDetails)

    // Entries without an id are sent as a code instead of a name
    fun toMap():Map<String,Any> = mapOf("id" to id, "type" to type, (if (id == -1) "code" else "name") to name)

    // Shallow copy; searchedText is not carried over
    fun copy(): SimpleSearchResult = SimpleSearchResult(id, name, type, summary, additionalDetails)

    override fun toString(): String {
        return "$id: $name"
    }
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(type)
        dest.writeString(summary)
        dest.writeMap(additionalDetails)
    }
    @SuppressLint("ParcelClassLoader")
    private constructor(`in`: Parcel) {
        id = `in`.readInt()
        // Null strings are read back as empty, so the non-null fields hold after a round trip even
        // if a null was written.
        name = `in`.readString() ?: ""
        type = `in`.readString() ?: ""
        summary = `in`.readString() ?: ""
        // readMap fills the LinkedHashMap it is given, so the entries keep the order they were
        // read in.
        additionalDetails = LinkedHashMap<String,String>().also { map -> `in`.readMap(map, Map::class.java.classLoader) }
    }
    companion object {
        private const val EMPTY_VALUE="EMPTY"
        /** A quick search pick as the search result a field holds: its id, name, kind and subtitle. */
        fun copy(result: ExtractionDetailsProcess2): SimpleSearchResult =
            SimpleSearchResult(result.id(), result.name(), result.label(), result.subtitle())
        fun fromJson(obj:JSONObject?):SimpleSearchResult? = with(obj) {
            if (this == null) null
            else{
                // opt gives null for a missing key, and the as? casts give null for the wrong
                // type. For example, an id sent as the string "7" makes the whole result null.
                val id = opt("id") as? Int
                val name = opt("name") as? String
                val type = opt("type") as? String
                if (id == null || name == null || type == null) null
                else {
                    val summary = opt("summary") as? String ?: ""
                    val details = readDetails(opt("additionalDetails") as? JSONObject)
                    SimpleSearchResult(id,name,type,summary,details)

                }
            }
        }

        /**
         * The summary is left empty, and the type is the value of resourceType().
         */
        fun fromSearchEntry(entry: ExtractionDetailsProcess2?):SimpleSearchResult? =
                entry?.let { SimpleSearchResult(it.id(), it.name(), it.resourceType().value) }

        fun fromJsonLenient(obj:JSONObject?):SimpleSearchResult? = with(obj){
            if (this == null) null
            else {
                // Missing or mistyped fields fall back to id -1 and empty strings. The summary
                // always stays empty because this goes through the secondary constructor.
                val id = opt("id") as? Int ?: -1
                val name = opt("name") as? String ?: ""
                val type = opt("dataType") as? String ?: ""

                SimpleSearchResult(id,name,type,readDetails(opt("additionalDetails") as? JSONObject))
            }
        }

        // Keeps only the string-valued entries
        private fun readDetails(details:JSONObject?):Map<String,String> = with(details){
            if (this == null) mapOf()
            else linkedMapOf<String,String>().also { map ->
               keys().forEach { key -> (opt(key) as? String)?.let { map[key] = it } }
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SimpleSearchResult> = object : Parcelable.Creator<SimpleSearchResult> {
            override fun createFromParcel(`in`: Parcel): SimpleSearchResult? {
                return SimpleSearchResult(`in`)
            }

            override fun newArray(size: Int): Array<SimpleSearchResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
