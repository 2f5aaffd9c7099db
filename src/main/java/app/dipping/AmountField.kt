package app.dipping

import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import com.ixrozo.norvano.localizedString
import com.ixrozo.norvano.withLeadingSpace
import com.ixrozo.norvano.formatNumberWithRounding

class AmountField constructor(
    type: FieldType, name: String, fieldItems: List<ItemTag>? = null
) : FieldModel(type, name, fieldItems) {

    var amount: Double? = null
    var label: String = ""

    val displayText: String
        get() {

            // A null amount, or one that formats to an empty string, shows only the unit;
            // otherwise the amount and unit go into the localized template.
            val amount = amount?.let { formatNumberWithRounding(it, maxDecimals = 2) }
            val unit = unit.withLeadingSpace()
            return when {
                amount.isNullOrEmpty() -> unit
                else -> {
                    localizedString(2131952488, localizedString(2131951942, amount, unit))
                }
            }
        }
}
