/*
 * Holds the work order list's search filters as an ordered list of SearchFilter objects: pick
 * lists for assignee, state and start date, plus a winery quick search when the session allows it.
 * Each instance starts from defaults. Those defaults are then overwritten from saved JSON in
 * load(), from another list by field id, from a parcel, or from another instance by position.
 * toQueryMap() turns the selections into a server query, toJson() saves them, and
 * hasCustomFilters() compares them with the defaults by fixed list position.
 */
package workorder

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import app.filters.FilterConverter
import app.model2.SearchFilter
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.singleOrNull
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.ixrozo.norvano.getLocalizedString

/**
 * Manages filter state for the work order list.
 */
class WorkOrderFilters private constructor() : ParcelableItem {

    // -- Field definitions ---------------------------------------------------

    enum class FilterField(val key: String, @StringRes val resId: Int) {
        /**
         * Each key is the filter's field id, used to match filters when copying and as the key in
         * the saved JSON and the query map.
         */
        ASSIGNED_TO("assignedTo", R.string.assigned_to),
        WORK_ORDER_STATE("workOrderState", R.string.work_order_state),
        FROM_DATE("fromDate", R.string.from_date),
        /**
         * Built only when the session has the winery filter enabled, so this filter may be absent
         * from the list.
         */
        WINERY("wineryId", R.string.winery),
    }

    enum class AssigneeOption(val key: String, @StringRes val resId: Int) {
        AVAILABLE_TO_ME("AVAILABLE_TO_ME", R.string.assignee_available_to_me),
        ANYONE("ANYONE", R.string.assignee_anyone),
        MINE_ONLY("MINE_ONLY", R.string.assignee_mine_only),
        UNASSIGNED("UNASSIGNED", R.string.unassigned),
    }

    enum class StateFilter(val key: String, @StringRes val resId: Int) {
        ANY("ANY", R.string.any),
        IN_PROGRESS("IN_PROGRESS", R.string.in_progress),
        NOT_STARTED("NOT_STARTED", R.string.not_started),
        SUBMITTED("SUBMITTED", R.string.submitted),
        INCOMPLETE("INCOMPLETE", R.string.incomplete),
    }

    enum class DatePeriod(val key: String, @StringRes val resId: Int) {
        LAST_WEEK("LAST_WEEK", R.string.last_week),
        LAST_MONTH("LAST_MONTH", R.string.last_month),
    }

    // -- State ---------------------------------------------------------------

    private val wineryEnabled: Boolean = SessionManager.hasWorkorderListWineryFilter()

    /**
     * Initialized after wineryEnabled because it is declared below it; if this line were moved
     * above that field, buildDefaultFilters would read it as false and never add the winery
     * filter.
     */
    val filters: List<SearchFilter> = buildDefaultFilters()

    // -- Constructors --------------------------------------------------------

    private constructor(parcel: Parcel) : this(
        ArrayList<SearchFilter>().also { parcel.readList(it, SearchFilter::class.java.classLoader) }
    )

    /** Copies the values of the filters in [list] into the filters with the same field id. */
    constructor(list: List<SearchFilter>) : this() {
        // Entries whose field id matches no default are skipped, and defaults with no match keep
        // their default values.
        for (from in list) {
            val to = filters.find { it.fieldId == from.fieldId } ?: continue
            to.copyFrom(from)
        }
    }

    // -- Defaults ------------------------------------------------------------

    private fun buildDefaultFilters(): List<SearchFilter> {
        // List positions must match each listIndex and the fixed indices read in hasCustomFilters.
        // Each pick list gets its keys and localized labels in the same order, and preSelect names
        // the default by its localized label, not its key.
        val items = mutableListOf(
            SearchFilter.createPickList(
                FilterField.ASSIGNED_TO.key,
                getString(FilterField.ASSIGNED_TO.resId),
                listOf(AssigneeOption.AVAILABLE_TO_ME.key, AssigneeOption.ANYONE.key, AssigneeOption.MINE_ONLY.key, AssigneeOption.UNASSIGNED.key),
                listOf(getString(AssigneeOption.AVAILABLE_TO_ME.resId), getString(AssigneeOption.ANYONE.resId), getString(AssigneeOption.MINE_ONLY.resId), getString(AssigneeOption.UNASSIGNED.resId)),
                listIndex = 0,
                preSelect = getString(AssigneeOption.ANYONE.resId)
            ),
            SearchFilter.createPickList(
                FilterField.WORK_ORDER_STATE.key,
                getString(FilterField.WORK_ORDER_STATE.resId),
                listOf(StateFilter.ANY.key, StateFilter.IN_PROGRESS.key, StateFilter.NOT_STARTED.key, StateFilter.SUBMITTED.key, StateFilter.INCOMPLETE.key),
                listOf(getString(StateFilter.ANY.resId), getString(StateFilter.IN_PROGRESS.resId), getString(StateFilter.NOT_STARTED.resId), getString(StateFilter.SUBMITTED.resId), getString(StateFilter.INCOMPLETE.resId)),
                listIndex = 1,
                preSelect = getString(StateFilter.ANY.resId)
            ),
            SearchFilter.createPickList(
                FilterField.FROM_DATE.key,
                getString(FilterField.FROM_DATE.resId),
                listOf(DatePeriod.LAST_WEEK.key, DatePeriod.LAST_MONTH.key),
                listOf(getString(DatePeriod.LAST_WEEK.resId), getString(DatePeriod.LAST_MONTH.resId)),
                listIndex = 2,
                preSelect = getString(DatePeriod.LAST_WEEK.resId)
            ),
        )

        // The winery quick search goes last at index 3, so the list holds three or four filters.
        if (wineryEnabled) {
            items.add(
                SearchFilter.createQuickSearch(
                    FilterField.WINERY.key,
                    getString(FilterField.WINERY.resId),
                    listIndex = 3,
                    queryKey = "Winery"
                )
            )
        }

        return items
    }

