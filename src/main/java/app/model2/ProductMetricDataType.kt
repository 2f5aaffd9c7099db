/*
 * Describes the kind of value a product metric holds (a number, text, or one of two string values)
 * and lets it travel as JSON, kotlinx serialization and Android Parcels. fromJson reads "dataType"
 * and builds the matching subclass; number and text types keep optional min and max bounds, while
 * the boolean type needs a value array. Each subclass writes its fields to a Parcel in the same
 * order its private parcel constructor reads them back. Its CREATOR calls that constructor.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.ProductMetricDataType")
sealed class ProductMetricDataType : ParcelableItem {

    /**
     * NumberType returns an empty label, while TextType and BooleanType both return the same
     * text-label resource.
     */
    abstract val typeLabel: String

    /**
     * Every subtype returns the same resource string, which is looked up again on each access.
     */
    val description: String
        get() = ResourceUtils.getString(R.string.metric_data_type_description)

    /**
     * Only NumberType overrides this to true.
     */
    open val isNumeric: Boolean
        get() = false

    /**
     * NumberType and TextType override both bounds from their constructors, while BooleanType
     * always keeps null.
     */
    open val minValue: Double?
        get() = null

    open val maxValue: Double?
        get() = null

    override fun describeContents(): Int = super.describeContents()

    companion object {

        fun fromJson(data: JSONObject): ProductMetricDataType? {
            // A missing, JSON-null or non-string "dataType" returns null, and so does any type
            // name outside the three handled below.
            val type = data.opt("dataType")?.takeIf { it != JSONObject.NULL } as? String ?: return null
            // A bound that is absent, JSON null or not a number becomes null.
            val minVal = (data.opt("minVal")?.takeIf { it != JSONObject.NULL } as? Number)?.toDouble()
            val maxVal = (data.opt("maxVal")?.takeIf { it != JSONObject.NULL } as? Number)?.toDouble()

            // Bounds are read for every type but ignored for BOOLEAN, e.g.
            // {"dataType":"STRING","minVal":1,"maxVal":20} gives TextType(1.0, 20.0).
            return when (type) {
                "NUMBER" -> NumberType(minVal, maxVal)
                "STRING" -> TextType(minVal, maxVal)
                "BOOLEAN" -> parseBoolean(data)
                else -> null
            }
        }

        private fun parseBoolean(json: JSONObject): BooleanType? {
            // Entries after the second are ignored, e.g. ["Y","N","X"] gives trueValue "Y" and
            // falseValue "N", while ["Y"] or [1,"N"] makes the whole result null.
            val values = json.opt("dataTypeValues")?.takeIf { it != JSONObject.NULL } as? JSONArray ?: return null
            val list = List(values.length()) { values.opt(it) }
            if (list.size < 2) return null
            val trueValue = list[0] as? String ?: return null
            val falseValue = list[1] as? String ?: return null

            val displayValues =
                json.opt("dataTypeDisplayValues")?.takeIf { it != JSONObject.NULL } as? JSONArray

            val displayList = displayValues?.let { array ->
                List(array.length()) { array.opt(it) }
            }

            // A missing display array, or one shorter than two, leaves both display values null.
            val trueDisplay = displayList?.takeIf { it.size >= 2 }?.get(0) as? String
            val falseDisplay = displayList?.takeIf { it.size >= 2 }?.get(1) as? String

            // Without two usable display values, the raw values are shown instead.
            return if (!trueDisplay.isNullOrBlank() && !falseDisplay.isNullOrBlank()) {
                BooleanType(
                    trueValue = trueValue,
                    falseValue = falseValue,
                    trueDisplayValue = trueDisplay,
                    falseDisplayValue = falseDisplay
                )
            } else {
                BooleanType(
                    trueValue = trueValue,
                    falseValue = falseValue,
                    trueDisplayValue = trueValue,
                    falseDisplayValue = falseValue
                )
            }
        }
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.ProductMetricDataType.number")
    class NumberType(override val minValue: Double?, override val maxValue: Double?) : ProductMetricDataType(), ParcelableItem {

        override val typeLabel: String
            get() = ""
        override val isNumeric: Boolean
            get() = true

        /**
         * Reads a flag int and then the double only when the flag is nonzero, for min and then
         * max, exactly as writeToParcel writes them; changing either order alone shifts every
         * later read.
         */
        private constructor(parcel: Parcel) : this(
            minValue = if (parcel.readInt() != 0) parcel.readDouble() else null,
            maxValue = if (parcel.readInt() != 0) parcel.readDouble() else null
        )

        /**
         * For example, min 0.0 and max null writes 1, 0.0, 0, so the reader gets a null max from
         * the zero flag.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            val minValueOrNull = minValue
            if (minValueOrNull != null) {
                dest.writeInt(1)
                dest.writeDouble(minValueOrNull)
            } else {
                dest.writeInt(0)
            }
            val maxValueOrNull = maxValue
            if (maxValueOrNull != null) {
                dest.writeInt(1)
                dest.writeDouble(maxValueOrNull)
            } else {
                dest.writeInt(0)
            }
        }

        /**
         * Bounds are printed only when both are set, so a single bound still prints plain
         * "NUMBER".
         */
        override fun toString(): String =
            if (minValue != null && maxValue != null) {
                "NUMBER($minValue, $maxValue)"
            } else {
                "NUMBER"
            }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NumberType> = object : Parcelable.Creator<NumberType> {
                override fun createFromParcel(source: Parcel): NumberType = NumberType(source)
                override fun newArray(size: Int): Array<NumberType?> = arrayOfNulls(size)
            }
        }
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.ProductMetricDataType.text")
    class TextType(override val minValue: Double?, override val maxValue: Double?) : ProductMetricDataType(), ParcelableItem {

        override val typeLabel: String
            get() = ResourceUtils.getString(R.string.metric_data_type_text_label)

        /**
         * Uses the same flag-then-double layout as NumberType, so the two classes must change
         * together.
         */
        private constructor(parcel: Parcel) : this(
            minValue = if (parcel.readInt() != 0) parcel.readDouble() else null,
            maxValue = if (parcel.readInt() != 0) parcel.readDouble() else null
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            val minValueOrNull = minValue
            if (minValueOrNull != null) {
                dest.writeInt(1)
                dest.writeDouble(minValueOrNull)
            } else {
                dest.writeInt(0)
            }
            val maxValueOrNull = maxValue
            if (maxValueOrNull != null) {
                dest.writeInt(1)
                dest.writeDouble(maxValueOrNull)
            } else {
                dest.writeInt(0)
            }
        }

        /**
         * Like NumberType, a single bound prints plain "STRING".
         */
        override fun toString(): String =
            if (minValue != null && maxValue != null) {
                "STRING($minValue, $maxValue)"
            } else {
                "STRING"
            }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TextType> = object : Parcelable.Creator<TextType> {
                override fun createFromParcel(source: Parcel): TextType = TextType(source)
                override fun newArray(size: Int): Array<TextType?> = arrayOfNulls(size)
            }
        }
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.ProductMetricDataType.boolean")
    class BooleanType(
        val trueValue: String,
        val falseValue: String,
        val trueDisplayValue: String,
        val falseDisplayValue: String
    ) : ProductMetricDataType(), ParcelableItem {

        override val typeLabel: String
            get() = ResourceUtils.getString(R.string.metric_data_type_text_label)

        /**
         * orEmpty turns any null string read back into "", so the fields never hold null after
         * unparceling.
         */
        private constructor(parcel: Parcel) : this(
            trueValue = parcel.readString().orEmpty(),
            falseValue = parcel.readString().orEmpty(),
            trueDisplayValue = parcel.readString().orEmpty(),
            falseDisplayValue = parcel.readString().orEmpty()
        )

        /**
         * The four strings are written in the order the parcel constructor reads them.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(trueValue)
            dest.writeString(falseValue)
            dest.writeString(trueDisplayValue)
            dest.writeString(falseDisplayValue)
        }

        override fun toString(): String =
            "BOOLEAN($trueValue,$falseValue) - display($trueDisplayValue,$falseDisplayValue)"

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BooleanType> = object : Parcelable.Creator<BooleanType> {
                override fun createFromParcel(source: Parcel): BooleanType = BooleanType(source)
                override fun newArray(size: Int): Array<BooleanType?> = arrayOfNulls(size)
            }
        }
    }
}
