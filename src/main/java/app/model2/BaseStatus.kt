package app.model2

/**
 * How an operation was started: by the user on the spot, or from a work order.
 */
enum class BaseStatus {
    Live,
    WorkOrder
}
