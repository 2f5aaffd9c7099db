/*
 * Shows a VesselEntry as a row with a title, a subtitle, an edit-or-back icon and a status button.
 * getViewHolder binds app_button_row through AppButtonRowBinding, and the holder exposes the
 * button and icon as public fields. bindItem fills them all from the model on each bind.
 */
package app.items

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.loadup.VesselEntry
import app.operation.VesselUnitModel
import app.ui.binding.AppButtonRowBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.NorvanoAppButton
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.setGoneWhen
import androidx.appcompat.content.res.AppCompatResources
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.items.ModelAbstractItem

class StatusItem(model: VesselEntry) : ModelAbstractItem<VesselEntry, RecyclerView.ViewHolder>(model), IFieldsFormModelItem {
    override val type: Int get() {
        return R.id.statselBtn
    }

    override val layoutRes: Int get() {
        return R.layout.app_button_row
    }

    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        val itemBinding = AppButtonRowBinding.bind(view)
        return StatusHolder(itemBinding)
    }

    class StatusHolder(
        private val binding: AppButtonRowBinding,
    ) :
        FastAdapter.ViewHolder<GenericItem>(binding.root) {
        val statusButton: NorvanoAppButton = binding.button
        val editIcon: ImageView = binding.imageView
        override fun bindView(item: GenericItem, payloads: List<Any>) {
            bindItem(item as StatusItem, payloads)
        }

        fun bindItem(item: StatusItem, payloads: List<Any>) {
            val vesselEntry = item.model
            val note = vesselEntry.getNote()
            // isComplete() stands for having a volume here. A complete entry makes the edit icon
            // clickable, hides the button and swaps the icon to arrow_back.
            val hasVolume = vesselEntry.isComplete()
            val vesselType = vesselEntry.getVesselType()
            binding.subtitleText.text = vesselEntry.getName()
            editIcon.isClickable = hasVolume
            // The button is hidden for tanks and for complete entries, so only an incomplete entry
            // whose type is not Tank keeps it visible.
            statusButton.setGoneWhen(vesselType == VesselUnitModel.VesselType.Tank || hasVolume)
            val icon = if (hasVolume) R.drawable.arrow_back else R.drawable.edit
            val drawable = AppCompatResources.getDrawable(itemView.context, icon)
            if (drawable != null) editIcon.setImageDrawable(drawable)
            // A null note becomes an empty string, so vessel_details always gets both of its
            // arguments.
            binding.titleText.text = getLocalizedString(
                R.string.vessel_details,
                vesselEntry.describeVolume(),
                note ?: ""
            )
            // With no selections the button shows the layout's fill-state label again.
            val option = vesselEntry.getSelections().firstOrNull() ?: run {
                // Returning early skips the status lookup. The button text is still set on every
                // path, so a recycled row never keeps an older label.
                statusButton.text = getLocalizedString(R.string.label_fill_state)
                return
            }
            // An option with id -2 shows the empty-button text instead of its name
            val status = if (option.id == -2)
                getLocalizedString(R.string.empty_button_text) else option.name
            // Otherwise the first selection sets the status text, and any later selections are
            // ignored.
            statusButton.text = status
        }

        override fun unbindView(item: GenericItem) {
            onRecycledItem(item as StatusItem)
        }

        open fun onRecycledItem(item: StatusItem) {
        }

    }
}
