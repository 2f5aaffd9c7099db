/*
 * Holds one receival: product details, gross, tare and net fields, optional carrier, grower and
 * user profiles, a signature with its date, and the confirmed exceptions. fromJson builds it from
 * a JSON object, the parcel constructor and writeToParcel carry it between Android components, and
 * toMap produces the output map. The enable flags and additionalFields are neither parsed nor
 * parcelled, so they must be set on each instance before toMap, otherwise no profiles and an empty
 * email array are sent.
 */
package app.receival

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.DownloadableFile
import app.model2.FieldModel
import app.model2.ProductFieldPair
import app.model2.Task
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Receival(
    private val processId: Int?,
    val receivalDetails: List<ProductFieldPair>,
    val gross: FieldModel,
    val tare: FieldModel,
    val net: FieldModel,
    val carrier: UserProfile?,
    val grower: UserProfile?,
    val user: UserProfile?,
    var signature: Task?,
    private val signedDate: Long?,
    private val signedDateAsText: String?,
    val confirmedExceptions: Set<String> = mutableSetOf()
) : ParcelableItem {

    //region Fields
    var growerEnabled = false
    /**
     * These flags and growerEnabled above start false and decide in toMap whether each profile is
     * sent.
     */
    var userEnabled = false
    var carrierEnabled = false

    /**
     * The getter hands out this backing list typed as read-only, and the setter copies the given
     * elements in, so later changes to the caller's list are not seen.
     */
    private val additionalFieldList = mutableListOf<EmailFieldGroup>()

    var additionalFields : List<EmailFieldGroup>
        get() = this.additionalFieldList
        set(value) {
            additionalFieldList.clear()
            additionalFieldList.addAll(value)
        }
    //endregion

    companion object CREATOR : Parcelable.Creator<Receival> {

        //region Parcelable
        override fun createFromParcel(parcel: Parcel): Receival {
            return Receival(parcel)
        }

        override fun newArray(size: Int): Array<Receival?> {
            return arrayOfNulls(size)
        }
        //endregion

        //region Json
        fun fromJson(json: JSONObject?): Receival? {
            if (json == null) return null

            // The value is kept only when it is an Int; a missing key, a JSON null or any other
            // type gives null.
            val processId = json.opt("processId").takeIf { it != JSONObject.NULL } as? Int

            // Mandatory entries use get(), which throws when the key is missing
            val receivalDetails = json.get("receivalDetails").takeIf { it != JSONObject.NULL } as? JSONArray ?: run {
                Log.d("norvanoLog", "No value for receivalDetails")
                throw JSONException("No value for receivalDetails")
            }

            val receivalDetailsList = mutableListOf<ProductFieldPair>()
            for (i in 0 until receivalDetails.length()) {
                // Elements that are not objects are skipped silently, but an object that
                // ProductFieldPair.fromJson rejects aborts the whole parse.
                val details = receivalDetails.optJSONObject(i)
                if (details != null) {
                    ProductFieldPair.fromJson(details)
                        ?.let { receivalDetailsList.add(it) }
                        ?: throw JSONException("mandatory object (ProductFieldPair) was null")
                }
            }

            // gross, tare and net follow the same rule: missing, null or non-object values throw.
            val gross = FieldModel(json.get("gross").takeIf { it != JSONObject.NULL } as? JSONObject ?: run {
                Log.d("norvanoLog", "No value for gross")
                throw JSONException("No value for gross")
            })

            val tare = FieldModel(json.get("tare").takeIf { it != JSONObject.NULL } as? JSONObject ?: run {
                Log.d("norvanoLog", "No value for tare")
                throw JSONException("No value for tare")
            })

            val net = FieldModel(json.get("net").takeIf { it != JSONObject.NULL } as? JSONObject ?: run {
                Log.d("norvanoLog", "No value for net")
                throw JSONException("No value for net")
            })

            // optJSONObject passes null to UserProfile.fromJson for absent or non-object entries.
            val carrier =
                UserProfile.fromJson(json.optJSONObject("carrier"))
            val grower =
                UserProfile.fromJson(json.optJSONObject("grower"))
            val user =
                UserProfile.fromJson(json.optJSONObject("user"))

            // The parsed file is kept only when it is a Task; anything else leaves signature null.
            val signature = json.optJSONObject("signature")?.let { DownloadableFile.fromJson(it) } as? Task
            // Only a value held as a Long is kept, just as signedDateAsText keeps only a String.
            val signedDate = json.opt("signedDate").takeIf { it != JSONObject.NULL } as? Long
            val signedDateAsText =
                json.opt("signedDateAsText").takeIf { it != JSONObject.NULL } as? String

            return Receival(
                processId,
                receivalDetailsList,
                gross,
                tare,
                net,
                carrier,
                grower,
                user,
                signature,
                signedDate,
                signedDateAsText
            )
        }
        //endregion
    }

    /**
     * Each nullable value is preceded by an int flag, 1 for present and 0 for absent, mirroring
     * writeToParcel. A null processId is stored as a single 0, so the next read already belongs to
     * receivalDetails. The three weight fields have no flag and must be present.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) (parcel.readInt()) else null,
        mutableListOf<ProductFieldPair>().also { parcel.readList(it, ProductFieldPair::class.java.classLoader) },
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        if (parcel.readInt() != 0) parcel.readParcelable<UserProfile>(UserProfile::class.java.classLoader)!! else null,
        if (parcel.readInt() != 0) parcel.readParcelable<UserProfile>(UserProfile::class.java.classLoader)!! else null,
        if (parcel.readInt() != 0) parcel.readParcelable<UserProfile>(UserProfile::class.java.classLoader)!! else null,
        if (parcel.readInt() != 0) parcel.readParcelable<Task>(Task::class.java.classLoader)!! else null,
        if (parcel.readInt() != 0) (parcel.readLong()) else null,
        if (parcel.readInt() != 0) (parcel.readString()) else null,
        mutableListOf<String>().also { parcel.readList(it, String::class.java.classLoader) }.toSet(),
    )

    fun toMap(): Map<String, Any?> {
        val json = mutableMapOf<String, Any?>()
        json["processId"] = processId

        // A profile key is added only when its flag is set; an enabled but null profile adds the
        // key with a null value.
        if (carrierEnabled) json["carrier"] = carrier?.toMap()?.let { JSONObject(it) }
        if (growerEnabled) json["grower"] = grower?.toMap()?.let { JSONObject(it) }
        if (userEnabled) json["user"] = user?.toMap()?.let { JSONObject(it) }

        // Only groups whose checkbox value is the string "true" contribute, so one checked and one
        // unchecked group give a one-element array.
        val emails = additionalFields.filter { it.emailCheckBoxField.stringValue == "true" }.map { it.emailField.stringValue }
        val jsonEmails = JSONArray()
        emails.forEach { jsonEmails.put(it) }
        json["additionalEmails"] = jsonEmails

        json["signature"] = signature?.extras?.let { JSONObject(it) }
        // Always true, whatever state this object holds.
        json["rememberSignature"] = true

        val exceptions = JSONArray()
        confirmedExceptions.forEach { exceptions.put(it) }
        json["exceptionList"] = exceptions
        return json
    }

    /**
     * The write order is the contract with the parcel constructor, so any added or reordered field
     * needs the same change there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (processId != null) {
            dest.writeInt(1)
            dest.writeInt(processId)
        } else dest.writeInt(0)
        dest.writeList(receivalDetails)
        dest.writeParcelable(gross, flags)
        dest.writeParcelable(tare, flags)
        dest.writeParcelable(net, flags)
        if (carrier != null) {
            dest.writeInt(1)
            dest.writeParcelable(carrier, flags)
        } else dest.writeInt(0)
        if (grower != null) {
            dest.writeInt(1)
            dest.writeParcelable(grower, flags)
        } else dest.writeInt(0)
        if (user != null) {
            dest.writeInt(1)
            dest.writeParcelable(user, flags)
        } else dest.writeInt(0)
        if (signature != null) {
            dest.writeInt(1)
            dest.writeParcelable(signature, flags)
        } else dest.writeInt(0)
        if (signedDate != null) {
            dest.writeInt(1)
            dest.writeLong(signedDate)
        } else dest.writeInt(0)
        if (signedDateAsText != null) {
            dest.writeInt(1)
            dest.writeString(signedDateAsText)
        } else dest.writeInt(0)
        // The set is written as a list for writeList, and the constructor turns it back into a
        // set.
        dest.writeList(confirmedExceptions.toList())
    }
}
