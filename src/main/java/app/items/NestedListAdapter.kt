package app.items

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemAdapter
import app.base.BaseItem
import app.pager.MetricsSummaryAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import java.lang.ref.WeakReference

class NestedListAdapter(model: List<Any?>, private val delegate: RecyclerItemListener): BaseItem<List<Any?>, RecyclerView.ViewHolder>(model) {
	override val layoutRes: Int get() = R.layout.rec_view
	override val itemId: Int get() = R.id.nested_list
	override
	fun createViewHolder(v: View): RecyclerView.ViewHolder {
		return NestedListViewHolder(v)
	}
	/**
	 * Declared inner so setupList can reach the enclosing item's delegate.
	 */
	inner class NestedListViewHolder(v: View): ItemAdapter.BaseViewHolder<NestedListAdapter>(v) {
		private
		fun setupList(item: NestedListAdapter) {
			(itemView as RecyclerView).apply {
				// Every bind replaces the layout manager and adapter with new ones.
				layoutManager = LinearLayoutManager(
					itemView.context, LinearLayoutManager.HORIZONTAL, false
				)
				val nestedAdapter = MetricsSummaryAdapter(itemView.context, item.model)
				setHasFixedSize(true)
				// Held weakly, so the nested adapter does not keep the delegate reachable.
				nestedAdapter.listener = WeakReference(delegate)
				adapter = nestedAdapter
			}
		}
		override
		fun bindItem(item: NestedListAdapter, payloads: List<*>) {
			setupList(item)
			
		}
		override fun onItemBound(item: NestedListAdapter) {
		
		}
	}
}
