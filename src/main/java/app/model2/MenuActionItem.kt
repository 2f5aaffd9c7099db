/*
 * Shows a CellarOperation as a FastAdapter list row, putting the operation's localized label into
 * an icon_text layout. It is passed through a Parcel entirely by delegating to the operation's own
 * parcel format. Equality is identity of the wrapped operation, so two items match only when they
 * hold the same operation instance.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import app.ui.binding.IconTextBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.ProductActionListActivity
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.getLocalizedString

class MenuActionItem(
    val operation: ProductActionListActivity.CellarOperation
) : AbstractItem<MenuActionItem.ViewHolder>(), Parcelable {

    override val layoutRes = R.layout.icon_text
    /**
     * FastAdapter uses this value to tell item kinds apart, so it must not clash with other item
     * types shown in the same adapter.
     */
    override val type = 2131297277

    override fun getViewHolder(itemView: View): ViewHolder {
        val binding = IconTextBinding.bind(itemView)
        return ViewHolder(binding)
    }

    class ViewHolder(
        private val binding: IconTextBinding
    ) : FastAdapter.ViewHolder<GenericItem>(binding.root) {

        /**
         * Unbinding calls bindItem, which does nothing, so the label keeps its last text until the
         * next bind.
         */
        override fun unbindView(item: GenericItem) {
            bindItem(item as MenuActionItem)
        }

        override fun bindView(item: GenericItem, payloads: List<Any>) {
            bindItemWithPayloads(item as MenuActionItem, payloads)
        }

        fun bindItem(item: MenuActionItem) {

        }

        fun bindItemWithPayloads(item: MenuActionItem, payloads: List<Any>) {
            // Payloads are ignored, and every bind rewrites the label in full.
            binding.label.text = getLocalizedString(item.operation.labelResId)
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        operation.writeToParcel(parcel, flags)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MenuActionItem) return false

        // Equal items share one operation instance and therefore the same hashCode, which keeps
        // equals and hashCode consistent.
        return operation === other.operation
    }

    override fun hashCode() = operation.hashCode()

    override fun toString() = "MenuActionItem(type=$operation)"

    companion object CREATOR : Parcelable.Creator<MenuActionItem> {
        override fun createFromParcel(parcel: Parcel): MenuActionItem {
            // Reads the operation exactly as writeToParcel wrote it, because the item stores
            // nothing else.
            val type = ProductActionListActivity.CellarOperation.CREATOR.createFromParcel(parcel)
            return MenuActionItem(type)
        }

        override fun newArray(size: Int): Array<MenuActionItem?> {
            return arrayOfNulls(size)
        }
    }
}
