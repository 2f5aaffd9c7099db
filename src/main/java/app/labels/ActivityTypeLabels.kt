/*
 * Maps each OperationType to a fixed lowercase snake_case label. Some labels do not echo the case
 * name, such as StockAdjustment to "adjust_stock".
 */
package app.labels

import app.model2.OperationType

fun OperationType.toLabel(): String = when(this) {
    OperationType.Addition -> "addition"
    OperationType.Transfer -> "transfer"
    OperationType.Bottling -> "bottling"
    OperationType.BulkDispatch -> "bulk_dispatch"
    OperationType.Topping -> "topping"
    OperationType.FermentActivity -> "ferment_activity"
    OperationType.PressMust -> "press_must"
    OperationType.FruitExtraction -> "fruit_extraction"
    OperationType.FruitReceival -> "fruit_receival"
    OperationType.DeliveryDocket -> "delivery_docket"
    // MireVel gets "move_barrels", the same label ScreenLabels gives ContentSource.MireVel.
    OperationType.MireVel -> "move_barrels"
    OperationType.WineLoadUp -> "wine_loadup"
    OperationType.BlockAssessment -> "block_assessment"
    OperationType.LabAnalysis -> "lab_analysis"
    OperationType.StockAdjustment -> "adjust_stock"
    OperationType.TelneRel -> "move_stock"
}