    // -- Lifecycle -----------------------------------------------------------

    /** Copies the values of [other]'s filters into these filters, by position. */
    fun copyFrom(other: WorkOrderFilters) {
        // Matches by position, not field id: filters of other beyond this list's size are ignored
        // through getOrNull, and filters past other's size keep their values.
        for (i in other.filters.indices) {
            filters.getOrNull(i)?.copyFrom(other.filters[i])
        }
    }

    /** Produces a JSONObject of the current filter values, keyed by field id. */
    fun toJson(): JSONObject {
        val map = mutableMapOf<String, JSONObject?>()
        for (f in filters) {
            map[f.fieldId] = f.toJsonList()?.firstOrNull()
        }
        return JSONObject(map)
    }

    /** Restore state from a JSONObject (used on init from SharedPreferences). */
    private fun applyJson(json: JSONObject) {
        for (f in filters) {
            // A field missing from the JSON, or not an object, leaves that filter at its default.
            val jf = json.optJSONObject(f.fieldId)
            if (jf != null) {
                f.loadFromJson(jf)
            }
        }
    }

    // -- Query building ------------------------------------------------------

    /** Converts the current selections to a query map. */
    fun toQueryMap(): Map<String, Any> {
        val query = mutableMapOf<String, Any>()
        for (f in filters) {
            val value = when {
                // The date filter's selected period key becomes a cutoff date through
                // dateForPeriod; first() requires this filter to have a selection.
                f.fieldId == FilterField.FROM_DATE.key ->
                    dateForPeriod(f.getSelectedValues2().first().toString())
                else -> f.getSelectedValues2().firstOrNull()
            }
            // Filters with no selected value are left out of the query, while an unknown date
            // period still adds an empty string.
            if (value != null) query[f.fieldId] = value
        }
        return query
    }

    /**
     * Whether any filter differs from its default selection.
     */
    fun hasCustomFilters(): Boolean {
        // Indices 0 to 2 are the assignee, state and date filters in build order. Each check
        // compares the selected value's name with the localized default label, the same string
        // passed as preSelect, so an untouched filter matches.
        val assignedTo = filters[0].selectedValues.singleOrNull()
        if (assignedTo?.name != getString(AssigneeOption.ANYONE.resId)) return true

        val workOrderState = filters[1].selectedValues.singleOrNull()
        if (workOrderState?.name != getString(StateFilter.ANY.resId)) return true

        val fromDate = filters[2].selectedValues.singleOrNull()
        if (fromDate?.name != getString(DatePeriod.LAST_WEEK.resId)) return true

        // Index 3 exists only when wineryEnabled is true, so the flag guards the lookup.
        if (wineryEnabled && !filters[3].isEmpty) return true

        return false
    }

    // -- Date helpers --------------------------------------------------------

    private fun dateForPeriod(key: String): String {
        // Locale.US keeps the digits and pattern fixed whatever the device locale is.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // LAST_WEEK moves back one week and LAST_MONTH one month from now; any other key returns
        // an empty string before the calendar is used.
        val field = when (key) {
            DatePeriod.LAST_MONTH.key -> Calendar.MONTH
            DatePeriod.LAST_WEEK.key -> Calendar.WEEK_OF_YEAR
            else -> return ""
        }
        val calendar = Calendar.getInstance().apply { time = Date() }
        // For a month step, Calendar clamps the day when the previous month is shorter, so the
        // 31st becomes that month's last day.
        calendar.add(field, -1)
        return format.format(calendar.time)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which the Parcelable framework looks up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WorkOrderFilters> = object : Parcelable.Creator<WorkOrderFilters> {
            // The parcel's list is copied into fresh defaults by field id.
            override fun createFromParcel(source: Parcel): WorkOrderFilters = WorkOrderFilters(source)

            override fun newArray(size: Int): Array<WorkOrderFilters?> = arrayOfNulls(size)
        }

        private val defaultSource = FilterConverter

        /** Loads filters from SharedPreferences, converting and saving legacy data first. */
        fun load(): WorkOrderFilters {
            val filters = WorkOrderFilters()
            val prefs = PrefsStore.getPreferences(App.compositionRoot)
            val json = PrefsStore.getWorkOrderFilters(prefs)
            if (json != null) {
                // Compared to true because the result may be null. Legacy JSON is normalized and
                // written back, so later loads skip the conversion.
                val fixed = if (defaultSource.isLegacyFilter(json) == true) {
                    val converted = defaultSource.normalizeFilters(json)
                    PrefsStore.setWorkOrderFilters(prefs, converted)
                    converted
                } else json
                filters.applyJson(fixed)
            }
            return filters
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the whole filter list, which createFromParcel reads back and matches by field id.
        dest.writeList(filters)
    }

}
