/*
 * Shows one Place2 as a list row in the list_item2 layout, with a title, a subtitle and a colored
 * icon. The subtitle takes the description first and the formatted address second. The icon's tint
 * and background fill use the place's own colours when set, and otherwise the artwork type's color
 * resources.
 */
package app.items

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import app.model.site.Place2
import app.ui.binding.ListItemBinding2
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getDrawableWithTint
import com.ixrozo.norvano.setTextOrHide

class NoCoordinatesAdapter(model: Place2) : ModelAbstractItem<Place2, NoCoordinatesAdapter.NoCoordinatesViewHolder>(model) {
	override val layoutRes: Int get() = R.layout.list_item2
	override val type: Int get() = R.id.no_coordinates
	override
	fun getViewHolder(v: View): NoCoordinatesViewHolder {
		return NoCoordinatesViewHolder(ListItemBinding2.bind(v))
	}
	class NoCoordinatesViewHolder(binding: ListItemBinding2):FastAdapter.ViewHolder<NoCoordinatesAdapter>(binding.root) {
		private val titleView = binding.firstText
		private val subtitleView = binding.secondText
		private val iconView = binding.iconImage
		override fun bindView(item: NoCoordinatesAdapter, payloads: List<Any>) {
			val siteLocation = item.model
			titleView.text = siteLocation.titleText
			// When both description and address text are null, setTextOrHide receives null.
			subtitleView.setTextOrHide(siteLocation.description?: siteLocation.address?.formattedAddress)
			val iconRes = siteLocation.artworkType.backgroundRes
			// The tint comes from foregroundColour, or from the color at artworkType.labelRes when
			// that is null.
			val foregroundColor = siteLocation.foregroundColour ?: ContextCompat.getColor(itemView.context, siteLocation.artworkType.labelRes)
			iconView.setImageDrawable(iconRes.getDrawableWithTint(foregroundColor))
			// Only a GradientDrawable background has its fill set, to backgroundColour or the
			// color at artworkType.iconRes.
			val background = iconView.background as? GradientDrawable
			background?.setColor(siteLocation.backgroundColour ?: ContextCompat.getColor(itemView.context, siteLocation.artworkType.iconRes))
		}
		override fun unbindView(item: NoCoordinatesAdapter) {
		}
	}
}
