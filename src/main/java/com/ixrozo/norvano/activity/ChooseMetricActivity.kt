/*
 * Shows product metrics in one list, with recent metrics first when there are any, and returns the
 * chosen metric and its value to the caller with result code 100. onCreate reads the extras, sorts
 * the metrics and matches the recent ones, then fills the adapter and builds the letter index. The
 * row layout is a header, then the recent metrics, then a second header, then all metrics.
 * populateAdapter, getMetricAt and buildLetterIndex must all agree on that layout. Boolean metrics
 * are answered in a yes/no sheet, and all other metrics go through NumericInputActivity and come
 * back in onActivityResult.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model2.ProductMetric
import app.model2.ProductMetricDataType
import app.ui.binding.TableActivityBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.PageSelectionListener
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.SnappingLinearLayoutManager
import com.ixrozo.norvano.YearAlertPrefs
import com.ixrozo.norvano.fragments.Header
import java.lang.ref.WeakReference
import java.util.Locale
import com.ixrozo.norvano.ResourceUtils

class ChooseMetricActivity : SpotlightActivity(), PageSelectionListener, RecyclerItemListener {
    companion object {
        private val AVAILABLE_METRICS_KEY = "availableMetrics"
        private val TITLE_KEY = "title"
        private val TYPE_KEY = "type"
        val RESULT_METRIC_KEY = "resultMetric"
        val RESULT_VALUE_KEY = "resultValue"

        /**
         * Read once, when the companion is initialized; it falls back to -1 if no resources are
         * available.
         */
        val GRID_SPAN = App.compositionRoot.resources?.getInteger(R.integer.table_span_size) ?: -1

        /**
         * The type is sent as its ordinal, and onCreate turns it back with entries[t]. The title
         * extra is left out when title is null.
         */
        fun createIntent(context: Context, metrics: List<ProductMetric>, type: YearAlertPrefs.MetricsType, title: String?): Intent {
            val i = Intent(context, ChooseMetricActivity::class.java)
            i.putExtra(TYPE_KEY, type.ordinal)
            i.putParcelableArrayListExtra(AVAILABLE_METRICS_KEY, ArrayList(metrics))
            if (title != null) {
                i.putExtra(TITLE_KEY, title)
            }
            return i
        }
    }

    private lateinit var adapter: SelectableAdapter
    private lateinit var recyclerView: RecyclerView
    private var allMetrics: List<ProductMetric> = emptyList()
    private var recentMetrics: List<ProductMetric> = emptyList()
    /**
     * Maps each letter A–Z to the adapter row that the index scrolls to.
     */
    private var letterPositions: MutableMap<String, Int> = mutableMapOf()
    private val letters = ('A'..'Z').map { it.toString() }
    private lateinit var binding: TableActivityBinding
    private var title: String = ""
    private var type: YearAlertPrefs.MetricsType = YearAlertPrefs.MetricsType.Product

    /**
     * Counts the recent header plus the recent rows, or 0 when there are no recent metrics.
     */
    private fun getRecentRowCount(): Int = if (recentMetrics.isNotEmpty()) recentMetrics.size + 1 else 0

    /**
     * Returns null for header rows. With 2 recent metrics, rows 0–2 are the header and the
     * recents, row 3 is the second header, and row 4 gives i = 1, so allMetrics[0]. Row 3 gives i
     * = 0, and getOrNull(-1) is null. With no recent metrics, row 0 is caught by the takeIf.
     */
    private fun getMetricAt(position: Int): ProductMetric? {
        return if (position < getRecentRowCount()) {
            if (position == 0) null else recentMetrics.getOrNull(position - 1)
        } else {
            val i = (position - getRecentRowCount()).takeIf { position != 0 } ?: return null
            allMetrics.getOrNull(i - 1)
        }
    }

    private fun populateAdapter() {
        val defaultLogo = ContextCompat.getDrawable(this, R.drawable.leaf_icon)
        if (recentMetrics.isNotEmpty()) {
            adapter.add(Header(ResourceUtils.getString(R.string.title_recent_metrics), defaultLogo))
            adapter.add(recentMetrics)
        }
        adapter.add(Header(ResourceUtils.getString(R.string.title_all_metrics), defaultLogo))
        adapter.add(allMetrics)
    }

    private fun buildLetterIndex() {
        // The offset is the recent row count plus the "all" header. With 2 recent metrics it is 4,
        // so a letter whose first match is allMetrics[0] maps to row 4.
        var offset = if (recentMetrics.isNotEmpty()) recentMetrics.size + 1 else 0
        offset++
        // Letters without a matching metric point at the last letter that had one
        var lastPosition = offset
        for (letter in letters) {
            // This finds the first row for each letter only because allMetrics is sorted by
            // uppercased name. Names that start with something other than A–Z never get an entry.
            val index = allMetrics.indexOfFirst { it.name.firstOrNull()?.toString()?.uppercase(Locale.getDefault()) == letter }
            if (index != -1) {
                lastPosition = index + offset
                letterPositions[letter] = lastPosition
            } else {
                letterPositions[letter] = lastPosition
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        val upArrow = R.drawable.chevron_left.getTintedDrawable(R.color.background)
        supportActionBar?.run {
            setHomeAsUpIndicator(upArrow)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupRecyclerView() {
        recyclerView = binding.recyclerView
    }

    /**
     * The back date is put in the result only when a value is given, and the result code 100
     * matches the one checked in onActivityResult.
     */
    private fun setResultAndFinish(value: String, metric: ProductMetric, newBackDate: Long? = null) {
        Intent().run {
            putExtra(RESULT_METRIC_KEY, metric)
            putExtra(RESULT_VALUE_KEY, value)
            if (newBackDate != null) {
                putExtra("NEW_BACK_DATE", newBackDate)
            }
            setResult(100, this)
            finish()
        }
    }

    override fun bindItemHolder(adapterPosition: Int, holder: RecyclerView.ViewHolder?, viewType: Int?) {
        super.bindItemHolder(adapterPosition, holder, viewType)
        if (holder is ProductMetric.ViewHolder) {
            // The listener is set again on each bind, so it uses the position from the latest
            // bind.
            holder.itemView.setOnClickListener { onItemSelected(adapterPosition) }
        }
    }

    override fun getItemCount2(): Int = 0

    override fun onPageSelected(pageIndex: Int, letter: String) {
        // A letter with no entry scrolls to the top.
        recyclerView.scrollToPosition(letterPositions[letter.uppercase(Locale.getDefault())] ?: 0)
    }

    override fun onItemSelected(adapterPosition: Int) {
        super.onItemSelected(adapterPosition)
        val metric = getMetricAt(adapterPosition) ?: return
        when (val dataType = metric.dataType) {
            is ProductMetricDataType.BooleanType -> {
                // When back-dated lab results are on, the date sheet passes the chosen back date
                // to its callbacks. The plain sheet returns only the value.
                val dialog = if (SessionManager.hasBackDateLabResults()) {
                    DialogHelper.confirmDenyDateSheet(this, dataType.description, dataType.trueDisplayValue, dataType.falseDisplayValue, dataType.typeLabel,
                        confirmAction = { newBackDate -> setResultAndFinish(dataType.trueValue, metric, newBackDate) },
                        denyAction = { newBackDate -> setResultAndFinish(dataType.falseValue, metric, newBackDate) })
                } else {
                    DialogHelper.confirmDenySheet(this, dataType.description, dataType.trueDisplayValue, dataType.falseDisplayValue, dataType.typeLabel,
                        confirmAction = { setResultAndFinish(dataType.trueValue, metric) },
                        denyAction = { setResultAndFinish(dataType.falseValue, metric) })
                }
                dialog.show()
            }
            else -> {
                // getLandscapeColumns() is used as the request code, and onActivityResult matches
                // on the same value.
                startActivityForResult(
                    NumericInputActivity.createMetricIntent(this, metric, title, NumericInputActivity.InputMode.Metric, SessionManager.hasBackDateLabResults()),
                    NumericInputActivity.getLandscapeColumns()
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A result missing "numericInputValue" is ignored and the screen stays open. A back date
        // of 0 is the default for a missing extra, so it is treated as no back date.
        if (resultCode == 100 && requestCode == NumericInputActivity.getLandscapeColumns() && intent != null) {
            val value = intent.getStringExtra("numericInputValue") ?: return
            val metric = intent.getParcelableExtra<ProductMetric>("metric")!!
            val newBackDate = intent.getLongExtra("NEW_BACK_DATE", 0)
            if (newBackDate != 0L) {
                setResultAndFinish(value, metric, newBackDate)
            } else {
                setResultAndFinish(value, metric)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TableActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // This must run before the adapter setup below, because recyclerView is lateinit.
        setupRecyclerView()

        binding.tableIndex.delegate = WeakReference(this)

        // Without extras, onCreate stops here and the list is never filled.
        intent.extras ?: return

        val t = intent.getIntExtra(TYPE_KEY, -1)
        // -1 means no type was passed, so the default Product is kept.
        if (t != -1) type = YearAlertPrefs.MetricsType.entries[t]

        title = intent.getStringExtra(TITLE_KEY) ?: ""
        supportActionBar?.title = ResourceUtils.getString(R.string.title_choose_x, title)
        if (intent.hasExtra(AVAILABLE_METRICS_KEY)) {
            val list = intent.getParcelableArrayListExtra<ProductMetric>(AVAILABLE_METRICS_KEY) ?: arrayListOf()
            // Sorting by uppercased name gives the A–Z order that buildLetterIndex relies on.
            allMetrics = list.sortedWith(compareBy { it.name.uppercase(Locale.getDefault()) })
        }

        // Recent entries are compared with uppercased names, so only entries stored in uppercase
        // match. Entries missing from allMetrics are dropped, and the stored order is kept.
        recentMetrics = type.loadRecent(this)
            .mapNotNull { recent ->
                allMetrics.firstOrNull { it.name.uppercase(Locale.getDefault()) == recent }
            }

        adapter = SelectableAdapter()
        adapter.setHasStableIds(true)
        adapter.listener = this
        recyclerView.adapter = adapter

        recyclerView.layoutManager = SnappingLinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerDecoration(this))
        val toolbar = binding.toolbar
        toolbar.viewTreeObserver.addOnGlobalLayoutListener(ToolbarLayoutListener(binding))
        // Both steps read recentMetrics and allMetrics, so they must come after those lists are
        // set.
        populateAdapter()
        buildLetterIndex()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
