package app.model2

/** A title/text row of a summary, under the name the wine load-up pages use. */
typealias DetailsItem = SimpleDetailsItem
