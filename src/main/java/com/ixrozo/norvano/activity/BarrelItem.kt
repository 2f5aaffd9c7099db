/*
 * Binds one BarrelModel into a FastAdapter row. The row shows the code in upper case and the
 * amount, plus an icon whose rotation and opacity follow item state. It also flashes once when the
 * model asks for it.
 */
package com.ixrozo.norvano.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.flash
import app.ui.binding.ListItemBinding4
import java.util.Locale
import app.model2.BarrelModel
import com.mikepenz.fastadapter.items.AbstractItem

class BarrelItem(val barrel: BarrelModel) : AbstractItem<BarrelItem.BarrelItemViewHolder>() {
    var expandedPosition = 0

    class BarrelItemViewHolder(val binding: ListItemBinding4) : RecyclerView.ViewHolder(binding.root)

    override fun r0(): Boolean {
        return false
    }

    override fun getViewHolder(v: View): BarrelItemViewHolder {
        return BarrelItemViewHolder(ListItemBinding4.bind(v))
    }

    override fun c0(holder: BarrelItemViewHolder, payloads: List<Any>) {
        super.c0(holder, payloads)

        holder.binding.apply {
            // set text
            titleText.text = barrel.code.uppercase(Locale.getDefault())
            detailText.text = barrel.amount

            // rotate icon
            iconView.rotation = if (i()) -180f else 0f

            // Full opacity marks barrels with extra detail text; others are dimmed to 65 percent.
            iconView.alpha = if (barrel.hasExtraDetailText) 1.0f else .65f
        }

        // needsFlash is reset only inside the block passed to flash, not before the call.
        if (barrel.needsFlash) {
            holder.itemView.flash {
                barrel.needsFlash = false
            }
        }
    }

    override val type: Int get() {
        return R.id.barrel_item
    }

    override val layoutRes: Int get() {
        return R.layout.list_item4
    }
}
