/*
 * Shows one Place2 as a list row with a title, a subtitle and a colored icon. The subtitle is the
 * description, or the formatted address when there is no description. Each color is the place's
 * own colour when set, and otherwise one resolved from the artwork type's color resources.
 */
package app.items

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import app.model.site.Place2
import app.ui.binding.ListItemBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getDrawableWithTint
import com.ixrozo.norvano.setTextOrHide

class MapLocationAdapter(model: Place2) : ModelAbstractItem<Place2, MapLocationAdapter.MapLocationViewHolder>(model) {
	override val layoutRes: Int get() = R.layout.list_item
	override val type: Int get() = R.id.map_location
	override
	fun getViewHolder(v: View): MapLocationViewHolder {
		return MapLocationViewHolder(ListItemBinding.bind(v))
	}
	class MapLocationViewHolder(binding: ListItemBinding): FastAdapter.ViewHolder<MapLocationAdapter>(binding.root) {
		private val titleView = binding.titleText
		val secondaryTitleView = binding.actionText
		private val subtitleView = binding.subtitleText
		private val iconView = binding.icon
		override fun bindView(item: MapLocationAdapter, payloads: List<Any>) {
			val siteLocation = item.model
			titleView.text = siteLocation.titleText
			// The description wins over the address; when both are null, setTextOrHide receives
			// null.
			subtitleView.setTextOrHide(siteLocation.description?: siteLocation.address?.formattedAddress)
			val iconRes = siteLocation.artworkType.backgroundRes
			// A null foregroundColour falls back to the color at artworkType.labelRes, used to
			// tint the icon drawable.
			val foregroundColor = siteLocation.foregroundColour ?: ContextCompat.getColor(itemView.context, siteLocation.artworkType.labelRes)
			iconView.setImageDrawable(iconRes.getDrawableWithTint(foregroundColor))
			// The fill is recolored only when the icon's background is a GradientDrawable;
			// otherwise this step does nothing.
			val background = iconView.background as? GradientDrawable
			background?.setColor(siteLocation.backgroundColour ?: ContextCompat.getColor(itemView.context, siteLocation.artworkType.iconRes))
		}
		override fun unbindView(item: MapLocationAdapter) {

		}

	}
}
