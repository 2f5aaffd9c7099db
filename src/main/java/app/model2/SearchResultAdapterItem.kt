/*
 * Wraps a ProductMetric2 as a FastAdapter item that inflates badge_stats and builds a
 * SummaryCellViewHolder over its binding. Every cell gets a fixed size of 120 by 130 dp. On each
 * bind, bindView passes the model to the holder and ignores payloads.
 */
package app.model2

import android.util.TypedValue
import android.view.View
import app.pager.MetricsSummaryAdapter
import app.ui.binding.BadgeStatsBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.mikepenz.fastadapter.items.ModelAbstractItem

internal class SearchResultAdapterItem(model: ProductMetric2):ModelAbstractItem<ProductMetric2, MetricsSummaryAdapter.SummaryCellViewHolder>(model) {
    override val type: Int get() = R.id.fastadapter_id
    override val layoutRes: Int get() = R.layout.badge_stats
    override fun getViewHolder(v: View): MetricsSummaryAdapter.SummaryCellViewHolder {
        BadgeStatsBinding.bind(v).run{
            val viewHolder = MetricsSummaryAdapter.SummaryCellViewHolder(this)
            // applyDimension turns dp into pixels for the screen density, so at a density of 2.0
            // the height becomes 260 px. If resources is null, the raw 130 is used as pixels.
            viewHolder.itemView.layoutParams.height = App.appContext.resources?.let{ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130f, it.displayMetrics).toInt() } ?: 130
            viewHolder.itemView.layoutParams.width = App.appContext.resources?.let{ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, it.displayMetrics).toInt() } ?: 120
            return viewHolder
        }
    }
    override fun bindView(viewHolder: MetricsSummaryAdapter.SummaryCellViewHolder, payloads: List<Any>) {
        viewHolder.bindMetric(model)
    }
}
