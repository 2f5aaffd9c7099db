package forms

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.additions.Metric
import com.ixrozo.norvano.R
import com.mikepenz.fastadapter.items.ModelAbstractItem

/**
 * A block of a bulk wine's latest results: one line per metric with its value and unit.
 */
class ListFormItem(metrics: List<Metric>) : ModelAbstractItem<List<Metric>, ListFormItem.ViewHolder>(metrics) {

    override val type: Int get() = R.layout.list_form_item
    override val layoutRes: Int get() = R.layout.list_form_item

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.rows.removeAllViews()
        model.forEach { metric ->
            holder.rows.addView(TextView(holder.rows.context).apply {
                text = listOf(metric.name, metric.value, metric.unit).filter { it.isNotEmpty() }.joinToString(" ")
            })
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rows: LinearLayout = view as LinearLayout
    }
}
