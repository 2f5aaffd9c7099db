/*
 * Keeps up to maxSize released objects in an array used as a stack, so acquire returns the most
 * recently released object, or null when the pool is empty.
 */
package app.pool

internal open class ObjectPool<T : Any>(maxSize: Int) : Pool<T> {
    private val items: Array<T?>
    private var count: Int = 0

    init {
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }

        this.items = arrayOfNulls(maxSize)
    }

    private fun isInPool(instance: T): Boolean {
        for (i in 0 until count) {
            // Identity comparison, so an equal but distinct object counts as a different instance.
            if (items[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun acquire(): T? {
        if (count > 0) {
            val index = --count
            @Suppress("UNCHECKED_CAST")
            val curr = items[index] as T
            // The emptied slot is set to null so the array does not keep a reference to the object
            // just handed out.
            items[index] = null
            return curr
        }
        return null
    }

    override fun release(instance: T): Boolean {
        // Releasing an instance that is already stored throws IllegalStateException; this check
        // scans all stored items.
        check(!isInPool(instance)) { "Already in the pool!" }
        if (count < items.size) {
            items[count] = instance
            count++
            return true
        }
        // When the pool is full, the instance is not stored and the caller still holds it.
        return false
    }
}
