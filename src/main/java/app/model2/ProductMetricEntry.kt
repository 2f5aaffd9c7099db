/*
 * Holds one measured value of a product metric and serves as the list item that renders it in a
 * badge card row. An entry comes from JSON through fromJson, from kotlinx serialization, or from a
 * Parcel. For a Parcel, writeToParcel and Creator must handle the fields in the same order, with
 * an int flag before each nullable one. The ViewHolder needs parentMetric set before bindEntry,
 * because the title and unit texts depend on the parent metric's unit. bindView only toggles the
 * edit icon; the row texts come from bindEntry.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemCardBadgeBinding
import com.ixrozo.norvano.App
import com.mikepenz.fastadapter.items.AbstractItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.setInvisibleWhen
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONException
import org.json.JSONObject
import app.ui.Serializers
import com.ixrozo.norvano.getLocalizedString

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.ProductMetricEntry")
data class ProductMetricEntry(
    val value: String,
    val displayValue: String?,
    val rateOfChange: RateOfChange?,
    val measurementDateText: String,
    @Serializable(with = Serializers.DateSerializer::class)
    val measurementDate: Date,
    val resultId: Int?,
    val processId: Int?,
    val canEdit: Boolean,
    val canReverse: Boolean,
    val validity: MeasurementType?
) : AbstractItem<ProductMetricEntry.ViewHolder>(), Parcelable {



    /**
     * Hides the edit icon only when the entry can be neither edited nor reversed, so either flag
     * alone keeps it visible.
     */
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.editIcon.setInvisibleWhen(!canReverse && !canEdit)
    }

    /**
     * A unit longer than one character gets its own unit view, so "kg" is returned as is, while
     * "%" gives an empty string.
     */
    fun getParentUnit(parentData: ProductMetric2): String {
        if (parentData.metric.unit.length > 1) return parentData.metric.unit
        return ""
    }

    /**
     * This mirrors getParentUnit: a long unit such as "kg" leaves the title as the bare value,
     * while a short unit such as "%" is merged into it through unit_value. displayValue takes
     * precedence over the raw value.
     */
    fun getTitle(parentData: ProductMetric2): String {
        val v = displayValue ?: value
        if (parentData.metric.unit.length > 1) return v
        return getLocalizedString(R.string.unit_value, v, parentData.metric.unit)
    }

    override val layoutRes: Int get() = R.layout.item_card_badge

    override fun getViewHolder(v: View) = ViewHolder(ItemCardBadgeBinding.bind(v))

    override val type: Int get() = 2131296310

    /**
     * The identifier follows resultId and is -1 for an entry without one; assignments are
     * discarded.
     */
    override var identifier: Long
        get() = resultId?.toLong() ?: -1L
        set(value) {}

    class ViewHolder(binding: ItemCardBadgeBinding) : RecyclerView.ViewHolder(binding.root) {
        private val valueView = binding.titleText
        private val timeView = binding.footerText
        private val unitView = binding.subtitleText
        private val rateView = binding.detailText
        private val valueViews = listOf(valueView, unitView, rateView)
        val tabArea = binding.row
        val editIcon = binding.image
        /**
         * Must be assigned before bindEntry, which reads it for the title and unit; reading it
         * earlier throws UninitializedPropertyAccessException.
         */
        lateinit var parentMetric: ProductMetric2
        private val badge = binding.badge.also {
            it.setColor(R.color.colorAccentCard)
            it.setTextSize(8f)
        }

        /**
         * A null entry clears the value, unit and time texts, but the rate view still shows the
         * data_point text.
         */
        fun bindEntry(o: ProductMetricEntry?) {
            valueView.text = o?.getTitle(parentMetric)
            unitView.text = o?.getParentUnit(parentMetric)
            timeView.text = o?.measurementDateText
            val r = o?.rateOfChange
            if (r != null) {
                // A null sign is left out, so a rate with no sign and absValue 5 passes "5" as the
                // percentage text.
                rateView.text = getLocalizedString(R.string.percent_value, "${r.sign ?: ""}${r.absValue}", r.unit)
            } else {
                rateView.text = getLocalizedString(R.string.data_point)
            }
            // Only calculated values get a badge
            var s = ""
            // Any validity other than Calculated gives an empty badge text, the same as a missing
            // validity.
            val v = o?.validity
            if (v != null) {
                val d = if (v == MeasurementType.Calculated) v else null
                s = d?.label ?: ""
            }
            badge.setTextWithoutAnimation(s)
        }

        /**
         * Colors the value, unit and rate texts but leaves the time text unchanged; the color is
         * resolved through the app's composition root.
         */
        fun setValueColor(@ColorRes i: Int) {
            valueViews.forEach {
                it.setTextColor(ContextCompat.getColor(App.compositionRoot(), i))
            }
        }
    }

    @Transient
    private var highlighted = false
    @Transient
    private var pendingSync = false
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // For value "12", a null displayValue, no rate and date text "Mon", this returns "12 null
        // @ Mon".
        val rateAfter = if (rateOfChange == null) "" else "(" + rateOfChange.toString() + ") "
        return "$value $displayValue $rateAfter" + "@ " + measurementDateText
    }

    /**
     * Each nullable field is preceded by 1 when present and 0 when null. The whole sequence must
     * match createFromParcel, or later fields are read from the wrong position.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(value)
        out.writeString(displayValue)
        if (rateOfChange == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            rateOfChange.writeToParcel(out, flags)
        }
        out.writeString(measurementDateText)
        out.writeSerializable(measurementDate)
        if (resultId == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            out.writeInt(resultId)
        }
        if (processId == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            out.writeInt(processId)
        }
        out.writeInt(if (canEdit) 1 else 0)
        out.writeInt(if (canReverse) 1 else 0)
        if (validity == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            out.writeString(validity.name)
        }
    }

    class Creator : Parcelable.Creator<ProductMetricEntry> {
        /**
         * Reads the fields in writeToParcel's order; the non-null assertions on value and date
         * text throw if those were written as null.
         */
        override fun createFromParcel(parcel: Parcel): ProductMetricEntry {
            return ProductMetricEntry(
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else RateOfChange.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readSerializable() as Date,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else MeasurementType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<ProductMetricEntry?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductMetricEntry> = Creator()

        // Returns null when value, date text or date is missing; a missing resultId is an error.
        fun fromJson(data: JSONObject): ProductMetricEntry? {
            // The safe casts treat a field of the wrong type as absent, so a numeric value makes
            // the whole result null.
            val value = data.opt("value") as? String
            val displayValue = data.opt("displayValue") as? String
            val measurementDateText = data.opt("measurementDateText") as? String
            val measurementDate = (data.opt("measurementDate") as? Long)?.let { Date(it) }


            if (value != null && measurementDateText != null && measurementDate != null) {
                val rateOfChange = RateOfChange.fromJson(data.opt("rateOfChange") as? JSONObject)
                // Unlike the optional fields, resultId is read with get, which throws
                // JSONException when the key is missing. A present but non-Int value is logged and
                // thrown below.
                val resultId = data.get("resultId") as? Int
                if (resultId == null) {
                    Log.d("appLog", "No value for resultId")
                    throw(JSONException("No value for resultId"))
                }
                val processId = (data.opt("processId") as? Int)
                // Absent or non-Boolean flags default to false.
                val canEdit = data.opt("canEdit") as? Boolean ?: false
                val canReverse = data.opt("canReverse") as? Boolean ?: false
                val validity = (data.opt("measurementValidity") as? String)?.let { MeasurementType.fromText(it) }
                return ProductMetricEntry(
                    value, displayValue, rateOfChange,
                    measurementDateText, measurementDate,
                    resultId, processId, canEdit,
                    canReverse, validity
                )
            }
            return null
        }
    }
}
