/*
 * A FastAdapter list row that shows one product metric: its name, a floating action button, and a
 * horizontal nested list of its measurement entries. getViewHolder builds the holder and gives it
 * a SelectableAdapter whose clicks come back through the holder's onItemSelected to clickListener,
 * carrying both the row and entry positions. bindMetric fills the nested adapter and compares
 * against previousMetric so that a single prepended entry is animated in. bindItemHolder then
 * binds each entry, highlights index 0 and plays the one-time flash requested through needsFlash.
 * The companion builds items from nested or flat JSON, and toValueMap exports the metric id with
 * its result.
 */
package app.model2

import android.animation.ValueAnimator
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.items.AbstractItem
import app.ui.binding.ScrollListBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.dimTemporarily
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.leftRightBackgroundCrossfade
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.smoothFlashBackground
import com.ixrozo.norvano.smoothFlashViewBackgroundWithCustomColor
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView
import com.ixrozo.norvano.expandTouchArea
import com.ixrozo.norvano.fragments.ProductDetailsPairsDecoration
import com.ixrozo.norvano.withLeadingSpace
import com.ixrozo.norvano.setInvisibleWhen
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import org.json.JSONObject

/**
 * Only the four constructor properties are parceled, so groupName and needsFlash return to their
 * defaults after unparceling.
 */
