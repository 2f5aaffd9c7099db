/*
 * Puts a list of ProductMetric2 into one row of an outer list as a horizontal RecyclerView. Each
 * bind gives the row a new LinearLayoutManager and a new MetricsSummaryAdapter built from the
 * item's model. The item's listener reaches that adapter only through a WeakReference.
 */
package app.items

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.ModelAbstractItem
import app.model2.ProductMetric2
import app.pager.MetricsSummaryAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import java.lang.ref.WeakReference

class NestedListAdapter(model: List<ProductMetric2>, private val delegate: RecyclerItemListener): ModelAbstractItem<List<ProductMetric2>, RecyclerView.ViewHolder>(model) {
	override val layoutRes: Int get() = R.layout.rec_view
	override val type: Int get() = R.id.nested_list
	override
	fun getViewHolder(v: View): RecyclerView.ViewHolder {
		return NestedListViewHolder(v)
	}
	/**
	 * The holder is inner, so delegate belongs to the item that created it, not necessarily to the
	 * item passed to bindView.
	 */
	inner class NestedListViewHolder(v: View): FastAdapter.ViewHolder<NestedListAdapter>(v) {
		private
		fun setupList(item: NestedListAdapter) {
			(itemView as RecyclerView).apply {
				layoutManager = LinearLayoutManager(
					itemView.context, LinearLayoutManager.HORIZONTAL, false
				)
				val nestedAdapter = MetricsSummaryAdapter(itemView.context, item.model)
				setHasFixedSize(true)
				// The nested adapter gets only a weak reference, so it does not keep the listener
				// alive on its own.
				nestedAdapter.setListener(WeakReference(delegate))
				adapter = nestedAdapter
			}
		}
		override
		fun bindView(item: NestedListAdapter, payloads: List<Any>) {
			setupList(item)
			
		}
		override fun unbindView(item: NestedListAdapter) {
		
		}
	}
}
