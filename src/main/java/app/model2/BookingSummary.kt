/*
 * Models one booking row that is built from a JSON object, shown in a RecyclerView list and passed
 * between components as a Parcelable. parse reads each field through the private required and
 * optional helpers and returns null when a mandatory value cannot be read, so callers only receive
 * complete objects. bindViewHolder copies the preformatted text and the status into a
 * BookingViewHolder, whose setStatus colors both the status label and a bordered frame.
 * writeToParcel and CREATOR must keep the same field order, because the parcel carries values
 * without keys.
 */
package app.model2

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemStatsBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.DetailRowComponent
import com.ixrozo.norvano.R
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/** Reads a mandatory field; a missing, null or mistyped value is logged and fails the parse. */
private inline fun <reified T> JSONObject.required(key: String): T {
    // get throws JSONException itself for an absent key, so only a JSON null or a value that is
    // not a T reaches the log below.
    val value = get(key).takeUnless { it == JSONObject.NULL } as? T
    if (value == null) {
        Log.d("norvanoLog", "No value for $key")
        throw JSONException("No value for $key")
    }
    return value
}

/** Reads an optional field; a missing, null or mistyped value yields null. */
private inline fun <reified T> JSONObject.optional(key: String): T? =
    opt(key)?.takeUnless { it == JSONObject.NULL } as? T

/**
 * Counts such as received and expectedLoads are nullable, while the row text comes from the
 * already formatted timingText, loadSummary and tonnageSummary strings.
 */
