/*
 * A read-only map that can hand out a mutable map, which can convert back.
 */
package app.collections

interface ReadOnlyMap<K, out V> : Map<K, V> {

    fun toMutable(): MutableMapRef<K, @UnsafeVariance V>

    interface MutableMapRef<K, V> : MutableMap<K, V> {
        fun toReadOnly(): ReadOnlyMap<K, V>
    }
}
