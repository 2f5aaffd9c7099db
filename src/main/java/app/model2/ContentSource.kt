package app.model2

/**
 * The screen a search or scan was started from; analytics label it (ScreenLabels).
 */
enum class ContentSource {
    MireVel,
    MainSearch,
    WorkOrdersList,
    HarvestCalendar
}
