/*
 * Shows a stock item's history entries as rows of the attachment_details layout, whose views are
 * reused for other data. Each row shows the work order code, operator name, action type, batch,
 * date, signed quantity and running balance. The badge and image visibility of each row follow the
 * entry's attachment count and whether the entry can be reversed.
 */
package app.pager

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import app.tabs.ListingAdapter
import app.ui.binding.AttachmentDetailsBinding
import app.ui.setTextViewColorRes
import stock.history.StockHistoryItem
import com.ibm.icu.number.NumberFormatter
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.formatDateShort
import com.ixrozo.norvano.formatQuantity
import com.ixrozo.norvano.setInvisibleWhen
import java.lang.ref.WeakReference
import java.util.Date

class StockHistoryAdapter(
        val historyResults : MutableList<StockHistoryItem>,
        reference : WeakReference<*>,
) : ListingAdapter<StockHistoryItem, StockHistoryAdapter.HistoryViewHolder>(historyResults, reference){
	
	override fun getLayoutId(): Int =  R.layout.attachment_details
	override fun createViewHolder(view: View) = HistoryViewHolder(AttachmentDetailsBinding.bind(view))
	
	class HistoryViewHolder( private val binding : AttachmentDetailsBinding) : ListingAdapter.ItemViewHolder<StockHistoryItem>(binding.root) {
		override fun bindData(data: StockHistoryItem) {
			bindEntry(data)
		}
		
		protected open fun bindEntry(item: StockHistoryItem)= with(binding) {
			val numAttachments = item.attachments.size
			// The badge hides when there are no attachments, but the image stays visible without
			// attachments if the entry can be reversed.
			attachment.setInvisibleWhen(numAttachments == 0)
			attachment.numberedBadge.number = numAttachments
			image.setInvisibleWhen(numAttachments == 0 && !item.canReverse)
	
			statusText.text = item.workOrder?.code
			totalText.text = item.operatorName
			
			// Indent the operator name only when a work order code is shown above it
			var paddingDp = 8
			if(!item.workOrder?.code.isNullOrEmpty()) {
				// Without resources the raw value 8 is used as pixels; with them, 8dp is
				// converted, for example to 16px at density 2.
				val r: Resources? = App.compositionRoot.resources
				if (r != null) {
					val px = TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							paddingDp.toFloat(), r.displayMetrics)
					paddingDp = px.toInt()
				}
			}else paddingDp = 0
			// Padding is applied on the left and bottom only.
			totalText.setPadding(paddingDp, 0, 0, paddingDp)
			
			quantityText.text = entry(item)
			priceText.text = item.batch
			dateText.text = (Date(item.date)).formatDateShort()
			
			// Show an explicit sign for every non-zero quantity
			val signDisplay: NumberFormatter.SignDisplay =
					if (item.quantity == 0.0) NumberFormatter.SignDisplay.AUTO else NumberFormatter.SignDisplay.ALWAYS

			val out = item.quantity.formatQuantity(item.precision,
					showLabel = true,
					signDisplay = signDisplay)
			// The else branch is reached only for NaN, since every comparison with NaN is false.
			// For example, -3.0 is shown as a signed red amount, while 0.0 is unsigned in the
			// primary text colour.
			val textColor = when {
				item.quantity < 0.0 -> R.color.red
				item.quantity == 0.0 -> R.color.text_primary
				item.quantity > 0.0 -> R.color.green
				else -> R.color.text_primary
			}
			
			noteText.text = out
			noteText.setTextViewColorRes(textColor)
			// A null balance leaves the balance line empty rather than formatting a missing
			// number.
			var balance: String? = null
			item.balance?.let {
				balance = it.formatQuantity(item.precision, showLabel = true)
			}
			nameText.text = if (balance == null)"" else
					ResourceUtils.getString(R.string.stock_history_formatted_balance, balance, item.unit)
		}

		private fun entry(item: StockHistoryItem) = item.actionType
	}
}
