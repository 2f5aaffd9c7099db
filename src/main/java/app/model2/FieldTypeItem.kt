/*
 * Pairs a field type with an optional count that stays null until set; the type supplies a
 * localized menu label and an icon resource, and label re-reads the string resource on every
 * access.
 */
package app.model2

import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils

class FieldTypeItem(val type: FieldType) {

    var count: Int? = null

    enum class FieldType {
        WorkOrders,
        Harvest;


        fun getLabel(): CharSequence {
            val resource = when(this) {
                WorkOrders -> R.string.menu_work_orders
                Harvest -> R.string.menu_harvest
            }
            return ResourceUtils.getString(resource)
        }

        fun getIconRes(): Int =
            when(this) {
                WorkOrders -> R.drawable.ic_menu_work_orders
                Harvest -> R.drawable.ic_menu_harvest
            }
    }

    val label: CharSequence get() = type.getLabel()
}
