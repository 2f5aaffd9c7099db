/*
 * Holds the text, icon and checkbox state for a selection summary row, with value-based equality
 * over all five properties.
 */
package app.model2

class SelectionSummary(
    val startIcon: Int?,
    val summaryTitle: String,
    val tailText: String,
    var allSelected: Boolean = false,
    val checkBoxVisible: Boolean = false,
) {
    /**
     * Two summaries are equal only when every property matches, including the mutable allSelected
     * flag.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectionSummary) return false

        if (startIcon != other.startIcon) return false
        if (summaryTitle != other.summaryTitle) return false
        if (tailText != other.tailText) return false
        if (allSelected != other.allSelected) return false
        if (checkBoxVisible != other.checkBoxVisible) return false

        return true
    }

    /**
     * Combines the properties in declaration order with the multiplier 31; a null startIcon
     * contributes 0, and flipping allSelected changes the hash.
     */
    override fun hashCode(): Int {
        var result = startIcon?.hashCode() ?: 0
        result = 31 * result + summaryTitle.hashCode()
        result = 31 * result + tailText.hashCode()
        result = 31 * result + allSelected.hashCode()
        result = 31 * result + checkBoxVisible.hashCode()
        return result
    }

    override fun toString(): String {
        return "ItemListSelectionSummary(startIcon=$startIcon, summaryTitle=$summaryTitle, tailText=$tailText, isAllSelected=$allSelected, isCheckBoxVisible=$checkBoxVisible)"
    }
}
