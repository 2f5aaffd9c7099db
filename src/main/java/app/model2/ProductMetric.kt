/*
 * Describes one product metric and serves it in three roles: a FastAdapter list row, a Parcelable,
 * and a BooleanProvider. fromJson builds an instance from a JSONObject, or returns null when a
 * required field is missing. bindView turns the name and unit into one styled label. writeToParcel
 * and CREATOR share a fixed field order, so a change to either must be matched in the other.
 * equals and hashCode both cover all nine constructor fields, including the private pre-populated
 * flag.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.AutoSizeTextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import app.ui.binding.SingleAutoSizeTextBinding
import app.form.BooleanProvider
import kotlinx.serialization.Serializable
import org.json.JSONObject
import com.ixrozo.norvano.ViewEffectsUtils

@Serializable
data class ProductMetric(val id: Int, val name: String, val unit: String, val grouping: String,
                         val dataType: ProductMetricDataType? = null, val canAddValue: Boolean,
                         val minValue: Double? = null, val maxValue: Double? = null,
                         private var isNumberPrePopulated: Boolean = false):
        AbstractItem<ProductMetric.ViewHolder>(), Parcelable, BooleanProvider {
    override val layoutRes: Int get() = R.layout.single_auto_size_text

    /**
     * FastAdapter uses this id to tell this item's view type apart from other item types in the
     * same adapter.
     */
    override val type: Int get() = R.id.product_metric_id

    override fun getViewHolder(v: View): ViewHolder {
        val binding = SingleAutoSizeTextBinding.bind(v)
        return ViewHolder(binding)
    }

    override fun bindView(viewHolder: ViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)
        // The spans below start at name.length, so they line up only if the formatted string
        // begins with the name itself.
        val description = ViewEffectsUtils.getString(R.string.product_metric_text_description, name, unit)
        val spannable = SpannableString(description)

        // Everything after the name is tinted and drawn smaller
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(viewHolder.itemView.context, R.color.p_color)),
                name.length, spannable.length, 0)
        spannable.setSpan(RelativeSizeSpan(0.85f), name.length, spannable.length, 0)

        viewHolder.label.text = spannable
    }

    /**
     * Reports the private pre-populated flag, which fromJson always leaves at its default of
     * false.
     */
    override fun isAvailable(): Boolean {
        return isNumberPrePopulated
    }

    class ViewHolder(binding: SingleAutoSizeTextBinding): RecyclerView.ViewHolder(binding.root) {
        val label: AutoSizeTextView = binding.text
    }

    /**
     * Equality checks every field, including the private flag, so two metrics with the same id can
     * still differ.
     */
    override fun equals(other: Any?): Boolean {
        val q = other as? ProductMetric ?: return false

        if (this.id != q.id)
            return false

        if (this.name != q.name)
            return false

        if (this.unit != q.unit)
            return false

        if (this.grouping != q.grouping)
            return false

        if (this.dataType != q.dataType)
            return false

        if (this.canAddValue != q.canAddValue)
            return false

        if (this.minValue != q.minValue)
            return false

        if (this.maxValue != q.maxValue)
            return false

        if (this.isNumberPrePopulated != q.isNumberPrePopulated)
            return false

        return true
    }

    /**
     * This combines the same fields in the same order as equals, so equal objects hash alike. A
     * null dataType, minValue or maxValue adds 0.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + unit.hashCode()
        result = 31 * result + grouping.hashCode()
        result = 31 * result + (dataType?.hashCode() ?: 0)
        result = 31 * result + canAddValue.hashCode()
        result = 31 * result + (minValue?.hashCode() ?: 0)
        result = 31 * result + (maxValue?.hashCode() ?: 0)
        result = 31 * result + isNumberPrePopulated.hashCode()
        return result
    }

    /**
     * For example, name "Weight", unit "kg", id 3 and no dataType give "Weight kg(3)".
     */
    override fun toString(): String {
        return name + " " + unit + "(" + id + ")" + if (dataType == null) "" else " $dataType"
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the parcel format, and CREATOR reads the fields back in exactly this
     * order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        out.writeString(unit)
        out.writeString(grouping)
        out.writeParcelable(dataType, flags)
        // Booleans are stored as 1 or 0 ints.
        out.writeInt(if (canAddValue) 1 else 0)
        // Each nullable double is written as a presence int first. For example, null writes only
        // 0, while 2.5 writes 1 and then 2.5.
        val min = minValue
        if (min == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(min)
        }
        val max = maxValue
        if (max == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(max)
        }
        out.writeInt(if (isNumberPrePopulated) 1 else 0)
    }

    companion object {
        fun fromJson(data: JSONObject): ProductMetric? {
            // Returns null unless id is an Int and name and unit are Strings. A missing grouping
            // becomes "", a missing canAddValue becomes true, and minVal or maxVal stay null
            // unless stored as a number.
            val id = data.opt("id") as? Int
            val name = data.opt("name") as? String
            val unit = data.opt("unit") as? String

            if (id != null && name != null && unit != null) {
                // isNumberPrePopulated is not passed here, so it stays false.
                return ProductMetric(id, name, unit,
                        (data.opt("grouping") as? String) ?: "",
                        ProductMetricDataType.fromJson(data),
                        (data.opt("canAddValue") as? Boolean) ?: true,
                        (data.opt("minVal") as? Number)?.toDouble(), (data.opt("maxVal") as? Number)?.toDouble())
            }
            return null
        }

        @JvmField val CREATOR = object: Parcelable.Creator<ProductMetric> {
            override fun createFromParcel(parcel: Parcel): ProductMetric {
                // Kotlin evaluates arguments left to right, so these reads consume the parcel in
                // writeToParcel's order. The !! holds because this class never writes a null
                // string.
                return ProductMetric(parcel.readInt(),
                        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                        parcel.readParcelable(ProductMetric::class.java.classLoader),
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            parcel.readDouble()
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            parcel.readDouble()
                        },
                        parcel.readInt() != 0)
            }

            // Returns an array of nulls for the platform to fill.
            override fun newArray(size: Int): Array<ProductMetric?> {
                return arrayOfNulls(size)
            }
        }
    }
}
