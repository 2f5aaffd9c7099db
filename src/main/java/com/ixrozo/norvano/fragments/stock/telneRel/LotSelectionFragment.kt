/*
 * Lists lots with their amounts as grouped, selectable rows, driven by a `Config` that
 * `newInstance` stores under "FRAGMENT_CONFIG". The rows are built once from `config.data`. One
 * click hook on each row toggles selection through the checkbox, and another opens numeric input
 * for the amount. When state is saved, the lots of the current items are written back into
 * `config.data` before the base class saves.
 */
package com.ixrozo.norvano.fragments.stock.telneRel

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.items.LotAmountItem
import app.lot.LotSelectionItem
import app.main.NorvanoBaseActivity
import app.model2.GroupItem
import app.model2.ListSelectionHeader
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.common.BaseGroupItemSelectionListFragment
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import kotlinx.parcelize.Parcelize
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.GenericItem

class LotSelectionFragment : BaseGroupItemSelectionListFragment<LotAmountItem, LotSelectionFragment.Config, LotSelectionFragment.Data>() {
  private var lastSelectedIndex: Int = 0

  private val titleResId = R.string.item_header
  /**
   * A lot whose selected amount equals its total gets its selected amount set to null, which
   * changes the config's own lot objects. For example, total 50 with 50 selected becomes null,
   * while 20 selected stays 20. Each row shows the total with the config's unit and precision.
   */
  private val sectionsLazy: Lazy<List<GroupItem>> = lazy {
    val items = config.data.lots.map {
      if (it.selectedAmount == it.totalAmount) {
        it.selectedAmount = null
      }
      LotAmountItem(it, quantity = it.totalAmount, unit = config.data.unit, decimalPlaces = config.data.precision)
    }
    GroupItem.groupItems(items, false)
  }
  /**
   * Given as the header mode through `headerType`.
   */
  private val defaultSortField = ListSelectionHeader.SelectionMode.Amount

  override fun onBindItem(viewHolder: RecyclerView.ViewHolder, position: Int) {
  }

  override fun setupAdapter() {
    super.setupAdapter()

    // `onBind` returns the checkbox only for lot rows, so other rows get no click listener.
    adapter.addEventHook(object: ClickEventHook<GenericItem>() {
      override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
        return if (viewHolder is LotAmountItem.LotAmountViewHolder) {
          return viewHolder.selectCheckBox
        } else {
          null
        }
      }

      override fun onClick(v: View, i: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
        val lotItem = item as? LotAmountItem ?: return

        // Passes the inverse of the row's `isEditable` flag along with its position.
        selectItem(lotItem, !lotItem.isEditable, i)
      }
    })
    adapter.addEventHook(object: ClickEventHook<GenericItem>() {
      override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
        return if (viewHolder is LotAmountItem.LotAmountViewHolder) {
          viewHolder.selectedAmountView
        } else {
          null
        }
      }

      override fun onClick(v: View, i: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
        // The editing position is set before the input opens, so the entered number belongs to
        // this row.
        if (item is LotAmountItem) {
          setEditingPosition(i)
          showNumericInput(item)
        }
      }
    })
  }

  override val headerType: ListSelectionHeader.SelectionMode
    get() = defaultSortField

  override fun getGroupIconRes(groupName: String): Int {
    // Every group gets the same icon, whatever its name.
    return R.drawable.ic_storage_black_24dp
  }

  override fun validate(callback: () -> Unit) {
  }

  override val messageResId: Int?
    get() = titleResId

  override val groups: List<GroupItem>
    get() = sectionsLazy.value

  override fun onRestoreState(savedInstanceState: Bundle) {

  }

  override fun getPaddingTop() = lastSelectedIndex

  override fun onSaveInstanceState(outState: Bundle) {

    // Runs before `super`, so whatever the base class saves from the config holds the current
    // lots.
    config.data.lots = allItems.map { it.lot }

    super.onSaveInstanceState(outState)
  }

  companion object {
    fun newInstance(config: Config) = LotSelectionFragment().apply {
      arguments = Bundle().apply {
        putParcelable("FRAGMENT_CONFIG", config)
      }
    }
  }

  @Parcelize
  data class Data(var lots: List<LotSelectionItem>, val unit: String, val precision: Int) : Parcelable

  @Parcelize
  data class Config(val data: Data, override val toolbarConfig: NorvanoBaseActivity.ActionBarConfig? = null, override val softInputMode: Int? = null, val shouldOverrideToolbar: Boolean = false ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable {
        /**
         * The action bar is reported only when `shouldOverrideToolbar` is set, and it is false by
         * default.
         */
        override fun hasActionBar() = shouldOverrideToolbar
    }
}
