/*
 * Shows each Metric as one badge-style row that the adapter inflates itself, with no FastAdapter
 * involved. Each bind sets the name, the value with its unit and a relative time, then hides the
 * divider and the rate badge. It also fixes the row height at 110 dp and rebuilds the constraints,
 * so a recycled holder ends up with the same layout as a fresh one.
 */
package app.items

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.additions.Metric
import app.ui.binding.BadgeStatsBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.formatDateRelaxed
import com.ixrozo.norvano.setGoneWhen
import java.util.Date

class SummaryAdapter(
	private val context: Context,
	private val metrics: List<Metric>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	
	class SummaryViewHolder(binding: BadgeStatsBinding): RecyclerView.ViewHolder(binding.root) {
		
		private val nameView = binding.statText1
		private val valueView = binding.statText2
		private val timeView = binding.statText3
		private val unitView = binding.statText4
		private val dividerContainer = binding.frameLayout
		private val rateOfChangeView = binding.badge
		private val rootContainer = binding.contentLayout
		private val guideline = binding.guideline
		fun bindMetric(metric: Metric) {
			// The guideline is placed at 60% on each bind.
			guideline.setGuidelinePercent(0.6f)
			
			nameView.text = metric.name
			
			// A unit of zero or one character is appended to the value, so "12" and "%" show as
			// "12%" with an empty unit view; "kg" stays separate, as "12" and "kg".
			valueView.text = if (metric.unit.length > 1) metric.value else metric.value + metric.unit
			unitView.text = if (metric.unit.length > 1) metric.unit else ""
			
			// recordedTime is passed to Date(long), so it is read as milliseconds since the epoch.
			timeView.text = Date(metric.recordedTime).formatDateRelaxed()
			dividerContainer.setGoneWhen(true)
			rateOfChangeView.setGoneWhen(true)
			
			// Row height in dp, or raw pixels when no resources are available
			rootContainer.layoutParams.height = App.appContext.resources?.run {
				// applyDimension multiplies dp by the screen density, so on a density of 2.0 this
				// gives 220 px.
				TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 110f, displayMetrics
				).toInt()
			} ?: 110
			// Clones the current constraints, pins the name 12 dp below the parent top and hangs
			// the time view below the unit view, then applies the result to the same layout.
			ConstraintSet().apply {
				clone(rootContainer)
				connect(
					nameView.id,
					ConstraintSet.TOP,
					ConstraintSet.PARENT_ID,
					ConstraintSet.TOP,
					App.appContext.resources?.run {
						TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 12f, displayMetrics
						).toInt()
					} ?: 12
				)
				connect(timeView.id, ConstraintSet.TOP, unitView.id, ConstraintSet.BOTTOM)
				// Clearing the bottom constraint keeps the time view anchored only to the unit
				// view above it.
				clear(timeView.id, ConstraintSet.BOTTOM)
				applyTo(rootContainer)
			}
			
			
		}
	}
	
	override fun getItemCount(): Int {
		return metrics.size
	}
	
	override
	/**
	 * Only SummaryViewHolder rows are bound, and onCreateViewHolder creates nothing else.
	 */
	fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		(holder as? SummaryViewHolder)?.bindMetric(metrics[position])
	}
	
	override
	fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// Passing false leaves attaching the inflated view to RecyclerView itself.
		val binding =
			BadgeStatsBinding.inflate(LayoutInflater.from(context), parent, false)
		return SummaryViewHolder(binding)
	}
}
