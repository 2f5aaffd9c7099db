/*
 * Holds the select-location screen's UI state as an immutable data class whose defaults describe
 * an empty form: no batch, zero barrels, and no building, storage area or orientation chosen.
 * Because every property is a val, a change means a new instance, for example made with copy().
 */
package selectlocation

import app.model2.Task
import com.ixrozo.norvano.ui.prinoZa.model.BuildingDetailsModel

/**
 * selectedBuildingId is an Int? here, while SelectLocationFragmentArgs carries it as a String?.
 * notesAttachments is a mutable ArrayList, so its contents can change without a new state
 * instance.
 */
data class SelectLocationState(
    val topBarType: Screen = Screen.SelectLocation,
    val isLiveSearchCreateEnabled: Boolean = false,
    val notes: String = "",
    val notesAttachments: ArrayList<Task> = ArrayList(),
    val hasNotes: Boolean = false,
    val isEditingNotes: Boolean = false,

    val batchCode: String = "",
    val numberOfBarrels: Int = 0,

    val buildingTextField: TextFieldState = TextFieldState(),
    val selectedBuildingId: Int? = null,
    val selectedBuildingIndex: Int? = null,
    val buildings: List<BuildingDetailsModel> = emptyList(),

    val storageAreaTextField: TextFieldState = TextFieldState(),
    val selectedStorageAreaId: Int? = null,
    val selectedSearchField: StorageKind = StorageKind.None,

    val bayTextField: TextFieldState = TextFieldState(),
    val stackTextField: TextFieldState = TextFieldState(),
    val toStackTextField: TextFieldState = TextFieldState(),
    val levelTextField: TextFieldState = TextFieldState(),
    val orientationTextField: TextFieldState = TextFieldState(),
    val selectedOrientationIndex: Int? = null,

    val isToStackFieldAvailable: Boolean = false,
    val isHardwareScannerAvailable: Boolean = false
)
