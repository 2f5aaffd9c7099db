package app.analytics2

/**
 * The property keys of the app's analytics events, the same for every service.
 */
enum class EventPropertyKeys(private val value: String) : EventProperty {
    Type("type"),
    Source("source"),
    Path("path"),
    Error("error"),
    Data("data"),
    ContentType("content_type"),
    Format("format"),
    OperationType("operation_type"),
    Duration("duration"),
    Count("count"),
    Index("index"),
    SearchCharacterCount("search_character_count"),
    StepDistance("step_distance"),
    StepName("step_name"),
    StepNumber("step_number");

    fun key(): EventProperty = this

    override fun name(provider: AnalyticsService): String = value
}