@Serializable
@Parcelize
class ProductMetric2(
    val metric: ProductMetric,
    val measurements: List<ProductMetricEntry>,
    var result: String?,
    var canEdit: Boolean = false,
) :
    AbstractItem<ProductMetric2.MetricViewHolder>(),
    Parcelable {

    @IgnoredOnParcel
    var groupName: String = ""

    /**
     * Read by bindItemHolder: the first entry holder bound while this is true plays a 700 ms
     * crossfade and clears it, so only one entry flashes per request.
     */
    @IgnoredOnParcel
    var needsFlash: Boolean = false

    /**
     * Always derived from the metric id; the setter discards assigned values, so two items for the
     * same metric share one identifier.
     */
    override var identifier: Long
        get() = metric.id.toLong()
        set(value) {}


    override val layoutRes: Int
        get() = R.layout.scroll_list_rounded

    override val type: Int
        get() = R.id.productMetric


    /**
     * The background is reset to a translucent neutral color, and the button's listener is cleared
     * so a handler from an earlier binding does not carry over to a reused holder.
     */
    override fun bindView(
        holder: MetricViewHolder,
        payloads: List<Any>
    ) {
        super.bindView(holder, payloads)
        holder.itemView.background = ContextCompat.getDrawable(
            App.appContext,
            R.color.transparent_neutralBackgroundColor_alpha_30
        )

        holder.fab.setOnClickListener(null)
    }


    /**
     * Returning true tells RecyclerView to recycle the holder even when its views still hold
     * transient state, such as a running fade or flash animation.
     */
    override fun failedToRecycle(holder: MetricViewHolder): Boolean {
        return true
    }

    class MetricViewHolder(
        binding: ScrollListBinding
    ) : RecyclerView.ViewHolder(binding.root), RecyclerItemListener {
        private val rowTitle = binding.text
        var fab: FloatingActionButton
        private val measurementsRecycler = binding.recycler
        /**
         * Set by bindMetric and read by bindItemHolder and getItemCount2; while null the nested
         * list reports zero entries.
         */
        var metric: ProductMetric2? = null
        private var animator: ValueAnimator? = null
        /**
         * The baseline bindMetric compares against; while it is null, the nested list is replaced
         * without the insert animation.
         */
        var previousMetric: ProductMetric2? = null
        val recycler: ScrollingStateCheckingRecyclerView
            get() = measurementsRecycler

        init {
            // touch area grows by 10dp each way, or 10px without resources
            val resources = App.appContext.resources
            // applyDimension multiplies by screen density and toInt truncates, e.g. 10dp at
            // density 1.5 gives 15px.
            val touchWidth = if (resources == null) 10 else TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                resources.displayMetrics
            ).toInt()
            val touchHeight = if (resources == null) 10 else TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                resources.displayMetrics
            ).toInt()
            fab = binding.fab.apply { expandTouchArea(touchWidth, touchHeight) }
            // The title stays empty until bindMetric sets the metric name.
            rowTitle.setText("")
        }

        /**
         * Stops any dimming animation and restores full opacity; it can be called when no
         * animation is running.
         */
        fun cancelFade() {
            animator?.cancel()
            animator = null
            itemView.alpha = 1f
        }

        /**
         * Starts the row at 25% alpha and keeps the animator so cancelFade can stop it early.
         */
        fun fadeOut(duration: Long = 3000, delay: Long = 1000) {
            itemView.alpha = .25f
            animator = itemView.dimTemporarily(duration)
        }

        /**
         * Only acts on an entry holder that is currently laid out and has a tabArea; otherwise
         * nothing animates and onEnd is never invoked.
         */
        fun fadeInAt(position: Int, delay: Long = 0, onEnd: (() -> Unit)? = null) {
            val holder = recycler.findViewHolderForAdapterPosition(position)
            (holder as? ProductMetricEntry.ViewHolder)?.apply {
                tabArea?.let {
                    it.smoothFlashBackground(
                        1_000,
                        delay
                    ) { onEnd?.invoke() }
                }
            }
        }

        /**
         * Flashes from the trimmed text background color to the primary color at 40% alpha; as
         * with fadeInAt, onEnd only runs if the entry's holder is found.
         */
        fun fadeOutAt(position: Int, onEnd: (() -> Unit)?) {
            val holder = recycler.findViewHolderForAdapterPosition(position)
            val from = ContextCompat.getColor(recycler.context, R.color.textBackgroundColorTrimmed)
            val to = ColorUtils.resolveColorWithAlpha(
                recycler.context,
                R.color.colorPrimary,
                0.40f
            )
            (holder as? ProductMetricEntry.ViewHolder)?.apply {
                tabArea?.let {
                    it.smoothFlashViewBackgroundWithCustomColor(
                        from,
                        to
                    ) { onEnd?.invoke() }
                }
            }
        }

        /**
         * A visible position flashes after 200 ms, but position 0 is skipped unless force is set;
         * an off-screen position, or instant, scrolls once idle and then flashes. Example:
         * updateSelection(0, false) on a visible row does nothing.
         */
        fun updateSelection(position: Int, force: Boolean, instant: Boolean = false) {
            if (recycler.isPositionVisible(position, true, true) && !instant) {
                if(position != 0 || force) {
                    fadeInAt(position, 200)
                }
            } else {
                recycler.scrollToPositionWhenIdle(position, 200) {
                    fadeInAt(position)
                }
            }
        }

        override fun onItemRemoved(position: Int) {
            super.onItemRemoved(position)
        }

        override fun bindHeaderHolder(
            position: Int,
            holder: RecyclerView.ViewHolder?,
            payload: Int?
        ) {
            super.bindHeaderHolder(position, holder, payload)
        }

        /**
         * Binds the nested entry at position from the current metric, so entry holders always
         * reflect the latest bindMetric call.
         */
        override fun bindItemHolder(
            position: Int,
            holder: RecyclerView.ViewHolder?,
            payload: Int?
        ) {
            super.bindItemHolder(position, holder, payload)

            (holder as? ProductMetricEntry.ViewHolder)?.apply {
                // Without a bound metric, or for a position past the measurements list, the entry
                // holder is left as it was.
                val parent = this@MetricViewHolder.metric ?: return
                parentMetric = parent
                val entry = parent.measurements.getOrNull(position) ?: return
                bindEntry(entry)
                if (parent.needsFlash) {
                    itemView.leftRightBackgroundCrossfade(700)
                    parent.needsFlash = false
                }
                // Index 0 is where bindMetric inserts a new entry, and it gets the highlighted
                // value color; every other index gets the secondary text color.
                this.setValueColor(
                    if (position == 0) R.color
                        .valueColorHighlighted else R.color
                        .color_text_secondary
                )
            }
        }


        /**
         * Receives the outer row's layoutPosition and the selected entry position, forwarded by
         * onItemSelected.
         */
        var clickListener: ((a: Int, b: Int) -> Unit)? = null


        override fun getItemCount2(): Int = metric?.measurements?.size ?: 0

        /**
         * A null metric is stored but leaves the title, button and nested adapter unchanged.
         */
        fun bindMetric(metric: ProductMetric2?) {
            this.metric = metric
            if (metric == null) return
            (measurementsRecycler.adapter as? SelectableAdapter)?.apply {
                val nameChanged = previousMetric?.metric?.name != metric.metric.name
                rowTitle.text = metric.metric.name
                // The button is hidden when the metric has no dataType or does not allow adding
                // values.
                fab.setInvisibleWhen(
                    metric.metric.dataType == null || !metric.metric.canAddValue
                )
                val old = previousMetric?.measurements
                val new = metric.measurements
                // Example: old [a, b] and new [c, a, b] under the same name count as appended; any
                // other shape, such as [c, a], replaces the whole list.
                if (old != null) {
                    // one new entry in front of the previous ones of the same metric
                    val isAppendedCheck =
                        !nameChanged && new.size == old.size + 1 && old.indices.all {
                            it < new.size && old[it] == new[it + 1]
                        }

                    if (isAppendedCheck) {
                        if (new.size == old.size + 1) {
                            set(old)
                            itemView.context?.let { ctx ->
                                ctx.postWithDelay(0.1f) {
                                    add(0, new[0] as GenericItem)
                                    notifyAdapterDataSetChanged()
                                    // Scrolling to the start keeps the newly added entry in view.
                                    recycler.scrollToPosition(0)
                                }
                            }
                        }
                    } else {
                        set(metric.measurements)
                    }
                } else {
                    set(metric.measurements)
                }
            }
        }


        override fun prepareHolder(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder? {
            return super.prepareHolder(holder)
        }

        override fun onItemViewAttached(position: Int, holder: View) {
            super.onItemViewAttached(position, holder)
        }

        /**
         * Click events from the nested adapter arrive here through its listener and are passed on
         * together with this row's position.
         */
        override fun onItemSelected(position: Int) {
            super.onItemSelected(position)
            clickListener?.invoke(layoutPosition, position)
        }


    }

    /**
     * Each holder gets its own horizontal layout manager, decoration and adapter, with the holder
     * set as the adapter's listener.
     */
    override fun getViewHolder(v: View): MetricViewHolder {
        val b = ScrollListBinding.bind(v)
        val holder = MetricViewHolder(b)

        val linearLayoutManager =
            LinearLayoutManager(v.context, RecyclerView.HORIZONTAL, false)

        holder.recycler.apply {
            layoutManager = linearLayoutManager

            addItemDecoration(
                ProductDetailsPairsDecoration(5, 1, 0, 10, 10, 0)
            )
            setHasFixedSize(true)
            // With nested scrolling disabled, horizontal drags in the inner list do not drive the
            // parent's nested scroll.
            setNestedScrollingEnabled(false)
        }
        val adapter = SelectableAdapter().apply {
            onClickListener = { _, _, _, position ->
                listener?.onItemSelected(position)
                false
            } /// Don't consume the click event
            listener = holder
            setPosition(holder.adapterPosition)
            // Stable ids let the nested adapter match entries across set and add calls.
            setHasStableIds(true)
        }
        holder.recycler.adapter = adapter

        return holder
    }


    override fun unbindView(holder: MetricViewHolder) {
        super.unbindView(holder)
    }

    /**
     * LinkedHashMap keeps metricId ahead of value; a null result is exported as an empty string.
     */
    fun toValueMap(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map["metricId"] = metric.id
        map["value"] = result ?: ""
        return map
    }

    /**
     * groupName and needsFlash are not compared, so a pending flash or a group label never makes
     * two items unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductMetric2) return false

        if (metric != other.metric) {
            return false
        }
        if (measurements != other.measurements) {

            return false
        }
        if (result != other.result) return false
        if (canEdit != other.canEdit) return false

        return true
    }

    /**
     * Hashes the same four fields that equals compares, keeping equal items' hashes equal.
     */
    override fun hashCode(): Int {
        var result1 = metric.hashCode()
        result1 = 31 * result1 + measurements.hashCode()
        result1 = 31 * result1 + (result?.hashCode() ?: 0)
        result1 = 31 * result1 + canEdit.hashCode()
        return result1
    }


    /**
     * The entries are joined using a localized string resource as the separator.
     */
    override fun toString(): String {
        return (metric.toString()
            .withLeadingSpace()) + ": [" + measurements.joinToString(
            separator = getLocalizedString(
                R.string.string_null
            )
        ) { it.toString() } +
                "]"
    }

    companion object {

        /**
         * When metricDataList is present, its first object is parsed, or data itself if that array
         * is empty; result is always read from the outer data. A missing measurements array
         * returns null, canEdit stays false, and entries that fail to parse are dropped.
         */
        fun fromJson(data: JSONObject): ProductMetric2? {
            val arr = data.optJSONArray("metricDataList")
            val jsonData = when {
                arr != null -> (0 until arr.length()).map { arr.getJSONObject(it) }.firstOrNull() ?: data
                else       -> data
            }
            val metric = ProductMetric.fromJson(jsonData)
            val mArr = jsonData.optJSONArray("measurements")
            val measurements = mArr?.let { (0 until it.length()).map { i -> it.getJSONObject(i) } }
            if (metric == null ||
                measurements == null) {
                return null
            }
            return ProductMetric2(
                metric,
                measurements.mapNotNull { ProductMetricEntry.fromJson(it) }.toList(),
                data.opt("result") as? String
            )
        }

        /**
         * Reads everything from data itself: a missing measurements array gives an empty list,
         * non-object elements and entries that fail to parse are skipped, and canEdit is set to
         * true.
         */
        fun fromJsonFlat(data: JSONObject): ProductMetric2? {

            val metric = ProductMetric.fromJson(data)
            if (metric == null) {
                return null
            }
            val mArr = data.optJSONArray("measurements")
            val measurements = mArr?.let {
                (0 until it.length()).mapNotNull { i ->
                    it.optJSONObject(i)?.let { entry -> ProductMetricEntry.fromJson(entry) }
                }.toList()
            }
            return ProductMetric2(
                metric,
                measurements ?: mutableListOf(),
                data.opt("result") as? String, true
            )
        }
    }
}
