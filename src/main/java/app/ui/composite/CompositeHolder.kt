package app.ui.composite

import views.ItemSet
import views.MvpView

/**
 * A list to choose one entry from, under a title and a subtitle, with a loading indicator while
 * a choice is being saved; a tap on an entry goes to the [Listener]s.
 */
interface CompositeHolder : MvpView, ItemSet<CompositeHolder.Listener> {
    fun setTitles(title: String, subtitle: String)
    fun showItems(names: List<String>, selectedIndex: Int)
    fun showLoading(isLoading: Boolean)

    interface Listener {
        fun onItemSelected(index: Int)
    }
}
