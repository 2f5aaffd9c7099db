package app.collections

interface MutableList<E> : ReadOnlyList<E>, ReadOnlyCollection<E> {

    /**
     * Every change returns a MutableList, so calls can be chained on the returned value.
     */
    fun add(idx: Int, e: E): MutableList<E>

    fun add(item: E): MutableList<E>

    fun addAll(items: Collection<E>): MutableList<E>

    fun toMutable(): MutableListRef<E>

    fun removeAt(idx: Int): MutableList<E>

    fun remove(el: E): MutableList<E>

    fun removeAll(items: Collection<E>): MutableList<E>

    fun set(idx: Int, element: E): MutableList<E>

    fun removeIf(filter: (E) -> Boolean): MutableList<E>

    /**
     * A mutable list that allows converting to a read-only list at the end of a building process.
     */
    interface MutableListRef<E> : kotlin.collections.MutableList<E> {
        // Ends the building phase and gives back the list form.
        fun toReadOnly(): MutableList<E>
    }
}
