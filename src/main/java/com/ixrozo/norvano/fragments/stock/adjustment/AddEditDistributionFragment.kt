/*
 * Shows a grouped form of distribution fields and keeps them in `groupFields`, which every path
 * below edits before calling `reloadFields`. Fields come from the hosting activity through
 * `IAddEditDistributionListener`, or from saved state under "FIELDS_KEY" when recreated. Picking
 * an area through `onSelected` fills the storage-area, lot and volume fields, adding any that are
 * missing. `applyState` removes the lot and volume fields when the storage-area field is emptied.
 * `getAttributes` scopes live searches by building id or by the item id passed to `newInstance`.
 */
package com.ixrozo.norvano.fragments.stock.adjustment

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import app.form.ModeFormItem
import app.form.StringCallback
import app.model2.FieldModel
import app.model2.SimpleSearchResult
import app.stock2.Area
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment
import com.ixrozo.norvano.getLocalizedString

class AddEditDistributionFragment : BaseClassifyGroupFieldsFragment(), StringCallback {
  interface IAddEditDistributionListener {
    fun getFields(): List<FieldModel>
  }

  /**
   * Reads "ITEM_ID" from the arguments that `newInstance` sets, once on first access, and gives -1
   * when there are no arguments or no key.
   */
  private val itemIdLazy: Lazy<Int> = lazy {
    arguments?.getInt("ITEM_ID", -1) ?: -1
  }

  /**
   * Runs only on an empty list, so fields already restored in `onCreate` are kept. An activity
   * that does not implement the listener leaves the list empty.
   */
  private fun loadFieldsFromListener() {
    if (groupFields.isEmpty()) {
      val listener = activity as? IAddEditDistributionListener
      if (listener != null) {
        groupFields.addAll(listener.getFields())
      }

      // Blanks the group key of every field, as is done for fields added later, so they all share
      // one group.
      groupFields.forEach { it.groupKeyRawText = "" }
    }
  }

  /**
   * Rows that are not a `ModeFormItem` holding a `FieldModel` fall through to the base attributes.
   */
  override fun getAttributes(position: Int): Map<*, *>? {
    val item = (fastAdapter.getItem(position) as? ModeFormItem)?.model as? FieldModel ?: return super.getAttributes(position)

    if (item.dataType == LiveSearchFragment.LiveSearchType.StorageArea.value) {
      // A storage-area search is limited to the building chosen in the first "WineryBuilding"
      // field; with no such field or no chosen result, the base attributes are used.
      val keyValue = (groupFields.firstOrNull { it.dataType == "WineryBuilding" })?.searchResult?.id ?: return super.getAttributes(position)
      return mapOf("buildingId" to keyValue)
    }

    if (item.dataType == LiveSearchFragment.LiveSearchType.StockItemBatch.value) {
      // Batch searches are scoped to this fragment's item, which is -1 when no argument was given.
      return mapOf("stockItemId" to (itemId))
    }

    return super.getAttributes(position)
  }

  override fun applyState(field: FieldModel, isInitialState: Boolean) {
    super.applyState(field, isInitialState)

    // Only the storage-area field, matched by its localized name, drives the lot and volume
    // fields.
    if (field.fieldName == ResourceUtils.getString(R.string.distribution_storage_area)) {
      val lotNumber = groupFields.firstOrNull { it.fieldName == ResourceUtils.getString(R.string.distribution_new_lot) }
      val volume = groupFields.firstOrNull { it.fieldName == ResourceUtils.getString(R.string.distribution_new_volume) }

      // hide amend items (lot & volume)
      if (field.isEmpty) {
        groupFields.removeAll { it.fieldName ==  ResourceUtils.getString(R.string.distribution_new_lot) || it.fieldName == ResourceUtils.getString(R.string.distribution_new_volume)}
      } else {
        // show amend inputs
        if (lotNumber == null) {
          groupFields.add(FieldModel.createLiveSearch(getLocalizedString(R.string.distribution_new_lot), LiveSearchFragment.LiveSearchType.StorageArea.value, true).apply { groupKeyRawText = ""})
        } else {
          // An existing lot field is cleared so that a lot picked for the previous area does not
          // stay.
          lotNumber.clearValue()
        }

        // An existing volume field keeps its value; only a missing one is added.
        if (volume == null) {
          groupFields.add(FieldModel.createTextField(ResourceUtils.getString(R.string.distribution_new_volume)).apply { groupKeyRawText = ""})
        }
      }

      reloadFields()
    }
  }

  override fun setupRecyclerView(rootView: View?, savedInstanceState: Bundle?) {
    super.setupRecyclerView(rootView, savedInstanceState)

    // 76dp top and 60dp bottom, raw values when no resources are available
    val topPadding = App.instance.resources?.let {
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 76f, it.displayMetrics).toInt()
    } ?: 76
    val bottomPadding = App.instance.resources?.let {
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, it.displayMetrics).toInt()
    } ?: 60
    recyclerView.setPadding(0, topPadding, 0, bottomPadding)

    // Fields are loaded before the first reload so the list shows them at once.
    loadFieldsFromListener()
    reloadFields()
  }

  /**
   * Without a storage-area field nothing changes. The area's building goes into that field, the
   * area itself into the lot field, and `smeslio` into the volume field, with "" when it is null.
   */
  override fun onSelected(area: Area, smeslio: String?, displayedName: String) {
    val keyField = groupFields.firstOrNull { it.fieldName == ResourceUtils.getString(R.string.distribution_storage_area) } ?: return
    keyField.searchResult = SimpleSearchResult(area.building.id, area.building.name, keyField.dataType)

    var lotField = groupFields.firstOrNull { it.fieldName == ResourceUtils.getString(R.string.distribution_new_lot) }
    if (lotField == null) {
      lotField = FieldModel.createLiveSearch(getLocalizedString(R.string.distribution_new_lot), LiveSearchFragment.LiveSearchType.StorageArea.value, true).apply {
        groupKeyRawText = ""
      }
      groupFields.add(lotField)
    }

    lotField.searchResult = SimpleSearchResult(area.id, area.name, lotField.dataType)

    var volumeField = groupFields.firstOrNull { it.fieldName == ResourceUtils.getString(R.string.distribution_new_volume) }
    if (volumeField == null) {
      volumeField = FieldModel.createTextField(ResourceUtils.getString(R.string.distribution_new_volume)).apply { groupKeyRawText = "" }
      groupFields.add(volumeField)
    }

    volumeField.stringValue = smeslio ?: ""

    reloadFields()
  }

  val itemId: Int
    get() = itemIdLazy.value


  /**
   * active group fields
   */
  val visibleFields: List<FieldModel>
    get() = groupFields.filterNot { it.isEmpty }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState == null) return

    val savedFields = savedInstanceState.getParcelableArrayList<FieldModel>("FIELDS_KEY") ?: ArrayList()

    // An empty saved list leaves the current fields in place.
    if (savedFields.isNotEmpty()) {
      groupFields.clear()
      groupFields.addAll(savedFields)
    }
  }

  /**
   * Fields are saved only when `groupFields` is an `ArrayList`; otherwise nothing is stored under
   * "FIELDS_KEY".
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    (groupFields as? ArrayList<FieldModel>)?.let {
      outState.putParcelableArrayList("FIELDS_KEY", it)
    }
  }

  companion object {
    fun newInstance(itemId: Int) = AddEditDistributionFragment().apply {

      arguments = Bundle().apply {
        putInt("ITEM_ID", itemId)
      }
    }
  }

}
