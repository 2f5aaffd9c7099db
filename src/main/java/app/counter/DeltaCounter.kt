/*
 * Mutable counter where add applies a signed delta, so a negative delta lowers the count.
 */
package app.counter

data class DeltaCounter(var count: Int = 0) {
    fun add(delta: Int) {
        count += delta
    }
}
