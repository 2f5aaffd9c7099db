/*
 * Defines a read-only list whose SubList is a bounds-checked window over a root list, without
 * copying.
 */
package app.collections

import app.counter.Checks

interface ReadOnlyList<out E> : List<E>, ReadOnlyCollection<E> {
    /**
     * Read-only slice over an underlying [ReadOnlyList].
     */
    class SubList<E>(
        private val root: ReadOnlyList<E>,
        private val fromIndex: Int,
        private val toIndex: Int
    ) : AbstractList<E>(), ReadOnlyList<E> {

        override val size: Int

        /**
         * The window's size is toIndex minus fromIndex, after Checks validates the range against
         * root.size.
         */
        init {
            Checks.checkRangeIndexes(fromIndex, toIndex, root.size)
            size = toIndex - fromIndex
        }

        override fun subList(fromIndex: Int, toIndex: Int): ReadOnlyList<E> {
            Checks.checkRangeIndexes(fromIndex, toIndex, size)
            // Nested slices map straight onto root, so slicing [2, 8) with (1, 3) yields root
            // range [3, 5).
            return SubList(root, this.fromIndex + fromIndex, this.fromIndex + toIndex)
        }

        override fun get(index: Int): E {
            Checks.checkElementIndex(index, size)
            return root[fromIndex + index]
        }
    }
}
