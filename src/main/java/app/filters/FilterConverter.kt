/*
 * Rewrites saved filter JSON from legacy display-label values into the values the newer filter
 * model uses. isLegacyFilter spots old job-status data by looking for any legacy label inside the
 * status text, and hasAssignedToFilter checks the assigned-to entry for an exact legacy label.
 * normalizeJobStatusFilters keeps every key and rewrites only the status value, while
 * normalizeFilters keeps only string values under the assigned-to, from-date and work-order-state
 * keys. Each value goes through a private when-based lookup against a legacy label enum, with a
 * default for unknown text; the object holds no state, so the calls can come in any order.
 */
package app.filters

import app.analytics2.ErrorLogger
import app.analytics2.TrackingEvent
import app.model2.FilterState
import app.model2.SearchFilter
import workorder.WorkOrderFilters

import org.json.JSONArray
import org.json.JSONObject

// Converts filters from the legacy format to the new format.

object FilterConverter {

    // ENUMS

    private enum class JobStatusFilter(val label: String) {
        /**
         * These labels are searched for as substrings of the stored status text, so the order of
         * checks in normalizeJobStatus decides which one wins when several appear.
         */
        ANY("Any"),
        SCHEDULED("Scheduled"),
        UNDERWAY("Underway"),
        COMPLETED("Completed"),
        CONFIRMED("Confirmed")
    }

    /**
     * Legacy assigned-to labels, compared by exact equality in both hasAssignedToFilter and
     * normalizeAssignedTo.
     */
    private enum class AssignedToFilter(val label: String) {
        AVAILABLE_TO_ME("Available to Me"),
        ANYONE("Anyone"),
        MINE_ONLY("Mine only"),
        UNASSIGNED("Unassigned")
    }

    /**
     * Only these two legacy date labels are recognised; any other from-date text becomes the
     * last-week period.
     */
    private enum class DateRangeFilter(val label: String) {
        LAST_WEEK("Last week"),
        LAST_MONTH("Last month")
    }

    /**
     * Legacy work-order-state labels; an unmatched value falls back to the ANY state.
     */
    private enum class WorkOrderStateFilter(val label: String) {
        ANY("Any"),
        IN_PROGRESS("In progress"),
        NOT_STARTED("Not started"),
        SUBMITTED("Submitted"),
        INCOMPLETE("Incomplete")
    }

    // PUBLIC METHODS

    fun isLegacyFilter(filters: JSONObject): Boolean? {
        return try {
            // getString throws when the status key is absent, which lands in the catch below, so a
            // missing status yields null rather than false.
            val rawValue = filters
                .getString(FilterState.FilterField.STATUS.key)

            // Substring test: a status such as "Scheduled, Underway" counts as legacy because it
            // contains "Scheduled".
            JobStatusFilter.values()
                .any { rawValue.contains(it.label) }
        } catch (e: Exception) {
            // The whole filter object is logged as text alongside the exception.
            ErrorLogger.track(TrackingEvent.ExceptionEvent (
                source = "isLegacyFilter",
                error = e,
                data = filters.toString())
            )
            null
        }
    }

    fun hasAssignedToFilter(filters: JSONObject)
        = AssignedToFilter
            .values()
            .any {
                // True only when the assigned-to value equals one of the four labels exactly;
                // "mine only" in lower case gives false.
                filters.get(WorkOrderFilters.FilterField.ASSIGNED_TO.key) == it.label
            }

    fun normalizeJobStatusFilters(filters: JSONObject): JSONObject {
        return JSONObject(
            mutableMapOf<String, Any>().apply {
                // Every key is copied across; only the status entry is rewritten, and its value is
                // turned into a string first, so a non-string value is matched by its toString
                // text.
                filters.keys().forEach { key ->
                    when (key) {
                        FilterState.FilterField.STATUS.key -> {
                            val filterValue = SearchFilter.FilterValue(-1, normalizeJobStatus(filters[key].toString()))
                            val filterObjects = listOf(JSONObject(filterValue.toMap()))

                            // The status becomes a one-element JSONArray holding the FilterValue
                            // map, whereas normalizeFilters stores the map itself with no array.
                            this[key] = JSONArray().apply {
                                filterObjects.forEach { put(it) }
                            }
                        }
                        else -> {
                            this[key]= filters[key]
                        }
                    }
                }
            }
        )
    }

