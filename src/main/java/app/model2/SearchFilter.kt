/*
 * A filter field that is a live search, a quick search or a pick list, built through factory
 * methods or restored from a Parcel. A search kind holds a single searchResult. A pick list keeps
 * two parallel lists, stored values and display labels, and its selections hold labels. When
 * loading JSON, writing JSON or reporting selected values, the class maps between a label and its
 * value by shared index. Every JSON entry passes through FilterValue.parse, which yields an id and
 * a name or null.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SearchFilter : FieldModel {
    val label: String
    private val values: List<String> // not labels
    /**
     * Must match values index for index: labelFor, toJsonList and getSelectedValues2 all look up
     * one list by a position found in the other.
     */
    private val valuesLabels: List<String>
    val sortOrder : Int

    companion object SearchFilterFactory {
        const val MAX_VALUES = 8

        @JvmField
        val CREATOR: Parcelable.Creator<SearchFilter> =
            object : Parcelable.Creator<SearchFilter> {
                override fun createFromParcel(source: Parcel): SearchFilter {
                    return SearchFilter(source)
                }

                override fun newArray(size: Int): Array<SearchFilter?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Values and labels are left empty, so availableOptions is not set. When s is non-null it
         * becomes the single preselected item with id -1, and i becomes sortOrder.
         */
        fun createLiveSearch(
            id: String,
            label: String,
            i: Int,
            s: String? = null,
            dataType: String
        ): SearchFilter {
            return SearchFilter(
                id = id,
                label = label,
                values = null,
                valuesLabels = null,
                sortOrder = i,
                barrels = s,
                type = FieldType.LiveSearch,
                dataType = dataType
            )
        }

        fun createQuickSearch(
            id: String,
            label: String,
            i: Int,
            s: String? = null,
            dataType: String
        ): SearchFilter {
            return SearchFilter(
                id = id,
                label = label,
                values = null,
                valuesLabels = null,
                sortOrder = i,
                barrels = s,
                type = FieldType.QuickSearch,
                dataType = dataType
            )
        }

        /**
         * Each label becomes an available option with id -1. A non-null preSelect becomes the
         * selected item with id -1 and is stored as a label, not as a value.
         */
        fun createPickList(
            id: String,
            label: String,
            values: List<String>,
            valuesLabels: List<String>,
            listIndex: Int,
            preSelect: String?
        ): SearchFilter {
            return SearchFilter(
                id = id,
                label = label,
                values = values,
                valuesLabels = valuesLabels,
                sortOrder = listIndex,
                barrels = preSelect,
                type = FieldType.PickList,
                dataType = ""
            )
        }

        /** The search filters under the parameter names that FilterState passes. */
        fun createLiveSearch(name: String, key: String, format: String, index: Int): SearchFilter =
            createLiveSearch(key, name, index, null, format)

        /**
         * Swaps argument order for the general factory: key becomes the id, name becomes the
         * label, format becomes dataType, and there is no preselection.
         */
        fun createQuickSearch(name: String, key: String, format: String, index: Int): SearchFilter =
            createQuickSearch(key, name, index, null, format)

        /** The quick search under the parameter names that WorkOrderFilters passes. */
        fun createQuickSearch(id: String, label: String, listIndex: Int, queryKey: String): SearchFilter =
            createQuickSearch(id, label, listIndex, null, queryKey)

    }

    /**
     * After the superclass fields, reads label, values, labels and sortOrder in the same order
     * that writeToParcel writes them; a null label becomes "".
     */
    constructor(parcel: Parcel) : super(parcel) {
        label = parcel.readString() ?: ""
        values = ArrayList<String>().apply { parcel.readList(this, String::class.java.classLoader) }
        valuesLabels =
                ArrayList<String>().apply {
                    parcel.readList(this, String::class.java.classLoader)
                }
        sortOrder = parcel.readInt()
    }

    /**
     * Only createPickList passes non-null labels, so availableOptions is filled only for pick
     * lists. A non-null barrels value seeds selectedValues for any kind.
     */
    private constructor(
        id: String,
        label: String,
        values: List<String>?,
        valuesLabels: List<String>?,
        sortOrder: Int,
        barrels: String?,
        type: FieldType,
        dataType: String
    ) : super(type = type, name = label) {
        // dataType and fieldId are set only after the superclass constructor has run with the type
        // and the label as name.
        this.dataType = dataType
        this.fieldId = id
        this.label = label
        this.values = values ?: emptyList()
        this.valuesLabels = valuesLabels ?: emptyList()
        this.sortOrder = sortOrder
        if (barrels != null) {
            this.selectedValues = listOf(PickListItem(id = -1, name = barrels))
        }
        valuesLabels?.map { PickListItem(-1, it) }?.let {
            availableOptions = it
        }
    }

    /**
     * The branch is chosen by the source filter's type. Search kinds copy searchResult through
     * copy(), pick lists copy selections through copyUnselected, and any other type leaves this
     * filter unchanged.
     */
    fun copyFrom(filter: SearchFilter) {
        when (filter.fieldType) {
            FieldType.LiveSearch, FieldType.QuickSearch -> {
                this.searchResult = filter.searchResult?.copy()
            }
            FieldType.PickList -> {
                this.selectedValues = filter.selectedValues.map { it.copyUnselected() }
            }
            else -> {
            }
        }
    }

    /**
     * Entries that FilterValue.parse rejects are dropped. Search filters keep only the first
     * parsed value; pick lists keep those whose stored value is in the list, each mapped to its label.
     */
    fun loadFromJsonArray(jsonArray: JSONArray) {
        // getJSONObject throws JSONException for an element that is not an object, so such an
        // entry stops the whole load instead of being dropped.
        val filters = (0 until jsonArray.length()).map { jsonArray.getJSONObject(it) }
        val filterValues =
            filters.mapNotNull {
                FilterValue.parse(it)
            }
        when (fieldType) {
            FieldType.LiveSearch, FieldType.QuickSearch -> {
                val firstValue = filterValues.firstOrNull()
                // When no entry parses, the existing searchResult is kept rather than cleared.
                if (firstValue != null) {
                    this.searchResult = SimpleSearchResult(firstValue.id, firstValue.name)
                }
            }
            FieldType.PickList -> {
                // The selection is always replaced, even with an empty list. Example: values
                // ["a","b"] and labels ["A","B"], with entries {id:1,name:"b"} and
                // {id:2,name:"c"}, give one item with id 1 and label "B".
                this.selectedValues = filterValues.filter { values.contains(it.name) }
                    .map { PickListItem(it.id, labelFor(it.name)) }
            }
            else -> {
            }
        }
    }

    fun loadFromJson(filter: JSONObject) {
        val filterValue = FilterValue.parse(filter)
        when (fieldType) {
            FieldType.LiveSearch, FieldType.QuickSearch -> {
                if (filterValue != null) {
                    this.searchResult = SimpleSearchResult(filterValue.id, filterValue.name)
                }
            }
            FieldType.PickList -> {
                // The single object is treated as a list of at most one entry, so the same
                // filtering applies: a name that is not in values clears the selection.
                this.selectedValues = listOfNotNull(filterValue).filter { values.contains(it.name) }.map {
                    PickListItem(it.id, labelFor(it.name))
                }
            }
            else -> {
            }
        }
    }

    /**
     * Returns null for a search with no result and for any other type. For a pick list, each
     * selected label is turned back into its stored value by index; labels not found give index
     * -1, which getOrNull turns into null, so they are dropped. Example: labels ["A","B"], values
     * ["a","b"] and a selection "B" with id 3 give [{"id":3,"name":"b"}].
     */
    fun toJsonList(): List<JSONObject>? {
        return when (fieldType) {
            FieldType.LiveSearch, FieldType.QuickSearch -> {
                val searchResult = searchResult ?: return null
                listOf(JSONObject(FilterValue(searchResult.id, searchResult.name).toMap()))
            }
            FieldType.PickList -> {
                selectedValues.mapNotNull { item ->
                    values.getOrNull(valuesLabels.indexOf(item.name))?.let {
                        JSONObject(FilterValue(item.id, it).toMap())
                    }
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * A search yields its result id. A pick list yields the stored value for each selected label,
     * skipping null names and labels that are not in valuesLabels.
     */
    fun getSelectedValues2(): List<Any> {
        return when (fieldType) {
            FieldType.LiveSearch, FieldType.QuickSearch -> {
                val searchResult = searchResult
                if (searchResult != null) {
                    listOf(searchResult.id)
                } else {
                    emptyList()
                }
            }
            FieldType.PickList -> {
                val selectedValueLabels = selectedValues.mapNotNull { it.name }
                selectedValueLabels.mapNotNull {
                    val index = valuesLabels.indexOf(it)
                    values.getOrNull(index)
                }
            }
            else -> {
                emptyList()
            }
        }
    }

    /**
     * Precondition: s must be in values, otherwise indexOf returns -1 and the lookup throws. Both
     * load methods filter by values.contains before calling this.
     */
    private fun labelFor(s: String): String {
        return valuesLabels[values.indexOf(s)]
    }

    /**
     * Writes the superclass fields first, then label, values, labels and sortOrder; the Parcel
     * constructor reads them back in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(label)
        dest.writeList(values)
        dest.writeList(valuesLabels)
        dest.writeInt(sortOrder)
    }

    class FilterValue(val id: Int, val name: String) {

        companion object FilterValueParser {
            /**
             * id must arrive as an Int, so a string such as "5" or a value stored as Long or
             * Double counts as missing. Every exception, including a JSONException for an absent
             * key, is caught and gives null.
             */
            fun parse(dict: JSONObject) : FilterValue? {
                try {
                    // JSON null and values of another type count as missing
                    val id = (dict.get("id").takeIf { it != JSONObject.NULL } as? Int) ?: run {
                        Log.d("norvanoLog", "No value for ${"id"}")
                        throw JSONException("No value for ${"id"}")
                    }
                    val name = (dict.get("name").takeIf { it != JSONObject.NULL } as? String) ?: run {
                        Log.d("norvanoLog", "No value for ${"name"}")
                        throw JSONException("No value for ${"name"}")
                    }
                    return FilterValue(id, name)
                } catch (e: Exception) {
                }
                return null
            }

        }

        /**
         * Feeds the JSONObject constructor in toJsonList, so the output uses the same "id" and
         * "name" keys that parse reads.
         */
        fun toMap(): Map<String, Any> {
            return mapOf("id" to id, "name" to name)
        }
    }
}