data class BookingSummary(
        val bookingId: Int,
        val blockName: String?,
        val vineyardName: String?,
        val growerName: String?,
        val varietyName: String,
        val detailEndpoint: String,
        val bookingNumber: String,
        val weightUnit: String,
        val received: Int?,
        val expected: Int?,
        val loadsMade: Int?,
        val expectedLoads: Int?,
        val status: Booking.BookingStatus,
        val statusDisplay: String?,
        val startDate: Date,
        val duration: Int?,
        val dayText: String,
        val timingText: String,
        val loadSummary: String,
        val tonnageSummary: String?
) : DetailRowComponent<BookingSummary.BookingViewHolder>(), Parcelable {

    companion object {
        /**
         * CREATOR reads values back in exactly the order writeToParcel wrote them, and Kotlin
         * evaluates named arguments in the order they are written, so moving one line shifts every
         * later read.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<BookingSummary> {
            override fun createFromParcel(parcel: Parcel): BookingSummary {
                // Each nullable Int is a flag and then a value: flag 0 means null with nothing
                // after it, so received = 5 is read back from 1, 5 and received = null from a
                // single 0. The !! reads throw NullPointerException if a non-null field arrives as
                // null.
                return BookingSummary(
                    bookingId = parcel.readInt(),
                    blockName = parcel.readString(),
                    vineyardName = parcel.readString(),
                    growerName = parcel.readString(),
                    varietyName = parcel.readString()!!,
                    detailEndpoint = parcel.readString()!!,
                    bookingNumber = parcel.readString()!!,
                    weightUnit = parcel.readString()!!,
                    received = if (parcel.readInt() == 0) null else parcel.readInt(),
                    expected = if (parcel.readInt() == 0) null else parcel.readInt(),
                    loadsMade = if (parcel.readInt() == 0) null else parcel.readInt(),
                    expectedLoads = if (parcel.readInt() == 0) null else parcel.readInt(),
                    status = Booking.BookingStatus.valueOf(parcel.readString()!!),
                    statusDisplay = parcel.readString(),
                    startDate = parcel.readSerializable() as Date,
                    duration = if (parcel.readInt() == 0) null else parcel.readInt(),
                    dayText = parcel.readString()!!,
                    timingText = parcel.readString()!!,
                    loadSummary = parcel.readString()!!,
                    tonnageSummary = parcel.readString()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<BookingSummary?>(size)
        }

        /**
         * Any JSONException from a required field turns the whole result into null, while a
         * missing or mistyped optional field only leaves that property null.
         */
        fun parse(data: JSONObject): BookingSummary? {
            return try {
                // An absent or null status passes an empty string to fromText, and startDate is
                // read as epoch milliseconds in a Long and then wrapped in a Date.
                BookingSummary(
                    bookingId = data.required<Int>("bookingId"),
                    blockName = data.optional<String>("blockName"),
                    vineyardName = data.optional<String>("vineyardName"),
                    growerName = data.optional<String>("growerName"),
                    varietyName = data.required<String>("varietyName"),
                    detailEndpoint = data.required<String>("detailEndpoint"),
                    bookingNumber = data.required<String>("bookingNumber"),
                    weightUnit = data.required<String>("weightUnit"),
                    received = data.optional<Int>("received"),
                    expected = data.optional<Int>("expected"),
                    loadsMade = data.optional<Int>("loadsMade"),
                    expectedLoads = data.optional<Int>("expectedLoads"),
                    status = data.optional<String>("status").let { Booking.BookingStatus.fromText(it ?: "") },
                    statusDisplay = data.optional<String>("statusDisplay"),
                    startDate = data.required<Long>("startDate").let { t -> Date(t) },
                    duration = data.optional<Int>("duration"),
                    dayText = data.required<String>("dayText"),
                    timingText = data.required<String>("timingText"),
                    loadSummary = data.required<String>("loadSummary"),
                    tonnageSummary = data.optional<String>("tonnageSummary")
                )
            } catch (_: JSONException) {
                null
            }
        }
    }

    /**
     * Maps the generic stat slots of the item_stats layout to booking fields: statOne holds the
     * number, statTwo the weight, statThree the loads and labelText the timing.
     */
    class BookingViewHolder(private val binding: ItemStatsBinding): RecyclerView.ViewHolder(binding.root) {

        val bookingNumberView: AutoSizeTextView = binding.statOne
        val receivedWeightView: AutoSizeTextView = binding.statTwo
        val timeView: TextView = binding.labelText
        val loadsView: AutoSizeTextView = binding.statThree

        /**
         * The server-supplied displayName takes precedence over status.displayName(), and
         * status.color tints both the text and the frame.
         */
        fun setStatus(status: Booking.BookingStatus, displayName: String?) {
            binding.valueOne.text = displayName ?: status.displayName()
            binding.valueOne.setTextColor(status.color)
            // mutate gives this row its own drawable state, so setColor does not recolor other
            // views that loaded the same resource.
            val unwrappedDrawable: Drawable? = ContextCompat.getDrawable(itemView.context, R.drawable.item_image_border)?.mutate()
            val modeDrawable = unwrappedDrawable as? GradientDrawable
            modeDrawable?.setColor(status.color)
            // If the resource is not a GradientDrawable, the safe cast yields null and the frame
            // background is cleared.
            binding.frame.background = modeDrawable
        }
    }

    // view type id of this row
    override fun getRowType(): Int = 2131296271

    override fun getRowLayoutId(): Int = R.layout.item_stats

    override fun createViewHolder(v: View): BookingViewHolder {
        return BookingViewHolder(ItemStatsBinding.bind(v))
    }

    override fun bindViewHolder(viewHolder: BookingViewHolder, payloads: List<Any?>) {
        // Lets DetailRowComponent run its own binding before the booking fields are written into
        // the holder.
        super.bindViewHolder(viewHolder, payloads)
        viewHolder.bookingNumberView.text = this.bookingNumber
        // A null tonnageSummary is shown as an en dash instead of an empty cell.
        viewHolder.receivedWeightView.text = tonnageSummary ?: "–"
        viewHolder.timeView.text = this.timingText
        viewHolder.loadsView.text = this.loadSummary
        viewHolder.setStatus(this.status, this.statusDisplay)
    }

    /**
     * Returns 0 because the parcel holds only strings, ints and a serialized Date, with no file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable Ints are written as 0 alone or as 1 followed by the value. status is stored by its
     * enum name so that valueOf can restore it, and startDate goes through Java serialization.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(bookingId)
        out.writeString(blockName)
        out.writeString(vineyardName)
        out.writeString(growerName)
        out.writeString(varietyName)
        out.writeString(detailEndpoint)
        out.writeString(bookingNumber)
        out.writeString(weightUnit)
        if (received == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(received)
        }
        if (expected == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(expected)
        }
        if (loadsMade == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(loadsMade)
        }
        if (expectedLoads == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(expectedLoads)
        }
        out.writeString(status.name)
        out.writeString(statusDisplay)
        out.writeSerializable(startDate)
        if (duration == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(duration)
        }
        out.writeString(dayText)
        out.writeString(timingText)
        out.writeString(loadSummary)
        out.writeString(tonnageSummary)
    }
}
