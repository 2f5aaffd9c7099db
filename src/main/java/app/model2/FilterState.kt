/*
 * Holds the bookings-list search filters, builds them in a fixed order, and converts them to and
 * from JSON, a Parcel and a query map. Every instance starts from buildFilters, so a given list,
 * JSON or Parcel only fills filters that already exist, matched by fieldId or by position.
 * hasWineryFilter decides at construction whether the sixth filter exists, and isDefault depends
 * on that same order. loadSaved reads the stored JSON, upgrades legacy JSON and writes the result
 * back before applying it. selectedDate is kept only in memory and is used only by toQueryMap.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import app.filters.FilterConverter
import app.model2.FilterState.FilterField.*
import app.model2.FilterState.TaskStatus.*
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.resolveString
import com.ixrozo.norvano.singleOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.ixrozo.norvano.getLocalizedString

class FilterState private constructor() : ParcelableItem {

	/**
	 * Created once per instance when first used; Locale.US keeps the output digits ASCII whatever
	 * the device locale is.
	 */
	private val dateFormat: SimpleDateFormat by lazy {
		SimpleDateFormat("yyyy-MM-dd", Locale.US)
	}

	private fun formatDate(it: Date): String {
		return dateFormat.format(it)
	}

	/**
	 * Must be declared before filters, because property initializers run in order and buildFilters
	 * reads this flag.
	 */
	private val hasWineryFilter = SessionManager.hasBookingsListWineryFilter()
	val filters = buildFilters()

	/**
	 * Defaults to the moment of construction and is not written to the Parcel or to JSON.
	 */
	var selectedDate = Date()

	private fun buildFilters(): List<SearchFilter> {
		val filterList = ArrayList<SearchFilter>()

		filterList.apply {
			// The positions 0 to 5 set here are the ones isDefault reads by index.
			val base = 0

			add(SearchFilter.createLiveSearch(
				name = resolveString(GROWER.nameResId),
				key = GROWER.key,
				format = GROWER.label,
				index = base))
			add(SearchFilter.createLiveSearch(
				name = resolveString(VINEYARD.nameResId),
				key = VINEYARD.key,
				format = VINEYARD.label,
				index = base + 1))
			add(SearchFilter.createQuickSearch(
				name = resolveString(BLOCK.nameResId),
				key = BLOCK.key,
				format = BLOCK.label,
				index = base + 2))
			add(SearchFilter.createLiveSearch(
				name = resolveString(VARIETY.nameResId),
				key = VARIETY.key,
				format = VARIETY.label,
				index = base + 3))
			// values holds the raw status labels used in queries, and valuesLabels holds the
			// matching localized text in the same order; the preselected entry is the localized
			// ANY text.
			add(SearchFilter.createPickList(
				label = getLocalizedString(STATUS.nameResId),
				id = STATUS.key,
				values = listOf(ANY.label, SCHEDULED.label, UNDERWAY.label, COMPLETED.label, CONFIRMED.label),
				valuesLabels = listOf(getLocalizedString(ANY.labelResId), getLocalizedString(SCHEDULED.labelResId), getLocalizedString(UNDERWAY.labelResId), getLocalizedString(COMPLETED.labelResId), getLocalizedString(CONFIRMED.labelResId)),
				listIndex = base + 4,
				preSelect = getLocalizedString(ANY.labelResId)))
			if (hasWineryFilter)
				add(SearchFilter.createLiveSearch(
					name = resolveString(WINERY.nameResId),
					key = WINERY.key,
					index = base + 5,
					format = WINERY.label))
		}
		return filterList
	}

	constructor(list: List<SearchFilter>) : this() {
		// Copy each given filter onto the built filter with the same name
		for (filter in list) {
			// Matching is by fieldId, so a given filter with no counterpart, such as a winery
			// filter when this session has none, is dropped.
			filters.firstOrNull { it.fieldId == filter.fieldId }?.copyFrom(filter)
		}
	}

	fun copyFiltersFrom(other: FilterState) {
		// Copies by position, so both states need the same filter order; getOrNull skips any extra
		// entries in other.
		other.filters.forEachIndexed { i, it ->
			filters.getOrNull(i)?.copyFrom(it)
		}
	}

	fun readJson(json: JSONObject) {
		filters.forEach {
			// Filters with no array under their fieldId keep their current selection.
			json.optJSONArray(it.fieldId)?.also { array ->
				it.loadFromJsonArray(array)
			}
		}
	}

	/**
	 * LinkedHashMap keeps the filter order in the JSON; filters whose toJsonList returns null are
	 * left out.
	 */
	fun toJson(): JSONObject = JSONObject(filters.fold<SearchFilter, LinkedHashMap<String, JSONArray>>(LinkedHashMap()) { acc, it ->
		it.toJsonList()?.also { jArr ->
			acc[it.fieldId] = JSONArray().also { ja -> jArr.forEach { ja.put(it) } }
		}
		acc
	})

	fun toQueryMap(): Map<String, Any> {
		// Each fieldId maps to an array of its selected values, with the STATUS filter passing its
		// raw labels.
		return filters.fold<_, LinkedHashMap<String, Any>>(LinkedHashMap()) { acc, it ->
			acc[it.fieldId] = it.getSelectedValues2().toTypedArray()
			acc
		}.apply {
			val date = selectedDate
			// fromDate and toDate both get the same yyyy-MM-dd string.
			val formattedDate = formatDate(date)
			set("fromDate", formattedDate)
			set("toDate", formattedDate)
		}
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		// Only the filter list is written; selectedDate is not carried across.
		dest.writeList(filters)
	}

	/**
	 * Returns false when every filter is at its default, true otherwise.
	 */
	fun isDefault(): Boolean {
		if (filters[0].isEmpty
				&& filters[1].isEmpty
				&& filters[2].isEmpty
				&& filters[3].isEmpty
				&& filters[4].selectedValues.singleOrNull()?.name == getLocalizedString(ANY.labelResId)
				&& (!hasWineryFilter  || filters[5].isEmpty)
		) {
			return false
		}

		return true
	}

	/**
	 * Goes through the list constructor, so parceled filters are mapped by fieldId onto newly
	 * built ones.
	 */
	private constructor(parcel: Parcel) : this(ArrayList<SearchFilter>().apply {
		parcel.readList(this, SearchFilter::class.java.classLoader)
	})

	enum class FilterField(val key: String, @StringRes val nameResId: Int, val label: String) {
		GROWER("growerId", R.string.grower, "Grower"),
		VINEYARD("vineyardId", R.string.vineyard, "Vineyard"),
		BLOCK("blockId", R.string.block, "Block"),
		VARIETY("varietyId", R.string.varietal, "Varietal"),
		STATUS("status", R.string.status, "Status"),
		WINERY("wineryId", R.string.winery, "Winery")
	}

	enum class TaskStatus(@StringRes val labelResId: Int, val label: String) {
		ANY(labelResId = R.string.generic_any, label = "ANY"),
		SCHEDULED(labelResId = R.string.proposed, label = "SCHEDULED"),
		UNDERWAY(labelResId = R.string.accepted, label = "UNDERWAY"),
		COMPLETED(labelResId = R.string.finished, label = "COMPLETED"),
		CONFIRMED(labelResId = R.string.confirmed, label = "CONFIRMED")
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<FilterState> {
			override fun createFromParcel(source: Parcel): FilterState = FilterState(source)

			override fun newArray(size: Int): Array<FilterState?> {
				return arrayOfNulls(size)
			}
		}

		private val serializers = FilterConverter

		fun createEmpty(): FilterState {
			return FilterState()
		}

		fun loadSaved(): FilterState {
			val filterState = FilterState()
			val prefs = PrefsStore.getPreferences(App.appContext)
			val json = PrefsStore.getBookingsFilters(prefs)

			if (json != null) {
				val isLegacy = serializers.isLegacyFilter(json)
				var newJson = json
				// On the legacy branch the normalized JSON is saved back, so the upgrade runs only
				// once; any result other than true or false returns the default state without
				// reading the JSON.
				when (isLegacy) {
					true -> {
						newJson = serializers.normalizeJobStatusFilters(json)
						PrefsStore.setBookingsFilters(prefs, newJson)
					}
					false -> {
					}
					else -> return filterState
				}
				filterState.readJson(newJson)
			}
			return filterState
		}
	}
}
