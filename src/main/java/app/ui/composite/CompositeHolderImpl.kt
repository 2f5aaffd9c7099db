/*
 * A single-choice list screen under a title and subtitle. Taps on a row are sent to every
 * registered listener with the row's position. showItems replaces the list contents and marks the
 * selected row. showLoading disables the list and shows or hides the loading indicator, so no taps
 * get through while a choice is being saved.
 */
package app.ui.composite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.ixrozo.norvano.R
import loading.LoadingIndicator
import views.ItemSetView
import views.MvpView

class CompositeHolderImpl(private val toolbarHolder: LoadingIndicator, layoutInflater: LayoutInflater, parent: ViewGroup?) :
    ItemSetView<CompositeHolder.Listener>(layoutInflater, parent), CompositeHolder {

    override val rootView: View = layoutInflater.inflate(R.layout.list_selection, parent, false)

    private val titleText: TextView = rootView.findViewById(R.id.list_selection_title)
    private val subtitleText: TextView = rootView.findViewById(R.id.list_selection_subtitle)
    private val list: ListView = rootView.findViewById(R.id.list_selection_list)

    init {
        (toolbarHolder as? MvpView)?.let { rootView.findViewById<FrameLayout>(R.id.list_selection_loading).addView(it.rootView) }
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // position becomes the index passed to onItemSelected; each registered listener gets the
        // same index.
        list.setOnItemClickListener { _, _, position, _ -> items.forEach { it.onItemSelected(position) } }
    }

    override fun setTitles(title: String, subtitle: String) {
        titleText.text = title
        subtitleText.text = subtitle
    }

    override fun showItems(names: List<String>, selectedIndex: Int) {
        // A fresh adapter on every call drops any previous check. A negative selectedIndex, such
        // as -1, leaves no row checked.
        list.adapter = ArrayAdapter(viewContext, android.R.layout.simple_list_item_single_choice, names)
        if (selectedIndex >= 0) list.setItemChecked(selectedIndex, true)
    }

    override fun showLoading(isLoading: Boolean) {
        // Disabling the list while loading blocks further taps until showLoading(false) re-enables
        // it.
        list.isEnabled = !isLoading
        if (isLoading) toolbarHolder.show() else toolbarHolder.hide()
    }
}
