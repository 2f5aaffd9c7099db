/*
 * Wraps a BookingSummary with an optional block id and a required instruction string, built either
 * from JSON via fromJson or from a Parcel via the nested creator. The summary is written first
 * with its own parcel layout, followed by the block id flag and the instruction, and
 * createFromParcel reads them back in that same order. The summary getters expose chosen summary
 * fields, with a null block name shown as "".
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

data class ExtractionDetailsBooking(
    private val summary: BookingSummary,
    private val blockId: Int?,
    val processAmountInstruction: String
): Parcelable {

    val summaryTitle: String
        get() = summary.blockName ?: ""

    val summarySubtitle: String
        get() = summary.bookingNumber

    val summaryNote: String
        get() = summary.varietyName

    override fun describeContents() = 0

    override fun writeToParcel(target: Parcel, flags: Int) {
        summary.writeToParcel(target, flags)
        // Writes the flag 0 alone when there is no block id, or the flag 1 followed by the id.
        if (blockId == null) {
            target.writeInt(0)
        } else {
            target.writeInt(1)
            target.writeInt(blockId)
        }
        target.writeString(processAmountInstruction)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ExtractionDetailsBooking> = ExtractionDetailsBookingCreator()

        /**
         * Returns null if the summary cannot be parsed, or if processAmountInstruction is missing,
         * JSON null or not a string; get throws JSONException for a missing key, and that
         * exception is caught below. A blockId that is not an Int, such as 12.0 or "12", becomes
         * null instead of failing the parse.
         */
        fun fromJson(data: JSONObject): ExtractionDetailsBooking? {
            val summary = BookingSummary.parse(data) ?: return null

            try {
                val blockId = data.opt("blockId").let {
                    if (it == null || it == JSONObject.NULL) null else it as? Int
                }
                val processAmountInstruction = data.get("processAmountInstruction").let {
                    if (it == JSONObject.NULL) null else it as? String
                } ?: run {
                    Log.d("norvanoLog", "No value for processAmountInstruction")
                    throw JSONException("No value for processAmountInstruction")
                }

                return ExtractionDetailsBooking(
                    summary,
                    blockId,
                    processAmountInstruction
                )
            } catch (err: JSONException) {
                return null
            }
        }

    }

    class ExtractionDetailsBookingCreator: Parcelable.Creator<ExtractionDetailsBooking> {
        override fun createFromParcel(source: Parcel): ExtractionDetailsBooking {
            val summary = BookingSummary.CREATOR.createFromParcel(source)
            val blockId = if (source.readInt() == 0) { null } else source.readInt()
            // The !! relies on writeToParcel always writing a non-null instruction, which the
            // non-null property type ensures.
            val instruction = source.readString()!!
            val entity = ExtractionDetailsBooking(
                summary,
                blockId,
                instruction
            )
            return entity
        }

        override fun newArray(size: Int): Array<ExtractionDetailsBooking?> {
            return arrayOfNulls(size)
        }
    }

}
