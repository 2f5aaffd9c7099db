package grid

/**
 * A row of a grid list: how many of the grid's columns it takes, and the text shown under it
 * (none unless the row has one).
 */
interface GridItem {
    val spanSize: Int
    val footer: String? get() = null
}
