/*
 * Each work item kind is a singleton object with its own lowercase string value, so a when over
 * WorkItemType needs no else.
 */
package app.model2

sealed class WorkItemType : ContentType {
    object BookingType : WorkItemType() {
        override val value = "booking"
    }

    object WineType : WorkItemType() {
        override val value = "wine"
    }

    object WorkOrderType : WorkItemType() {
        override val value = "workorder"
    }

    object LabAnalysisType : WorkItemType() {
        override val value = "lab_analysis"
    }

    object StockItemType : WorkItemType() {
        override val value = "stock_item"
    }
}
