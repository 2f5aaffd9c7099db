/*
 * Walks the leaves of a trie of 32-slot arrays while holding in path the chain of nodes from the
 * root to the current leaf. Each read takes the leaf slot picked by the low bits of index. After
 * each step only the path levels whose index segment changed are refilled. At index == size there
 * is no element, so atRootLeaf marks the end and path keeps pointing at the last element's leaf.
 * reset lets the owner reuse the iterator for a new root.
 */
package immutable.list

import java.util.NoSuchElementException

internal class TrieIterator<T>(
    root: Array<Any?>,
    index: Int,
    size: Int,
    private var pathLength: Int
) : AbstractListIterator<T>(index, size) {

    private var path = arrayOfNulls<Any>(pathLength)

    private var atRootLeaf = index == size

    init {
        // path[0] will always be the root node
        path[0] = root
        // At the end position the path is built for index - 1, the last element.
        fillPath(index - (if (atRootLeaf) 1 else 0), 1)
    }

    private fun currentValue(): T {
        // the low 5 bits of the index select the slot in the leaf
        val slot = index and 0x1f
        @Suppress("UNCHECKED_CAST")
        val leaf = path[pathLength - 1] as Array<T>
        return leaf[slot]
    }

    private fun fillPath(index: Int, level: Int) {
        // Starting shift for the given level. Example: pathLength 3 and level 1 start at 10, then
        // use 5 for the leaf level.
        var currentIndex = (pathLength - level) * 5
        for (i in level until pathLength) {
            @Suppress("UNCHECKED_CAST")
            val node = path[i - 1] as Array<Any?>
            path[i] = node[TrieUtils.indexSegment(index, currentIndex)]
            currentIndex -= 5
        }
    }

    private fun shiftPathUp(bits: Int) {
        var i = 0
        // Counts the low segments that wrapped to bits. Example: next moving index from 31 to 32
        // gives i = 5, so only the leaf is refilled.
        while (TrieUtils.indexSegment(index, i) == bits) i += 5
        if (i > 0) {
            val firstUnchangedIndex = pathLength - 1 - (i / 5)
            fillPath(index, firstUnchangedIndex + 1)
        }
    }

    fun reset(root: Array<Any?>, index: Int, size: Int, pathLength: Int) {
        this.index = index
        this.size = size
        this.pathLength = pathLength
        // The array only grows, so a shorter pathLength keeps the larger array.
        if (path.size < pathLength) path = arrayOfNulls(pathLength)
        path[0] = root
        atRootLeaf = index == size
        fillPath(index - (if (atRootLeaf) 1 else 0), 1)
    }

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        val value = currentValue()
        index++
        when {
            // At the end the path is not advanced, so previous can read the last leaf directly.
            index == size -> atRootLeaf = true
            else -> shiftPathUp(0)
        }
        return value
    }

    override fun previous(): T {
        if (!hasPrevious()) throw NoSuchElementException()
        index--
        when {
            // Leaving the end needs no refill, because the path already points at index - 1;
            // otherwise 31 marks the segments that wrapped downward.
            atRootLeaf -> atRootLeaf = false
            else -> shiftPathUp(31)
        }
        return currentValue()
    }
}