    fun normalizeFilters(filters: JSONObject): JSONObject {
        return JSONObject(
            mutableMapOf<String, Any>().apply {
                val useableFilters = mutableMapOf<String, String>().apply {
                    filters.keys().forEach { key ->
                        val value: String? = when (val value = filters.opt(key)) {
                            null,
                            JSONObject.NULL -> null
                            else -> value as? String
                        }

                        if (value != null) {
                            this[key] = value
                        }
                    }
                }

                useableFilters.forEach { entry ->
                    val key = entry.key
                    val value = entry.value

                    // Only these three keys produce output; every other key, including status, is
                    // left out of the returned object.
                    val filterValue = when (key) {
                        WorkOrderFilters.FilterField.ASSIGNED_TO.key -> {
                            SearchFilter.FilterValue(-1, normalizeAssignedTo(value))
                        }
                        WorkOrderFilters.FilterField.FROM_DATE.key -> {
                            SearchFilter.FilterValue(-1, normalizeDateRange(value))
                        }
                        WorkOrderFilters.FilterField.WORK_ORDER_STATE.key -> {
                            SearchFilter.FilterValue(-1, normalizeWorkOrderState(value))
                        }
                        else -> null
                    }

                    if (filterValue != null) {
                        this[key] = filterValue.toMap()
                    }
                }
            }
        )
    }

    // PRIVATE METHODS

    private fun normalizeJobStatus(rawValue: String): String {
        // First match wins in the order listed, so "Completed and Confirmed" gives COMPLETED, and
        // text with no label gives ANY. This returns a TaskStatus label, while the other three
        // mappers return a key.
        return when {
            rawValue.contains(JobStatusFilter.ANY.label) -> {
                app.model2.FilterState.TaskStatus.ANY
            }
            rawValue.contains(JobStatusFilter.SCHEDULED.label) -> {
                app.model2.FilterState.TaskStatus.SCHEDULED
            }
            rawValue.contains(JobStatusFilter.UNDERWAY.label) -> {
                app.model2.FilterState.TaskStatus.UNDERWAY
            }
            rawValue.contains(JobStatusFilter.COMPLETED.label) -> {
                app.model2.FilterState.TaskStatus.COMPLETED
            }
            rawValue.contains(JobStatusFilter.CONFIRMED.label) -> {
                app.model2.FilterState.TaskStatus.CONFIRMED
            }
            else -> {
                app.model2.FilterState.TaskStatus.ANY
            }
        }.label
    }

    private fun normalizeAssignedTo(value: String): String {
        // Exact match only: "Anyone" maps to ANYONE's key, and an unknown value such as "Someone"
        // falls to the same ANYONE default.
        return when (value) {
            AssignedToFilter.MINE_ONLY.label -> {
                WorkOrderFilters.AssigneeOption.MINE_ONLY
            }
            AssignedToFilter.UNASSIGNED.label -> {
                WorkOrderFilters.AssigneeOption.UNASSIGNED
            }
            AssignedToFilter.ANYONE.label -> {
                WorkOrderFilters.AssigneeOption.ANYONE
            }
            AssignedToFilter.AVAILABLE_TO_ME.label -> {
                WorkOrderFilters.AssigneeOption.AVAILABLE_TO_ME
            }
            else -> {
                WorkOrderFilters.AssigneeOption.ANYONE
            }
        }.key
    }

    private fun normalizeDateRange(rawValue: String): String {
        // An empty or unrecognised period, for example "Last year", resolves to LAST_WEEK's key.
        return when (rawValue) {
            DateRangeFilter.LAST_WEEK.label -> {
                WorkOrderFilters.DatePeriod.LAST_WEEK
            }
            DateRangeFilter.LAST_MONTH.label -> {
                WorkOrderFilters.DatePeriod.LAST_MONTH
            }
            else -> {
                WorkOrderFilters.DatePeriod.LAST_WEEK
            }
        }.key
    }

    private fun normalizeWorkOrderState(rawValue: String): String {
        // Unrecognised state text resolves to ANY, the same result as the explicit "Any" label.
        return when (rawValue) {
            WorkOrderStateFilter.IN_PROGRESS.label -> {
                WorkOrderFilters.StateFilter.IN_PROGRESS
            }
            WorkOrderStateFilter.NOT_STARTED.label -> {
                WorkOrderFilters.StateFilter.NOT_STARTED
            }
            WorkOrderStateFilter.SUBMITTED.label -> {
                WorkOrderFilters.StateFilter.SUBMITTED
            }
            WorkOrderStateFilter.INCOMPLETE.label -> {
                WorkOrderFilters.StateFilter.INCOMPLETE
            }
            WorkOrderStateFilter.ANY.label -> {
                WorkOrderFilters.StateFilter.ANY
            }
            else -> {
                WorkOrderFilters.StateFilter.ANY
            }
        }.key
    }

}
