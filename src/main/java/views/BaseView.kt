package views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * base for views backed by a root view. gives access to the root view's
 * context and lets you find any child views by id.
 */
abstract class BaseView(layoutInflater: LayoutInflater, parent: ViewGroup?) : MvpView {

  // context of the root view
  protected val viewContext: Context
    get() = rootView.context

  /** Finds a child of the root view by its id, or null if there is none. */
  protected fun findView(id: Int): View? {
    // findViewById also matches the root view itself, and returns null when no view has the id.
    return rootView.findViewById(id)
  }
}
