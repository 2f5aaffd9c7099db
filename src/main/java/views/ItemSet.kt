package views

/**
 * A view that keeps a set of items, such as the listeners it notifies.
 */
interface ItemSet<T> {
    fun addItem(item: T)
    fun removeItem(item: T)
}
