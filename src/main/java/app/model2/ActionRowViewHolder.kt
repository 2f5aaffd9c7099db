/*
 * Renders a toolbar row that summarises how many barrels a field holds. It writes a localized
 * count into the title and swaps the icon on the right-hand button. bind picks one of four texts
 * from the field's action and whether expectedCount is set.
 */
package app.model2

import android.widget.ImageButton
import app.ui.binding.ToolbarPanelBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.getLocalizedString

class ActionRowViewHolder(private val binding: ToolbarPanelBinding) : FieldViewHolder5(binding.root) {
    val keyboardOrListButton: ImageButton = binding.right
    val barcodeButton: ImageButton = binding.top

    override fun bind(field: FieldModel, animate: Boolean) {
        // In Confirm mode only checked barrels are counted, against expectedCount or the total
        // barrel count. For example, 2 of 5 checked with no expectedCount shows 2 and 5.
        if (field.action == ButtonAction.Confirm) {
            val selectedItemCount = field.barrels.filter { it.checked }.size
            val scanCount = field.expectedCount ?: field.barrels.size
            binding.title.text = getLocalizedString(R.string.acc_id_selected_scanned,
                selectedItemCount,
                scanCount
            )
            setIconResource(R.drawable.group_24)
        } else {
            val expectedCount = field.expectedCount
            if (expectedCount != null) {
                binding.title.text =
                    getLocalizedString(R.string.acc_id_selected_scanned, field.barrels.size, expectedCount)
                // The custom icon marks an empty barrel list even when an expected count is known.
                setIconResource(if (field.barrels.isNotEmpty()) R.drawable.group_24 else R.drawable.group_custom_24)
            } else if (field.barrels.size > 0) {
                binding.title.text = getLocalizedString(R.string.acc_id_selected,
                    field.barrels.size
                )
                setIconResource(R.drawable.group_24)
            } else {
                binding.title.text = getLocalizedString(R.string.acc_id_empty)
                setIconResource(R.drawable.group_custom_24)
            }
        }
    }

    /**
     * Only the right-hand button's icon changes here; barcodeButton is left untouched by bind.
     */
    private fun setIconResource(resId: Int) {
        keyboardOrListButton.setImageResource(resId)
    }
}
