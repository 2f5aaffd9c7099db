package views

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * view that tracks (but does not destroy) any items added and removed.
 * deals with whatever class type is passed in.
 */
abstract class ItemSetView<T>(inflater: LayoutInflater, parent: ViewGroup?) :
    BaseView(inflater, parent), ItemSet<T> {

  // items currently added. whatever type passed in.
  protected val items: MutableSet<T> = HashSet()

  /**
   * Removing an absent item does nothing, and no removed item is destroyed.
   */
  override fun removeItem(item: T) {
    items.remove(item)
  }

  /**
   * Duplicates by equals keep only one entry.
   */
  override fun addItem(item: T) {
    items.add(item)
  }
}
