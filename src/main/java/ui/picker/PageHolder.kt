package ui.picker

import views.ItemSet
import views.MvpView

/** A value picker page: shows a list of values and tells its listeners which one was chosen. */
interface PageHolder : MvpView, ItemSet<PageHolder.Listener> {

    fun setTitle(title: String)

    fun show(items: Array<String>, displayedItems: Array<String>, selectedIndex: Int)

    fun hide()

    interface Listener {
        fun onClick()
        fun onValueSelected(value: String, index: Int)
    }
}
