/*
 * Represents one received parcel that can be checked, picked and given a crush weight of up to its
 * available weight. Instances come only from fromJson, which returns null when a required key is
 * missing, null or of another type, or from a Parcel through CREATOR; both use the private
 * constructor. crushWeight and modified are the only mutable values written to a parcel, so
 * checked, manual and editing are false again after recreation. The label methods format weights
 * and names for display, and toSummary turns the parcel into a PickListItem depending on editing
 * and manual.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getFormattedString
import com.ixrozo.norvano.withLeadingSpace
import com.ixrozo.norvano.readBoolean
import com.ixrozo.norvano.readDate
import com.ixrozo.norvano.writeBoolean
import com.ixrozo.norvano.writeDate
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * modified defaults to false for objects built from JSON; only the Parcel constructor passes a
 * stored value.
 */
class Receival private constructor(
    private val parcelId: Int,
    private val availableWeight: Double,
    crushWeight: Double,
    private val receivedDate: Date,
    private val docketNumber: String,
    private val bookingNumber: String,
    private val unit: String,
    private val blockName: String?,
    private val varietyName: String,
    private val regionName: String?,
    private val beverageTypeColour: String,
    private val beverageTypeId: Int,
    private val beverageTypeName: String,
    modified: Boolean = false
) : ParcelableItem {

    private val tag = ""

    private var checked = false
    /**
     * Set to true on every setCrushWeight call, even when the value is unchanged; nothing in this
     * class resets it.
     */
    private var modified = modified
    /**
     * manual and editing only affect toSummary and their getters.
     */
    private var manual = false
    private var editing = false

    /**
     * Only updateCrushWeight clamps this to the available weight; setCrushWeight stores any value
     * as given.
     */
    private var crushWeight = crushWeight

    val isChecked: Boolean get() = checked

    /**
     * Reads the values in exactly the order writeToParcel writes them, so any change must be made
     * on both sides. The 0 or 1 int before blockName and regionName says whether a string follows.
     * Missing strings become empty and a missing date becomes the current time.
     */
    private constructor(parcel: Parcel) : this(
        parcelId = parcel.readInt(),
        availableWeight = parcel.readDouble(),
        crushWeight = parcel.readDouble(),
        receivedDate = parcel.readDate() ?: Date(),
        docketNumber = parcel.readString() ?: "",
        bookingNumber = parcel.readString() ?: "",
        unit = parcel.readString() ?: "",
        blockName = if (parcel.readInt() != 0) parcel.readString() else null,
        varietyName = parcel.readString() ?: "",
        regionName = if (parcel.readInt() != 0) parcel.readString() else null,
        beverageTypeColour = parcel.readString() ?: "",
        beverageTypeId = parcel.readInt(),
        beverageTypeName = parcel.readString() ?: "",
        modified = parcel.readBoolean()
    )

    fun getBeverageTypeId(): Int {
        return beverageTypeId
    }

    fun getUnit(): String {
        return unit
    }

    fun setCrushWeight(newValue: Double) {
        crushWeight = newValue
        modified = true
    }

    fun isCrushWeightManual(): Boolean {
        return manual
    }

    fun updateCrushWeight(newWeightText: String) {
        // Text that does not parse, such as "abc", leaves both the weight and the modified flag
        // untouched.
        val weight = newWeightText.toDoubleOrNull() ?: return
        // For example, with 500 available, "620" is stored as 500 and "-3" as 0.
        setCrushWeight(weight.coerceIn(0.0, availableWeight))
    }

    /**
     * While editing, only manual parcels give a summary; outside editing every parcel does. size
     * uses Double.toString, so 500 becomes "500.0" and 12.5 becomes "12.5".
     */
    fun toSummary(): PickListItem? {
        val parcelId = this.parcelId
        val name = docketNumber
        val subTitle = ""
        val size = crushWeight.toString()
        return if (editing) {
            if (manual) {
                PickListItem(parcelId, name, subTitle, size)
            } else {
                null
            }
        } else {
            PickListItem(parcelId, name, subTitle, size)
        }
    }

    fun setManual(manual: Boolean) {
        this.manual = manual
    }

    fun setEditing(editing: Boolean) {
        this.editing = editing
    }

    fun isEditing(): Boolean {
        return editing
    }

    fun getTag(): String = tag

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    /**
     * Each nullable name is written as a 1 followed by the string, or as a lone 0, matching what
     * the Parcel constructor expects.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(parcelId)
        writeDouble(availableWeight)
        writeDouble(crushWeight)
        writeDate(receivedDate)
        writeString(docketNumber)
        writeString(bookingNumber)
        writeString(unit)
        blockName?.let {
            writeInt(1)
            writeString(it)
        } ?: writeInt(0)
        writeString(varietyName)
        regionName?.let {
            writeInt(1)
            writeString(it)
        } ?: writeInt(0)
        writeString(beverageTypeColour)
        writeInt(beverageTypeId)
        writeString(beverageTypeName)
        writeBoolean(modified)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Receival> = object : Parcelable.Creator<Receival> {
            override fun createFromParcel(parcel: Parcel): Receival {
                return Receival(parcel)
            }

            override fun newArray(size: Int): Array<Receival?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Any JSONException yields null rather than a partly filled object, and blockName and
         * regionName may be absent. receivedDate is read as a Long of epoch milliseconds.
         */
        fun fromJson(data: JSONObject): Receival? = try {
            Receival(
                parcelId = data.requireJsonValue("parcelId"),
                availableWeight = data.requireJsonValue("availableWeight"),
                crushWeight = data.requireJsonValue("crushWeight"),
                receivedDate = Date(data.requireJsonValue<Long>("receivedDate")),
                docketNumber = data.requireJsonValue("docketNumber"),
                bookingNumber = data.requireJsonValue("bookingNumber"),
                unit = data.requireJsonValue("unit"),
                blockName = data.optJsonValue<String>("blockName"),
                varietyName = data.requireJsonValue("varietyName"),
                regionName = data.optJsonValue<String>("regionName"),
                beverageTypeColour = data.requireJsonValue("beverageTypeColour"),
                beverageTypeId = data.requireJsonValue("beverageTypeId"),
                beverageTypeName = data.requireJsonValue("beverageTypeName")
            )
        } catch (exception: JSONException) {
            null
        }

        // Reads a mandatory value of the exact type T; JSON null or another type counts as missing.
        private inline fun <reified T> JSONObject.requireJsonValue(key: String): T {
            // get throws JSONException for an absent key before the cast, and fromJson catches
            // that too.
            val value = get(key).takeUnless { it == JSONObject.NULL } as? T
            if (value == null) {
                Log.d("norvanoLog", "No value for $key")
                throw JSONException("No value for $key")
            }
            return value
        }

        // Reads an optional value of the exact type T, or null when absent, JSON null or of another type.
        private inline fun <reified T> JSONObject.optJsonValue(key: String): T? {
            // opt returns null for an absent key instead of throwing, so absence simply yields
            // null.
            val value = opt(key) ?: return null
            return if (value != JSONObject.NULL) value as? T else null
        }
    }

    fun getTitle(): String {
        // For example, booking B12 and docket 345 give "B12 - 345".
        return "$bookingNumber - $docketNumber"
    }

    fun getLocationLabel(): String {
        // The block takes precedence over the region, and a null or empty name is skipped. For
        // example, a null block, region North and variety Shiraz give "North - Shiraz".
        return when {
            !blockName.isNullOrEmpty() -> blockName + " - " + varietyName
            !regionName.isNullOrEmpty() -> regionName + " - " + varietyName
            else -> varietyName
        }
    }

    fun getCrushWeight(): Double {
        return crushWeight
    }

    fun formatCrushWeight(): String {
        // The comparison is exact, so only a crush weight identical to the available weight gives
        // the empty result; otherwise it is shown with up to 6 decimals.
        return if (crushWeight == availableWeight) ""
        else formatNumberWithRounding(crushWeight, maxDecimals = 6)
    }

    fun getAvailableWeight(): Double {
        return availableWeight
    }

    fun getReceivedDate(): Date {
        return receivedDate
    }

    /** The block the parcel comes from, which the parcels page groups them by. */
    @get:JvmName("parcelLocationLabel")
    val locationLabel: String get() = blockName ?: regionName ?: ""

    /**
     * Formats the available weight with up to 6 decimals, adds the unit through with_unit and
     * nests the result in max_available_text.
     */
    fun getAvailableLabel(): String {
        return getFormattedString(
            R.string.max_available_text,
            getFormattedString(
                R.string.with_unit,
                formatNumberWithRounding(availableWeight, maxDecimals = 6),
                unit
            )
        )
    }

    /**
     * Both weights are rounded to 2 decimals for display, but the choice compares the raw values.
     * A full crush shows only the available amount and unit. A partial one fills
     * partial_crush_text with the crush amount and the available amount with its unit.
     */
    fun getSummaryText(): String {
        val available = formatNumberWithRounding(availableWeight, maxDecimals = 2)
        val crush = formatNumberWithRounding(crushWeight, maxDecimals = 2)
        return if (crushWeight == availableWeight) {
            available + unit.withLeadingSpace()
        } else {
            getFormattedString(
                R.string.partial_crush_text,
                crush,
                getFormattedString(R.string.with_unit, available, unit)
            )
        }
    }
}
