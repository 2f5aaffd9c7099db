package com.ixrozo.norvano.activity

import android.content.Context
import app.mirevel.model.LocationModel
import app.mirevel.model.MireVelOperation
import app.model2.FieldModel
import app.operation.VesselUnitModel
import app.pager.VesselLocationPagerAdapter.PagePosition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.ImageSegmentedControl
import com.ixrozo.norvano.fragments.common.IVesselSelectionOperationListener
import com.ixrozo.norvano.fragments.mireVel.LocationCellFragment

val MireVelOperation.vesselList: List<VesselUnitModel> get() = getVesselList()

val MireVelOperation.barrelCount: Int get() = getBarrelCount()

/** The building the barrels are moved into. */
val MireVelOperation.buildingValue: FieldModel get() = getBuildingField()

var MireVelOperation.selectedLocations: MutableList<LocationModel>
    get() = getSelectedLocations().toMutableList()
    set(value) = setSelectedLocations(value)

val PagePosition.mode: Int get() = getMode()

val IVesselSelectionOperationListener.vesselUnits: List<VesselUnitModel> get() = getVesselUnits()

val IVesselSelectionOperationListener.selectedVessels: List<VesselUnitModel> get() = getSelectableVessels()

/** The locations filled in on the page. */
val LocationCellFragment.locations: List<LocationModel> get() = groupItems

val LocationCellFragment.selectedItems: List<LocationModel> get() = groupItems

/** Shows [items] as the page's locations. */
fun LocationCellFragment.submitItems(items: List<LocationModel>) = resetItemsAndRefresh(items)

val LocationModel.areaField: FieldModel get() = area

/** The steps whose error badge is shown, by index. */
val ImageSegmentedControl.selectionMap: Map<Int, Boolean> get() = getBadgeStates()

fun ImageSegmentedControl.setSegmentSelected(index: Int, selected: Boolean) = setSegmentWarning(index, selected)

/** A confirm/cancel sheet; returned unshown. */
fun DialogHelper.DialogBuilder.showConfirm(
    context: Context,
    title: String,
    confirm: String,
    cancel: String,
    prompt: CharSequence,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
): BottomSheetDialog = confirmDenySheet(context, title, confirm, cancel, prompt, confirmAction = onConfirm, denyAction = onCancel)

/** The fragment manager the move-barrels pages are created in. */
val MireVelActivity.fragmentManagerLazy get() = supportFragmentManager
