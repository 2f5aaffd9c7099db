/*
 * Shows a VesselUnitModel's name, its current volume with unit and its selection state in
 * checkable_row_4. vesselModel returns the wrapped model for IFieldsFormModelVesselItem.
 * getViewHolder binds through CheckableRowBinding4, and the cast in bindView leads to bindItem.
 */
package app.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.operation.VesselUnitModel
import app.ui.binding.CheckableRowBinding4
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelVesselItem
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.getLocalizedString
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.items.ModelAbstractItem

class VesselInfoItem(model: VesselUnitModel) : ModelAbstractItem<VesselUnitModel, RecyclerView.ViewHolder>(model),
    IFieldsFormModelVesselItem {
    override val vesselModel: VesselUnitModel
        get() = model

    override val type: Int get() {
        return R.id.vesselHolder
    }

    override val layoutRes: Int get() {
        return R.layout.checkable_row_4
    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        val itemBinding = CheckableRowBinding4.bind(view)
        return VesselInfoHolder(itemBinding)
    }

    class VesselInfoHolder(
        private val binding: CheckableRowBinding4,
    ) :
        FastAdapter.ViewHolder<GenericItem>(binding.root) {

        /**
         * The cast throws ClassCastException if a GenericItem of another type reaches this holder.
         */
        override fun bindView(item: GenericItem, payloads: List<Any>) {
            bindItem(item as VesselInfoItem, payloads)
        }

        open fun bindItem(item: VesselInfoItem, payloads: List<Any>) {
            val vesselUnit = item.model
            binding.textView39.text = vesselUnit.vessel.name
            // Unlike VesselCheckItem, this row never shows the selected volume; the text always
            // uses the current volume formatted by formatNumberWithRounding, followed by the unit.
            binding.textView40.text = getLocalizedString(
                R.string.vessel_details,
                formatNumberWithRounding(vesselUnit.currentVolume), vesselUnit.unit
            )
            // The check box is reset from isSelected on every bind, so a recycled row does not
            // keep an older check.
            binding.checkBox.isChecked = vesselUnit.isSelected
        }

        override fun unbindView(item: GenericItem) {
            onRecycledItem(item as VesselInfoItem)
        }

        open fun onRecycledItem(item: VesselInfoItem) {
        }

    }
}
