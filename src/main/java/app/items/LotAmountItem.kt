/*
 * Shows one LotSelectionItem as a selectable list row with the lot's name, its total quantity and
 * the amount picked from it. It also offers those values through IItemAmount so an amount-entry
 * screen can read and change them. Reads of amount and isEditable always come from the model, and
 * writes go back to the model, so every holder of the same LotSelectionItem sees one shared
 * selection. The view holder redraws the whole row from the item on each bind, and the lot's
 * selection flag picks the colors and background.
 */
package app.items

import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import app.lot.LotSelectionItem
import app.model2.GroupableItem
import theme.ColorResolver
import app.ui.binding.ItemSelectionBinding
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.common.IItemAmount
import com.ixrozo.norvano.formatQuantity
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.withLeadingSpace
import com.ixrozo.norvano.setGoneWhen
import java.util.Locale
import kotlinx.parcelize.Parcelize
import com.ixrozo.norvano.getLocalizedString

/**
 * Only primary-constructor properties are parceled, so enteredValue is
 * not carried over after restore.
 */
@Parcelize
class LotAmountItem(
	override var model: LotSelectionItem,
	private val code: String = model.lot.name,
	private val quantity: Double,
	private val unit: String,
	private val decimalPlaces: Int,
	private val numericInputTitle: String = getLocalizedString(R.string.str_enter_amount),
) : ModelAbstractItem<LotSelectionItem, RecyclerView.ViewHolder>(model), Parcelable, IItemAmount, GroupableItem {
	/**
	 * lot is the very model object, so changes made through it show up in amount and isEditable
	 * too.
	 */
	val lot: LotSelectionItem get() = model
	override val amountValue: Double get() = quantity
	override val displayName: String get() = code
	override val unitName: String get() = unit
	/**
	 * Number of decimal places used in bindView to format both the total and the entered amount,
	 * so the two strings can be compared.
	 */
	override val count: Int get() = decimalPlaces
	override val label: String get() = numericInputTitle
	override fun groupTitle(): String = getLocalizedString(R.string.str_allocation)
	override fun toParcelable(): LotAmountItem = this
	private var enteredValue: Double? = null
	override fun groupKey(): String = ""
	/**
	 * Reads always return model.selectedAmount; a write stores the value in enteredValue and also
	 * on the model.
	 */
	override var amount: Double?
		get() = model.selectedAmount
		set(value) {
			enteredValue = value
			model.selectedAmount = value
		}
	/**
	 * Reads always come from model.isItemSelected; a write updates the backing field and the
	 * model's flag.
	 */
	override var isEditable: Boolean = model.isItemSelected
		get() = model.isItemSelected
		set(value) {
			field = value
			model.isItemSelected = value
		}
	override val layoutRes: Int get() = R.layout.item_selection
	
	override
	fun getViewHolder(v: View): RecyclerView.ViewHolder {
		return LotAmountViewHolder(ItemSelectionBinding.bind(v))
	}
	override val type: Int get() = R.id.groupable_item
	
	
	class LotAmountViewHolder(
		binding: ItemSelectionBinding,
	) : FastAdapter.ViewHolder<LotAmountItem>(binding.root) {
		val selectCheckBox = binding.checkBox
		private val lotLabelView = binding.statusText
		private val lotValueView = binding.subtitleText
		private val totalNumberView = binding.valueText
		val selectedAmountView = binding.titleText
		private val locationGroup = binding.actionGroup
		
		override fun bindView(item: LotAmountItem, payloads: List<Any>) {
			val lot = item.lot
			// Selected lots get the focus color on both amount texts and the highlight background;
			// unselected lots get secondary text on background3.
			val color = if (lot.isItemSelected) R.color.component_focus
			else R.color.text_secondary
			lotLabelView.setText(getLocalizedString(R.string.str_name, getLocalizedString(R.string.str_location)))
			lotValueView.text = lot.lot.name
			// The location group is hidden on every bind, so this row never shows it.
			locationGroup.setGoneWhen(true)
			// Both the total and the entered amount go through formatQuantity with the same count,
			// so equal values give equal strings.
			val formatted = item.amountValue.formatQuantity(item.count)
			val totalText =
				getLocalizedString(R.string.str_quantity, 
					formatted,
					item.unitName
				).withLeadingSpace()
			totalNumberView.text = totalText
			totalNumberView.setTextViewColorRes(color)
			
			// Example: total 10 and entered 10 format alike, so the proposed label is shown;
			// entered 4 shows its own formatted text; null also shows the label.
			val enteredAmount = item.amount
			val enteredAmountFormat = item.amount?.formatQuantity(item.count)
			// Nothing entered, or the entry equals the total: show the proposed label instead
			val enteredAmountString =
				if (enteredAmount == null || formatted == enteredAmountFormat)
					getLocalizedString(R.string.str_default_proposed).uppercase(Locale.getDefault())
				else enteredAmountFormat
			selectedAmountView.text = enteredAmountString
			
			selectedAmountView.setTextViewColorRes(color)
			// Only the start compound drawable is tinted, if present, and always with the
			// secondary color whatever the selection.
			selectedAmountView.compoundDrawablesRelative.getOrNull(0)?.setTint(ColorResolver.resolve(R.color.text_secondary))
			// The checkbox only mirrors the model's flag here; no listener is set in this holder.
			selectCheckBox.isChecked = lot.isItemSelected
			
			
			val bgColor = if (lot.isItemSelected) R.color.item_highlight else R.color.background3
			itemView.setBackgroundColor(ColorResolver.resolve(bgColor))
			
		}
		
		/**
		 * Nothing is held per bind, so there is nothing to release.
		 */
		override fun unbindView(item: LotAmountItem) {
		
		}
		
	}
}
