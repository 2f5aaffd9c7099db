/*
 * Shows a titled list of strings with one preselected index by handing arguments-bundle values to
 * a presenter. When the view is created, it builds the view, binds it to the presenter and passes
 * the title, items and index to the presenter. Without newInstance the arguments are absent, so
 * the lazy getters fall back to "", an empty array and 0.
 */
package app.picker2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import mvp.MvpFragment
import presenters.ItemPickerPresenter

class ItemPickerFragment : MvpFragment<ItemPickerPresenter.ViewState, ItemPickerPresenter>() {
  companion object {
    private const val KEY_TITLE = "KEY_TITLE"
    private const val KEY_ITEMS = "KEY_ITEMS"
    private const val KEY_SELECTED_INDEX = "KEY_SELECTED_INDEX"

    /**
     * Stores the three values in the arguments Bundle for the lazy properties to read back;
     * selectedIndex is not checked against items.size.
     */
    fun newInstance(title: String, items: Array<String>, selectedIndex: Int): ItemPickerFragment {
      val fragment = ItemPickerFragment()
      val bundle = Bundle()
      bundle.putString(KEY_TITLE, title)
      bundle.putStringArray(KEY_ITEMS, items)
      bundle.putInt(KEY_SELECTED_INDEX, selectedIndex)
      fragment.arguments = bundle
      return fragment
    }
  }

  private val titleLazy by lazy {
    arguments?.getString(KEY_TITLE) ?: ""
  }

  private val itemsLazy by lazy {
    arguments?.getStringArray(KEY_ITEMS) ?: emptyArray()
  }

  private val selectedIndexLazy by lazy {
    arguments?.getInt(KEY_SELECTED_INDEX, 0) ?: 0
  }

  /**
   * Lazy, so createPresenter returns the same presenter on every call instead of building a new
   * one.
   */
  private val presenterLazy by lazy { compositionRoot.newItemPickerPresenter() }

  private val title: String
    get() = titleLazy

  private val items: Array<String>
    get() = itemsLazy

  private val selectedIndex: Int
    get() = selectedIndexLazy

  override fun createPresenter(): ItemPickerPresenter = presenterLazy

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = viewFactory.newItemPickerView(container)
    val presenter = createPresenter()
    presenter.bindView(view)
    presenter.setup(title, items, selectedIndex)
    return view.getRootView()
  }
}
