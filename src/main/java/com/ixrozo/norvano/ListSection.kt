package com.ixrozo.norvano

/**
 * Represents a grouped section of items.
 *
 * [heading] is the label of the section.
 * [collapsible] and [expanded] decide whether the item rows of the section are counted as visible.
 */
open class ListSection(var heading: String, var collapsible: Boolean = false) {

    @set:JvmName("setIsCollapsible")
    var isCollapsible: Boolean
        get() = collapsible
        set(value) { collapsible = value }

    val items: MutableList<Any> = mutableListOf()

    /** When true, item rows are visible. Only used when [collapsible] is true. */
    var expanded: Boolean = !collapsible

    /**
     * Items are appended in call order; nothing here checks for duplicates.
     */
    fun addItem(item: Any) {
        items.add(item)
    }

    fun addItems(newItems: List<Any>) {
        items.addAll(newItems)
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until items.size.
     */
    fun getItemAt(index: Int): Any = items[index]

    fun getItem(index: Int): Any = items[index]

    @Suppress("UNCHECKED_CAST")
    @JvmName("getItemsAs")
    fun <T> getItems(): List<T> = items as List<T>

    /** Number of item rows currently visible. */
    fun getVisibleCount(): Int = when {
        // Rows are hidden only when the section can collapse and is collapsed; a non-collapsible
        // section always shows all rows.
        collapsible && !expanded -> 0
        else -> items.size
    }

    /**
     * Returns a copy, so callers can iterate while items is modified.
     */
    fun snapshotItems(): Iterable<Any> = items.toList()

    companion object {
        /**
         * Groups [ungroupedList] into [ListSection]s by the key from [keyProvider].
         *
         * Items with the same non-null key go into the same section, wherever they appear
         * in the list. Items without a key each get a section of their own with an empty heading.
         *
         * A section stays collapsible only while [collapsibleFlagFn] returns true for every
         * item added to it.
         */
        fun groupItems(
            ungroupedList: List<Any> ,
            keyProvider: (( Any ) -> String)? ,
            collapsibleFlagFn: (( Any ) -> Boolean)? ,
        ): List<ListSection> {
            val activeGroup:MutableMap<String,ListSection> = mutableMapOf()
            val result = mutableListOf<ListSection>()

            for (item in ungroupedList) {
                val key =  keyProvider?.invoke(item)
                // A null key never looks up a section, so keyless items always take the else
                // branch.
                var section = key?.let { activeGroup[ it ] }
                if ( key != null && section != null ) {
                    section.addItem( item )
                    // Elvis binds tighter than &&, so a null collapsibleFlagFn counts as false and
                    // makes the section non-collapsible.
                    section.collapsible = section.collapsible && collapsibleFlagFn?.invoke( item ) ?: false
                    // Keeps a non-collapsible section expanded, so getVisibleCount reports all its
                    // rows.
                    if ( ! section.collapsible ) section.expanded = true
                } else {
                    section = ListSection(key ?: "")
                    section.addItem( item )
                    section.collapsible = collapsibleFlagFn?.invoke( item ) ?: false
                    // Keyless sections are never registered, so no later item can join them.
                    if ( key != null ) activeGroup[key] = section
                    result.add( section )
                }
            }
            return result
        }
    }
}
