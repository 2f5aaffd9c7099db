/*
 * Maps each ContentSource to a snake_case label such as "workorders_list".
 */
package app.labels

import app.model2.ContentSource

fun ContentSource.toLabel(): String = when(this) {
    ContentSource.MireVel -> "move_barrels"
    ContentSource.MainSearch -> "main_search"
    ContentSource.WorkOrdersList -> "workorders_list"
    ContentSource.HarvestCalendar -> "harvest_calendar"
}
