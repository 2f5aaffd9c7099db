/*
 * ProductFieldPair is one labelled field and value row of a product: it is built from JSON, drawn
 * in a FastAdapter list through the text-pair layout, and passed between components as a
 * Parcelable. fromJson fills in defaults for missing keys. bindView copies the label and value
 * into the view holder, and unbindView clears them again. writeToParcel and
 * ProductFieldPairCreator must handle the fields in exactly the same order, with an int flag
 * before the optional actionType.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TextPairBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.ixrozo.norvano.R
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
class ProductFieldPair(
    val field: String,
    var value: String,
    val canEdit: Boolean,
    val editableFieldType: String?,
    val canDeselect: Boolean,
    val fieldGroup: String,
    val subText: String,
    private val actionType: ActionType?
) : AbstractItem<ProductFieldPair.ProductFieldViewHolder>(), Parcelable {

    enum class ActionType(val rawValue: String) {
        FermentActivity("FERMENT_ACTIVITY");

        companion object {
            fun fromRawValue(text: String) : ActionType? {
                // Only an exact, case-sensitive match returns FermentActivity, so
                // "ferment_activity" or any other text gives null.
                if (text == FermentActivity.rawValue)  { return FermentActivity }
                else { return null }
            }
        }
    }

    companion object {
        fun fromJson(json: JSONObject?) : ProductFieldPair? {
            if (json == null) { return null }
            // A missing or non-string "field" rejects the whole object, while a missing "value" is
            // shown as a single dash character instead.
            val field = json.opt("field") as? String ?: return null
            val value = json.opt("value") as? String ?: "\u2013"
            val canEdit = (json.opt("canEdit") as? Boolean) ?: false
            val editableFieldType = json.opt("editableFieldType") as? String
            val canDeselect = (json.opt("canDeselect") as? Boolean) ?: false
            val fieldGroup = (json.opt("fieldGroup") as? String) ?: ""
            val subText = (json.opt("subText") as? String) ?: ""
            // An unknown actionType string becomes null rather than making the parse fail.
            val actionType = (json.opt("actionType") as? String)?.let { ActionType.fromRawValue(it) }
            return ProductFieldPair(field, value, canEdit, editableFieldType, canDeselect, fieldGroup, subText, actionType)
        }

        @JvmField val CREATOR: Parcelable.Creator<ProductFieldPair> = ProductFieldPairCreator()
    }

    /**
     * Both conditions are needed, so canEdit true with a null editableFieldType still counts as
     * not editable.
     */
    val isEditable get() = this.canEdit && this.editableFieldType != null
    /** Whether an action type is attached to this field. */
    fun hasActionType(): Boolean = this.actionType != null
    override fun bindView(viewHolder: ProductFieldViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)
        viewHolder.titleView.text = field
        viewHolder.valueView.text = value
    }
    override fun unbindView(holder: ProductFieldViewHolder) {
        super.unbindView(holder)
        // Recycled holders are reused for other items, and clearing the text here keeps one row's
        // label or value from showing on another.
        holder.titleView.text = null
        holder.valueView.text = null
    }
    override fun getViewHolder(view: View): ProductFieldViewHolder {
        return ProductFieldViewHolder(TextPairBinding.bind(view))
    }
    class ProductFieldViewHolder(textPairBinding: TextPairBinding) : RecyclerView.ViewHolder(textPairBinding.root) {
        val titleView: TextView = textPairBinding.label
        val valueView: AutoSizeTextView = textPairBinding.valueText
    }
    // resource id used as this item's view type
    override val type: Int
        get() = 2131296272
    /**
     * Equality compares every constructor value, including the mutable value field and the private
     * actionType.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductFieldPair) return false
        if (this.field != other.field) return false
        if (this.value != other.value) return false
        if (this.canEdit != other.canEdit) return false
        if (this.editableFieldType != other.editableFieldType) return false
        if (this.canDeselect != other.canDeselect) return false
        if (this.fieldGroup != other.fieldGroup) return false
        if (this.subText != other.subText) return false
        if (this.actionType != other.actionType) return false
        return true
    }
    /**
     * This uses the usual 31-multiplier chain over the same fields as equals, and a null
     * editableFieldType or actionType adds 0.
     */
    override fun hashCode(): Int {
        var result = this.field.hashCode()
        result = 31 * result + this.value.hashCode()
        result = 31 * result + this.canEdit.hashCode()
        result = 31 * result + (this.editableFieldType?.hashCode() ?: 0)
        result = 31 * result + this.canDeselect.hashCode()
        result = 31 * result + this.fieldGroup.hashCode()
        result = 31 * result + this.subText.hashCode()
        result = 31 * result + (this.actionType?.hashCode() ?: 0)
        return result
    }
    override val layoutRes: Int
        get() = R.layout.text_pair_item
    /**
     * Only field, value, canEdit and editableFieldType appear in the text; the group, subtext,
     * deselect flag and action are left out.
     */
    override fun toString(): String {
        return "$field: $value (canEdit:$canEdit, editableFieldType: $editableFieldType)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(field)
        dest.writeString(value)
        // Booleans are stored as 1 or 0 and read back as true for any non-zero int.
        dest.writeInt(if (canEdit) 1 else 0)
        dest.writeString(editableFieldType)
        dest.writeInt(if (canDeselect) 1 else 0)
        dest.writeString(fieldGroup)
        dest.writeString(subText)
        // The 0/1 flag records whether a name follows. toString on the enum writes the constant
        // name (FermentActivity), not rawValue, and that name is what valueOf expects when
        // reading.
        if (actionType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(actionType.toString())
        }
    }

    class ProductFieldPairCreator : Parcelable.Creator<ProductFieldPair> {
        override fun createFromParcel(parcel: Parcel): ProductFieldPair {
            // Reads follow the write order exactly. The !! holds only for strings that
            // writeToParcel always wrote non-null, and editableFieldType is read without it
            // because it may be null.
            return ProductFieldPair(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null
                else ActionType.valueOf(parcel.readString()!!)
            )
        }

        /**
         * The array starts with every slot null, for the Parcelable machinery to fill.
         */
        override fun newArray(size: Int): Array<ProductFieldPair?> = arrayOfNulls(size)
    }
}
