package app.model2

/**
 * The cellar, vineyard and stock operations the app runs; analytics label each with it
 * (ActivityTypeLabels).
 */
enum class OperationType {
    Addition,
    Transfer,
    Bottling,
    BulkDispatch,
    Topping,
    FermentActivity,
    PressMust,
    FruitExtraction,
    FruitReceival,
    DeliveryDocket,
    MireVel,
    WineLoadUp,
    BlockAssessment,
    LabAnalysis,
    StockAdjustment,
    TelneRel
}
