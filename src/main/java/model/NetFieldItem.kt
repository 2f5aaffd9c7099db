package model

/** The net weight's summary row, the same row the scale pages show. */
typealias NetFieldItem = app.model2.VintageSummaryItem
