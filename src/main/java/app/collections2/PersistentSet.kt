package app.collections2

import app.collections.ImmutableSet
import app.counter.EmptyMarker
import app.hashmap.PersistentHashMap

/** Immutable set that keeps insertion order. Every element is a key of the underlying map, whose
 * [SetEntry] links it to the elements inserted before and after it. [add][ImmutableSet.add]
 * and [remove][ImmutableSet.remove] return a modified copy instead of changing this set.
 *
 * @param [first] The first element in insertion order.
 * @param [last] The last element in insertion order.
 * @param [map] Underlying map of the set that links each element to its neighbours. */
public class PersistentSet(
  private val first: Any?,
  private val last: Any?,
  private val map: PersistentHashMap<Any?, SetEntry>
) : ImmutableSet<Any?>, AbstractSet<Any?>() {
  /**
   * Each element is one map key, so the map's size is the set's size.
   */
  public override val size: Int
    get() = map.size


  public override fun add(element: Any?): ImmutableSet<Any?> {
    // A duplicate returns this set unchanged, so the element keeps its original position in the
    // order.
    if (element in map) return this
    return if (isEmpty()) {
      // The only element has no neighbours and is both first and last.
      val newMap = map.put(element, SetEntry())
      PersistentSet(element, element, newMap)
    }
    else {
      // A non-empty set always has an entry for last. The old last links forward to the new
      // element, and the new element links back to it.
      val entry = map[last]!! as SetEntry
      val newMap = map.put(last, entry.withNext(element)).put(element, SetEntry(last))
      PersistentSet(first, element, newMap)
    }
  }


  @Suppress("UNCHECKED_CAST")
  public override fun iterator(): Iterator<Any?> {
    return PersistentSetIterator(first, map as PersistentHashMap<Any?, SetEntry>) as Iterator<Any?>
  }


  public override fun remove(element: Any?): ImmutableSet<Any?> {
    // Removing an absent element returns this set unchanged.
    val entry = map[element] as? SetEntry ?: return this
    // The neighbours are relinked around the gap. For A, B, C, removing B sets A's next to C and
    // C's prev to A.
    var newMap = map.remove(element)
    if (entry.hasPrev()) {
      val prevEntry = newMap[entry.prev()]!! as SetEntry
      newMap = newMap.put(entry.prev(), prevEntry.withNext(entry.next()))
    }
    if (entry.hasNext()) {
      val nextEntry = newMap[entry.next()]!! as SetEntry
      newMap = newMap.put(entry.next(), nextEntry.withPrev(entry.prev()))
    }
    // When the removed element was first, its next becomes first; likewise its prev becomes last.
    val newFirst = if (!entry.hasPrev()) entry.next() else first
    val newLast = if (!entry.hasNext()) entry.prev() else last
    return PersistentSet(newFirst, newLast, newMap)
  }


  public override fun contains(element: Any?): Boolean {
    return element in map
  }


  public companion object {
    /**
     * The empty set uses EmptyMarker as both first and last.
     */
    private val EMPTY = PersistentSet(EmptyMarker, EmptyMarker, PersistentHashMap.empty())

    /** Empty [ImmutableSet]. */
    public val empty: ImmutableSet<Any?>
      get() = EMPTY
  }
}
