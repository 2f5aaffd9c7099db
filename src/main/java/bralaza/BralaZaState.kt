package bralaza

import app.model2.Task
import barrel.Barrel
import barrel.BarrelHeaders
import barrel.ScannerOption
import com.ixrozo.norvano.ui.prinoZa.model.BuildingDetailsModel

/**
 * Every property has a default, so BralaZaState() is the idle starting screen: not loading,
 * no errors, no barrels, all counts zero, submit disabled and scanning set to ScanToSelect.
 * Because it is a data class, updates go through copy(), and two states with equal fields compare
 * equal.
 */
data class BralaZaState(
    val topBarType: ScreenEvent = ScreenEvent.BralaZa,
    val isLoading: Boolean = false,
    val showNetworkError: Boolean = false,
    val showGenericError: Boolean = false,
    val canSubmit: Boolean = false,
    val hasChanges: Boolean = false,
    val notes: String? = null,
    val notesAttachments: ArrayList<Task> = arrayListOf(),
    val batchCode: String = "",
    val numberOfBarrels: Int = 0,
    val numberOfUnmovedBarrels: Int = 0,
    val numberOfMovedBarrels: Int = 0,
    val numberOfSelectedBarrels: Int = 0,
    val numberOfSelectedMovedBarrels: Int = 0,
    val barrels: List<Barrel> = arrayListOf(),
    val unmovedBarrelHeaders: List<BarrelHeaders> = arrayListOf(),
    val movedBarrelHeaders: List<BarrelHeaders> = arrayListOf(),
    val showPrinoZaButton: Boolean = false,
    val showUndoPrinoZaButton: Boolean = false,
    val availableBuildings: List<BuildingDetailsModel> = listOf(),
    val selectedBuildingId: Int? = null,
    val isToStackFieldAvailable: Boolean = false,
    val isHardwareScannerAvailable: Boolean = false,
    val isSubmitError: Boolean = false,
    val allowPartialBarrelsMove: Boolean = false,
    val currentScannedBarcode: String? = null,
    val totalNumberOfSelectedBarrels: Int = 0,
    val totalNumberOfUnselectedBarrels: Int = 0,
    val isScanOptionsMenuExpanded: Boolean = false,
    val selectedScannerOption: ScannerOption = ScannerOption.ScanToSelect,
    val isSelectionDisabled: Boolean = false,
    val scanToMoveScanningBarrel: Boolean = true,
)
