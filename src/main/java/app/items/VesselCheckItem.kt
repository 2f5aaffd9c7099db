/*
 * Shows a VesselUnitModel as a checkable row with the vessel name, a volume text and a check box
 * that mirrors isSelected. vesselModel exposes the same wrapped model through
 * IFieldsFormModelVesselItem. getViewHolder binds checkable_row_3 through CheckableRowBinding3,
 * and bindView casts to VesselCheckItem before bindItem reads the model.
 */
package app.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.operation.VesselUnitModel
import app.ui.binding.CheckableRowBinding3
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.IFieldsFormModelVesselItem
import com.ixrozo.norvano.getLocalizedString
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.formatNumberWithRounding

class VesselCheckItem(model: VesselUnitModel) : ModelAbstractItem<VesselUnitModel, RecyclerView.ViewHolder>(model),
    IFieldsFormModelVesselItem {
    override val vesselModel: VesselUnitModel
        get() = model
    override val type: Int get() {
        return R.id.vesselCheckHolder
    }

    override val layoutRes: Int get() {
        return R.layout.checkable_row_3
    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        val itemBinding = CheckableRowBinding3.bind(view)
        return VesselCheckHolder(itemBinding)
    }

    class VesselCheckHolder(
        private val binding: CheckableRowBinding3,
    ) :
        FastAdapter.ViewHolder<GenericItem>(binding.root) {
        /**
         * The check box is made non-clickable once per holder, so touching it does not toggle it;
         * it changes only when bindItem copies isSelected.
         */
        val checkBox = binding.inputImageCheckBox.apply { isClickable = false }
        override fun bindView(item: GenericItem, payloads: List<Any>) {
            bindItem(item as VesselCheckItem, payloads)
        }

        open fun bindItem(item: VesselCheckItem, payloads: List<Any>) {
            val vesselUnit = item.model
            binding.inputTitle.text = vesselUnit.vessel.name
            // When the current and selected volumes are equal, the row shows only vessel_details
            // for the current volume. Otherwise selected_vessel_details wraps that same text
            // together with the selected volume: current 500 and selected 200 show both numbers,
            // each passed through formatNumberWithRounding.
            binding.inputValue.text =
                if (vesselUnit.currentVolume == vesselUnit.selectedVolume)
                    getLocalizedString(
                        R.string.vessel_details, formatNumberWithRounding(vesselUnit.currentVolume), vesselUnit.unit
                    )
                else getLocalizedString(
                    R.string.selected_vessel_details, formatNumberWithRounding(vesselUnit.selectedVolume),
                    getLocalizedString(
                        R.string.vessel_details, formatNumberWithRounding(vesselUnit.currentVolume), vesselUnit.unit
                    )
                )
            checkBox.isChecked = vesselUnit.isSelected
        }

        override fun unbindView(item: GenericItem) {
            onRecycledItem(item as VesselCheckItem)
        }

        open fun onRecycledItem(item: VesselCheckItem) {
        }

    }
}
