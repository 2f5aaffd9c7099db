/*
 * Holds a received parcel's weights, receipt date, docket number and view endpoint. Both
 * constructors are private, so instances are built only through parse from JSON or through CREATOR
 * from a Parcel. writeToParcel and the parcel constructor must keep the same field order and the
 * same 1/0 flag before each optional value. Strings and the date missing from a parcel fall back
 * to empty text and the current time.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.readDate
import com.ixrozo.norvano.writeDate
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class ReceivedParcel private constructor(
    private val operationId: Int,
    val parcelId: Int,
    private val receivedWeightValue: Double,
    val remainingWeightValue: Double?,
    private val receivedWeightText: String,
    private val remainingWeightText: String?,
    val dateReceived: Date,
    private val dateReceivedText: String,
    val docketNumber: String,
    private val viewEndpoint: String,
) : ParcelableItem, Endpointed {
    /**
     * This selection state is not written to the parcel, so a restored instance always starts
     * unchecked.
     */
    override var isChecked = false
    override val endpoint: String
        get() = viewEndpoint
    /**
     * Prefers the remaining weight text and falls back to the received weight text when no
     * remaining text is present.
     */
    val displayWeightText: String
        get() = remainingWeightText ?: receivedWeightText

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(operationId)
        dest.writeInt(parcelId)
        dest.writeDouble(receivedWeightValue)
        // The let block returns Unit rather than null, so the elvis branch writes the 0 flag only
        // when the value itself is null.
        remainingWeightValue?.let {
            dest.writeInt(1)
            dest.writeDouble(it)
        } ?: dest.writeInt(0)
        dest.writeString(receivedWeightText)
        remainingWeightText?.let {
            dest.writeInt(1)
            dest.writeString(it)
        } ?: dest.writeInt(0)
        dest.writeDate(dateReceived)
        dest.writeString(dateReceivedText)
        dest.writeString(docketNumber)
        dest.writeString(endpoint)
    }

    private class ReceivedParcelCreator : Parcelable.Creator<ReceivedParcel> {
        override fun createFromParcel(source: Parcel) = ReceivedParcel(source)
        override fun newArray(size: Int) = arrayOfNulls<ReceivedParcel>(size)
    }

    /**
     * Reads in exactly the order writeToParcel writes. For example, a 0 flag leaves
     * remainingWeightValue null, and the next read goes straight to receivedWeightText.
     */
    private constructor(parcel: Parcel) : this(
        operationId = parcel.readInt(),
        parcelId = parcel.readInt(),
        receivedWeightValue = parcel.readDouble(),
        remainingWeightValue = if (parcel.readInt() != 0) parcel.readDouble() else null,
        receivedWeightText = parcel.readString() ?: "",
        remainingWeightText = if (parcel.readInt() != 0) parcel.readString() else null,
        dateReceived = parcel.readDate() ?: Date(),
        dateReceivedText = parcel.readString() ?: "",
        docketNumber = parcel.readString() ?: "",
        viewEndpoint = parcel.readString() ?: ""
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceivedParcel> = ReceivedParcelCreator()

        // Returns null when any mandatory key is missing, null or of another type, because
        // requireValue throws JSONException. The two remaining-weight keys are optional and become
        // null when absent or wrongly typed. dateReceived must be a Long of epoch milliseconds for
        // the Date constructor.
        fun parse(data: JSONObject): ReceivedParcel? = try {
            ReceivedParcel(
                operationId = data.requireValue<Int>("operationId"),
                parcelId = data.requireValue<Int>("parcelId"),
                receivedWeightValue = data.requireValue<Number>("receivedWeightValue").toDouble(),
                remainingWeightValue = (data.opt("remainingWeightValue") as? Number)?.toDouble(),
                receivedWeightText = data.requireValue<String>("receivedWeightText"),
                remainingWeightText = data.opt("remainingWeightText") as? String,
                dateReceived = Date(data.requireValue<Long>("dateReceived")),
                dateReceivedText = data.requireValue<String>("dateReceivedText"),
                docketNumber = data.requireValue<String>("docketNumber"),
                viewEndpoint = data.requireValue<String>("viewEndpoint")
            )
        }
        catch (e: JSONException) { null }

        // Reads a mandatory field; a JSON null or a value of another type counts as missing
        private inline fun <reified T> JSONObject.requireValue(key: String): T =
            get(key).takeUnless { it == JSONObject.NULL } as? T ?: run {
                // Logs the missing key before throwing, and parse catches the resulting exception.
                Log.d("norvanoLog", "No value for $key")
                throw JSONException("No value for $key")
            }
    }
}
