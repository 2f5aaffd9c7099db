package sections

import workorder.WorkOrderModel

/**
 * The work orders of one day of the list, shown under that day's header.
 */
class DateSection(private val header: String) {
    private val items = mutableListOf<WorkOrderModel>()

    fun getHeader(): String = header

    fun getItems(): List<WorkOrderModel> = items

    fun addItem(item: WorkOrderModel) {
        items.add(item)
    }
}
