package app.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.operation.VesselUnitModel
import app.ui.binding.CheckableRowBinding4
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelVesselItem
import com.ixrozo.norvano.formatAmount
import com.ixrozo.norvano.getLocalizedString
import l7.b_2.d_2
import l7.k_2
import q7.b_2

/**
 * A vessel row showing name, current volume and selection state.
 */
class VesselInfoItem(model: VesselUnitModel) : b_2<VesselUnitModel>(model),
    IFieldsFormModelVesselItem {
    override val vesselModel: VesselUnitModel
        get() = h()

    override fun e(): Int {
        return R.id.vesselHolder
    }

    override fun l(): Int {
        return R.layout.checkable_row_4
    }

    override fun x0(view: View): RecyclerView.ViewHolder {
        val itemBinding = CheckableRowBinding4.bind(view)
        return VesselInfoHolder(itemBinding)
    }

    class VesselInfoHolder(
        private val binding: CheckableRowBinding4,
    ) :
        d_2(binding.root) {

        /**
         * The cast throws ClassCastException if a k_2 of another type reaches this holder.
         */
        override fun e(item: k_2, payloads: List<Any>) {
            bindItem(item as VesselInfoItem, payloads)
        }

        open fun bindItem(item: VesselInfoItem, payloads: List<Any>) {
            val vesselUnit = item.h()
            binding.title.text = vesselUnit.vessel.name
            // The subtitle always uses currentVolume; selectedVolume is never shown here, unlike
            // VesselCheckItem.
            binding.subtitle.text = getLocalizedString(
                R.string.vessel_details,
                formatAmount(vesselUnit.currentVolume), vesselUnit.unit
            )
            binding.checkBox.isChecked = vesselUnit.isSelected
        }

        override fun h(item: k_2) {
            onRecycledItem(item as VesselInfoItem)
        }

        open fun onRecycledItem(item: VesselInfoItem) {
        }

    }
}
