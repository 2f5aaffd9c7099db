/*
 * Carries tank transfer details, built either from a JSON object through fromJson or from a Parcel
 * through CREATOR. Both paths fill the same five fields and turn a missing string into an empty
 * one. writeToParcel writes the fields in the exact order the Parcel constructor reads them back,
 * so the two must change together.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.DipDetailsModel")
class DipDetailsModel : ParcelableItem {
    private val tankId: Int?
    val endpoint: String
    val type: String
    val transferAmount: String
    val currentVolume: String

    private constructor(json: JSONObject) {
        // The id is set only when the JSON holds an Int; a missing key or a value of any other
        // type leaves it null.
        tankId = json.opt("dipTankId") as? Int
        endpoint = json.opt("quameNexEndpoint") as? String ?: ""
        type = json.opt("dipType") as? String ?: ""
        transferAmount = json.opt("dipTransferAmount") as? String ?: ""
        currentVolume = json.opt("currentVolume") as? String ?: ""
    }

    private constructor(parcel: Parcel) {
        // The tank id is preceded by a presence flag
        tankId = if (parcel.readInt() != 0) parcel.readInt() else null
        endpoint = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        transferAmount = parcel.readString() ?: ""
        currentVolume = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A stored id of 5 is written as the pair 1, 5, and a null id as a single 0, matching the
        // flag the Parcel constructor reads first.
        if (tankId != null) {
            dest.writeInt(1)
            dest.writeInt(tankId)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(endpoint)
        dest.writeString(type)
        dest.writeString(transferAmount)
        dest.writeString(currentVolume)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DipDetailsModel> = object : Parcelable.Creator<DipDetailsModel> {
            override fun createFromParcel(source: Parcel): DipDetailsModel = DipDetailsModel(source)
            override fun newArray(size: Int): Array<DipDetailsModel?> = arrayOfNulls(size)
        }

        /**
         * A null object gives null rather than a model with empty fields.
         */
        fun fromJson(json: JSONObject?): DipDetailsModel? {
            return if (json == null) {
                null
            } else {
                DipDetailsModel(json)
            }
        }
    }
}
