package app.model2

/** The name some callers use for a pick-list row. */
typealias OptionItem = PickListItem
