/*
 * A mutable list iterator over a PersistentVector that reads elements through a TrieIterator over
 * the vector's root trie or straight from the tail array. next and previous choose between the two
 * by comparing the cursor with the trie's size. add, remove and set write through to the vector,
 * then reset the trie iterator from the vector's new root. A snapshot of the modification count,
 * renewed after each of this iterator's own writes, makes any other change to the vector throw
 * ConcurrentModificationException on the next call.
 */
package immutable.list

import java.util.ConcurrentModificationException

internal class PersistentVectorMutableIterator<E>(
    private val vector: PersistentVector<E>,
    index: Int
) : AbstractListIterator<E>(index, vector.size), MutableListIterator<E> {

    private var modCount = vector.getModCount()

    // Null when the vector has no trie root and all elements are in the tail.
    private var trieIterator: TrieIterator<E>? = null
    /**
     * -1 means no element has been returned since creation or since the last add or remove, so
     * remove and set are then refused.
     */
    private var lastIndex = -1

    init {
        syncTrieIterator()
    }

    private fun checkForComodification() {
        if (modCount != vector.getModCount()) throw ConcurrentModificationException()
    }

    private fun checkLastIndexSet() {
        if (lastIndex == -1) throw IllegalStateException()
    }

    private fun resetAfterChange() {
        // Refreshes the bounds and the snapshot after this iterator's own write, so the next call
        // does not treat that write as concurrent.
        size = vector.size
        modCount = vector.getModCount()
        lastIndex = -1
        syncTrieIterator()
    }

    private fun syncTrieIterator() {
        val root = vector.root
        when {
            root == null -> {
                trieIterator = null
            } // small structure, only leaf node exists
            else -> {
                val trieSize = TrieUtils.rootSize(vector.size)
                // A cursor inside the tail parks the trie iterator at its end. Example: trieSize
                // 32, size 40, index 35 gives startIndex 32, so trie.hasNext is false and next
                // reads tail[35 - 32] = tail[3].
                val startIndex = index.coerceAtMost(trieSize)
                // each trie level takes 5 bits of the index
                val levels = (vector.rootShift) / 5 + 1
                when (val trie = trieIterator) {
                    // Resetting reuses the existing iterator and its path array instead of
                    // allocating new ones.
                    null -> trieIterator = TrieIterator(root, startIndex, trieSize, levels)
                    else -> trie.reset(root, startIndex, trieSize, levels)
                }
            }
        }
    }

    override fun add(element: E) {
        checkForComodification()
        vector.add(index, element)
        // The new element sits before the cursor, so next returns the element that followed the
        // insertion point.
        index++
        resetAfterChange()
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): E {
        checkForComodification()
        this.checkHasNext()
        lastIndex = index

        val trie = trieIterator
        return when {
            trie == null -> vector.tail[index++] as E
            trie.hasNext() -> {
                index++; trie.next()
            }
            else -> vector.tail[index++ - trie.size] as E
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun previous(): E {
        checkForComodification()
        this.checkHasPrevious()
        lastIndex = index - 1
        val trie = trieIterator
        return when {
            trie == null -> vector.tail.also { index-- }
                .get(index) as E
            // The index is decremented before the read. Example: trie.size 32 and index 33 becomes
            // 32 and reads tail[0].
            index > trie.size -> vector.tail
                .also { index-- }
                .get(index - trie.size) as E

            else -> {
                index--; trie.previous()
            }
        }
    }

    override fun remove() {
        checkForComodification()
        checkLastIndexSet()
        vector.removeAt(lastIndex)
        // After next, lastIndex is index - 1 and the cursor steps back one. After previous,
        // lastIndex equals index and the cursor stays.
        if (lastIndex < index) index = lastIndex
        resetAfterChange()
    }

    override fun set(element: E) {
        checkForComodification()
        checkLastIndexSet()
        vector[lastIndex] = element
        // The size is unchanged, so lastIndex is kept and set can be called again without another
        // move.
        modCount = vector.getModCount()
        syncTrieIterator()
    }
}
