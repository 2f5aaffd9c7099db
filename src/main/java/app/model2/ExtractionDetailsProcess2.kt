package app.model2

import com.ixrozo.norvano.R

/**
 * A search hit. Holds the form groups a stock type belongs to (stock/type/form/group).
 */
class ExtractionDetailsProcess2 {

    enum class FormGroup(val iconResId: Int) {
        BULK(R.drawable.ic_card_action_bulk),
        PACKAGED(R.drawable.ic_bottle),
        DRY_GOODS(R.drawable.ic_stock_list);

        /** The header's background image. */
        val backgroundResId: Int get() = iconResId

        /** The icon shown in a component's badge. */
        val statusChar: Int? get() = iconResId

        companion object {
            /** Throws for a group name that is not one of the constants. */
            fun fromString(value: String): FormGroup = valueOf(value)
        }
    }
}
