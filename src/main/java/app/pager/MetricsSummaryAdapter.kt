/*
 * Shows product metrics as a grid of stat badges in a RecyclerView, one cell per metric.
 * onCreateViewHolder inflates a BadgeStatsBinding into a SummaryCellViewHolder. onBindViewHolder
 * fills that holder from the metric at its position and then hands it to an optional listener for
 * further binding. The listener is held through a WeakReference, so the adapter does not keep it
 * alive.
 */
package app.pager

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model2.MeasurementType
import app.model2.ProductMetric2
import app.ui.binding.BadgeStatsBinding
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.ResourceUtils
import java.lang.ref.WeakReference

/** MetricsSummaryAdapter list adapter for the statistics summary grid */
open class MetricsSummaryAdapter(
    private var activity: Context,
    private var metrics: List<ProductMetric2>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** @property listener is a weak references listener */
    private var listener: WeakReference<RecyclerItemListener>? = null

    fun setListener(newListener: WeakReference<RecyclerItemListener>) {
        listener = newListener
    }

    override fun getItemCount(): Int {
        return metrics.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? SummaryCellViewHolder)?.bindMetric(metrics[position])
        // Runs after the adapter's own binding, so the listener sees a filled cell. If no listener
        // is set or it has been collected, get() yields null and nothing is called.
        listener?.get()?.bindItemHolder(position, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is ignored because every cell uses the same layout. attachToRoot is false
        // because RecyclerView attaches the view itself.
        val binding = BadgeStatsBinding.inflate(LayoutInflater.from(activity), parent, false)
        return SummaryCellViewHolder(binding)
    }

    internal class SummaryCellViewHolder(private val binding: BadgeStatsBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.badge.setColor(R.color.color_accent)
            binding.badge.setTextSize(8f)
        }
        fun bindMetric(metric: ProductMetric2?) {
            // A null metric returns early and leaves whatever the recycled cell showed before.
            metric ?: return
            val labelTv = binding.statText1
            val midTv = binding.statText2
            val timeTv = binding.statText3
            val unitTv = binding.statText4
            val subtitleTv = binding.statText5
            labelTv.text = metric.metric.name

            val measurement = metric.measurements.firstOrNull()

            // Only the first measurement is used. Without one, the four value fields are cleared
            // so a recycled cell does not keep old values, but the label is still set and the
            // badge is left as it was.
            if (measurement == null) {
                midTv.setText("")
                timeTv.setText("")
                unitTv.setText("")
                subtitleTv.setText("")
            }

            measurement?.let {
                midTv.text = it.getTitle(metric)
                unitTv.text = it.getParentUnit(metric)
                timeTv.text = it.measurementDateText
                // With a rate of change, the trend arrow and absolute value are joined and passed
                // with the unit into the format string; for example, absValue 5 gives the arrow
                // directly followed by 5. Without a rate of change, the calculated-this-session
                // text is shown.
                subtitleTv.text = it.rateOfChange?.let { roc ->
                    ResourceUtils.getString(
                        R.string.volume_change_title_format,
                        "${roc.getTrendArrow()}${roc.absValue}",
                        roc.unit,
                    )
                } ?: run {
                    ResourceUtils.getString(R.string.calculated_measurement_this_session)
                }
                // The badge shows the validity label only when validity is Calculated. Any other
                // or null validity leaves the badge empty.
                binding.badge.setTextWithoutAnimation(
                    it.validity?.takeIf { validity -> validity == MeasurementType.Calculated }?.label ?: "",
                )
            }
        }
    }
}
