/*
 * Backs a screen where a user chooses a storage location: it holds the screen's fields in a
 * StateFlow and sends one-shot commands such as opening pickers, alerts and navigation through a
 * SharedFlow. Every input from the UI comes in as an Intent through onIntent, which sends it to a
 * private handler. Handlers either change state, emit a SideEffect, or both. Each state change
 * goes through updateState, which runs in viewModelScope and passes the state through a step
 * object via the file-level reduce helper. A move is sent as a MireVel effect only after the
 * storage area field is checked as non-blank.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model2.Task
import app.barcode.location.LocationBarcodeParser
import app.barcode.location.LocationDetails
import barrel.MovedLocationModel
import com.ixrozo.norvano.ui.prinoZa.model.BuildingDetailsModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.result.ApiResult2
import selectlocation.SelectLocationState
import selectlocation.StorageKind

/**
 * The barcode parser is used only by onBarcodeScanned, to turn a raw device barcode into
 * LocationDetails.
 */
class SelectLocationViewModel(
    private val locationBarcodeHandler: LocationBarcodeParser
) : ViewModel() {
    /**
     * Starts from a default SelectLocationState, and every later write goes through updateState.
     */
    private val _state = MutableStateFlow(SelectLocationState())
    val state = _state.asStateFlow()

    /**
     * Built with no replay and no extra buffer, so an effect emitted while nothing collects events
     * is dropped, and emit suspends until the active collectors take it.
     */
    private val _event = MutableSharedFlow<SideEffect>()
    val events = _event.asSharedFlow()
    /**
     * The state change and the ShowNotes effect run in separate coroutines, so a collector may see
     * either one first.
     */
    private fun showNotes() {
        updateState {
            it.reduce(ShowNotesScreen)
        }
        viewModelScope.launch {
            _event.emit(SideEffect.ShowNotes)
        }
    }

    private fun showOrientationPicker() {
        viewModelScope.launch {
            _event.emit(SideEffect.ShowOrientationPicker)
        }
    }

    private fun resetBarcodeError() {
        updateState {
            it.reduce(EnableSecondFlag)
        }
    }

    private fun updateBay(bay: String) {
        updateState {
            it.reduce(SetQueryText(bay))
        }
    }

    /**
     * The index must be valid for the current buildings list, or the lookup throws before any
     * state is touched.
     */
    private fun selectBuilding(index: Int) {
        val building = _state.value.buildings[index]
        updateState {
            it.reduce(SetBuildingDetails(building, index))
        }
    }

    private fun updateLevel(level: String) {
        updateState {
            it.reduce(SetCodeText(level))
        }
    }
    private fun setLiveSearchEnabled(enabled: Boolean) {
        updateState {
            it.reduce(SetBooleanFlag(enabled))
        }
    }

    private fun updateNotes(notes: String, noteAttachments: ArrayList<Task>) {
        updateState {
            it.reduce(ShowSelectLocationResults(notes, noteAttachments))
        }
    }

    private fun updateOrientation(orientation: String, orientationIndex: Int) {
        updateState {
            it.reduce(SetLocationLabel(orientation, orientationIndex))
        }
    }

    private fun selectStorageArea(index: Int, storageArea: String) {
        // Which update runs depends on the field that started the live search; the
        // LiveSearchResultSelected effect below is emitted in both branches.
        when (_state.value.selectedSearchField) {
            StorageKind.StorageArea -> {
                updateState {
                    it.reduce(
                        ShowSelectLocationWithText(
                            storageArea,
                            index
                        )
                    )
                }
            }

            else -> {
                updateState {
                    it.reduce(ResetSelectLocation)
                }
            }
        }
        // The id from OnLiveSearchResultSelected arrives here as index and is passed on unchanged.
        viewModelScope.launch {
            _event.emit(SideEffect.LiveSearchResultSelected)
        }
    }

    private fun updateToStack(toStack: String) {
        updateState {
            it.reduce(SetDescriptionText(toStack))
        }
    }

    private fun updateStack(stack: String) {
        updateState {
            it.reduce(SetAddressText(stack))
        }
    }

    // A blank storage area blocks the move: alert and highlight the field.
    private fun checkMandatoryFields(): Boolean {
        // The passing branch changes no state, so a highlight set by an earlier failed check is
        // not cleared here.
        if (_state.value.storageAreaTextField.text.isBlank()) {
            viewModelScope.launch {
                _event.emit(SideEffect.ShowMandatoryFieldsAlert)
            }
            updateState {
                // The flag is read from _state.value when the update runs, so it shows whether the
                // field is still blank at that moment.
                it.copy(
                    storageAreaTextField = it.storageAreaTextField.copy(isHighlighted = _state.value.storageAreaTextField.text.isBlank())
                )
            }
            return false
        }
        return true
    }

    private fun clearBuilding() {
        updateState {
            it.reduce(ClearNameText)
        }
    }

    private fun clearLevel() {
        updateState { it.reduce(ClearSearchText) }
    }

    private fun closeLiveSearch() {
        updateState {
            it.reduce(ResetSelectLocationScreen)
        }
        viewModelScope.launch {
            _event.emit(SideEffect.CloseLiveSearch)
        }
    }

    /**
     * CloseNotes is emitted first, and ClearSelection is applied only after that emit returns,
     * because both run in the same coroutine.
     */
    private fun closeNotes() {
        viewModelScope.launch {
            _event.emit(SideEffect.CloseNotes)
            updateState {
                it.reduce(ClearSelection)
            }
        }
    }

    /**
     * Returns the launched Job, unlike the other handlers; onIntent does not use it.
     */
    private fun createLiveSearch() = viewModelScope.launch {
        _event.emit(SideEffect.LiveSearchCreated)
    }

    /**
     * The reverse of closeNotes: EnableSelectionFlag is requested before EditNotes is emitted,
     * within one coroutine.
     */
    private fun editNotes() {
        viewModelScope.launch {
            updateState { it.reduce(EnableSelectionFlag) }
            _event.emit(SideEffect.EditNotes)
        }
    }

    private fun initScreen(
        selectedBuildingId: Int?,
        buildings: List<BuildingDetailsModel>,
        batchCode: String,
        numberOfBarrels: Int,
        isToStackFieldAvailable: Boolean
    ) {
        // These defaults stay in place when selectedBuildingId is null or matches no building: an
        // empty label and a null index.
        var storageAreaName = ""
        var selectedBuildingIndex: Int? = null
        // Every building is checked, so if ids repeat, the last match wins; for example, ids [4,
        // 7, 9] with 7 selected give the second building's name and index 1.
        buildings.forEachIndexed { index, building ->
            if (selectedBuildingId != null && building.id == selectedBuildingId) {
                storageAreaName = building.name
                selectedBuildingIndex = index
            }
        }
        updateState {
            it.reduce(
                ApplyFetchedLocation(
                    label = storageAreaName,
                    labelIndex = selectedBuildingIndex,
                    batchCode = batchCode,
                    numberOfBarrels = numberOfBarrels,
                    selectedStorageAreaId = selectedBuildingId,
                    storageAreas = buildings,
                    isToStackFieldAvailable = isToStackFieldAvailable
                )
            )
        }
    }

    /**
     * Nothing is emitted when the storage area is blank; checkMandatoryFields has then already
     * raised the alert.
     */
    private fun saveLocation() {
        if (checkMandatoryFields()) {
            viewModelScope.launch {
                // All fields of the location, the notes and the attachments come from the single
                // snapshot s, so they match each other.
                _state.value.let { s ->
                    val location = MovedLocationModel(
                        building = s.buildingTextField.text,
                        storageArea = s.storageAreaTextField.text,
                        storageAreaId = s.selectedStorageAreaId,
                        bay = s.bayTextField.text,
                        stack = s.stackTextField.text,
                        toStack = s.toStackTextField.text,
                        level = s.levelTextField.text,
                        orientation = s.orientationTextField.text,
                        orientationIndex = s.selectedOrientationIndex
                    )
                    _event.emit(
                        SideEffect.MireVel(
                            location = location,
                            notes = s.notes,
                            notesAttachments = s.notesAttachments,
                        )
                    )
                }
            }
            // Clearing is requested outside the emitting coroutine, so it does not wait for
            // collectors to receive MireVel.
            updateState {
                it.reduce(ClearAllFields)
            }
        }
    }

    private fun navigateBack() {
        viewModelScope.launch {
            _event.emit(SideEffect.NavigateBack)
        }
    }

    private fun onScanPressed() {
        viewModelScope.launch {
            _event.emit(SideEffect.OnScanPressed)
        }
    }

    fun onIntent(intent: Intent) {
        // Intent is sealed, so this when must stay exhaustive: adding a subclass requires a
        // branch here.
        when (intent) {
            Intent.OnBackPressed -> navigateBack()
            is Intent.OnBayTextFieldChange -> updateBay(intent.bay)
            is Intent.OnBuildingSelected -> selectBuilding(intent.index)
            Intent.OnBuildingTextFieldCleared -> clearBuilding()
            Intent.OnBuildingTextFieldPressed -> showBuildingPicker()
            Intent.OnLiveSearchBackPressed -> closeLiveSearch()
            // OnNotesClosed uses the same handler, so closing the live search or the notes both
            // end in resetNotes.
            Intent.OnLiveSearchClosed -> resetNotes()
            Intent.OnLiveSearchCreatePressed -> createLiveSearch()
            is Intent.OnLiveSearchPopulated -> setLiveSearchEnabled(intent.enabled)
            is Intent.OnLiveSearchResultSelected -> selectStorageArea(intent.id, intent.name)
            is Intent.OnLevelTextFieldChange -> updateLevel(intent.level)
            Intent.OnMovePressed -> {
                saveLocation()
            }

            is Intent.OnNotesChange -> updateNotes(intent.note, intent.noteAttachments)
            // Adding a note attachment only applies EnableSecondFlag through resetBarcodeError;
            // the attachment itself comes with OnNotesChange.
            Intent.OnNotesAttachmentAdded -> resetBarcodeError()
            Intent.OnNotesBackPressed -> closeNotes()
            Intent.OnNotesSavePressed -> {
                saveNotes()
            }

            Intent.OnNotesClosed -> resetNotes()
            Intent.OnNotesEditPressed -> editNotes()
            Intent.OnNotesPressed -> showNotes()
            is Intent.OnOrientationSelected -> updateOrientation(
                intent.orientation,
                intent.orientationIndex
            )

            Intent.OnOrientationTextFieldCleared -> clearLevel()
            Intent.OnOrientationTextFieldPressed -> showOrientationPicker()
            is Intent.OnScreenInit -> initScreen(
                selectedBuildingId = intent.selectedBuildingId,
                buildings = intent.buildings,
                batchCode = intent.batchCode,
                numberOfBarrels = intent.numberOfBarrels,
                isToStackFieldAvailable = intent.isToStackFieldAvailable
            )

            Intent.OnStorageAreaTextFieldPressed -> {
                showLiveSearch()
            }

            is Intent.OnToStackTextFieldChange -> updateToStack(intent.toStack)
            is Intent.OnStackTextFieldChange -> updateStack(intent.stack)
            is Intent.OnLocationScanned -> onLocationScanned(intent.locationDetails)
            // This only emits the OnScanPressed effect; a scanned result comes back later as
            // OnLocationScanned or OnLocationScannedWithDevice.
            Intent.OnScanPressedIntent -> onScanPressed()
            is Intent.SetHardwareScannerAvailability -> setHardwareScannerAvailability(intent.isAvailable)
            is Intent.OnLocationScannedWithDevice -> onBarcodeScanned(intent.barcode)
        }
    }

    // Applies the update to the current state and emits the result.
    private fun updateState(update: (SelectLocationState) -> SelectLocationState) {
        // The update reads _state.value when the coroutine runs, not when updateState is called,
        // so it always starts from the latest emitted state.
        viewModelScope.launch {
            _state.emit(update(_state.value))
        }
    }

    private fun saveNotes() {
        viewModelScope.launch {
            _event.emit(SideEffect.SaveNotes)
        }
    }

    private fun onBarcodeScanned(barcode: String) {
        // Parsing happens at once on the calling thread; only the failure effect is launched.
        val locationDetailsResult = locationBarcodeHandler.parseBarcode(barcode)
        when (locationDetailsResult) {
            is ApiResult2.Failure -> {
                viewModelScope.launch {
                    _event.emit(SideEffect.ShowInvalidLocationBarcodeSnackbar)
                }
            }

            is ApiResult2.Success -> {
                // A successful parse joins the same path as a location delivered directly through
                // OnLocationScanned.
                onLocationScanned(locationDetailsResult.value)
            }

            else -> Unit
        }
    }

    private fun setHardwareScannerAvailability(isAvailable: Boolean) {
        updateState { it.reduce(SetLastFlag(isAvailable)) }
    }

    private fun onLocationScanned(locationDetails: LocationDetails) {
        updateState { it.reduce(ApplyBuildingInfo(locationDetails)) }
    }

    private fun resetNotes() {
        updateState {
            it.reduce(ShowSelectLocationScreen)
        }
    }

    private fun showBuildingPicker() {
        viewModelScope.launch {
            _event.emit(SideEffect.ShowBuildingPicker)
        }
    }

    private fun showLiveSearch() {
        updateState {
            it.reduce(ShowLiveSearchStorage)
        }
        viewModelScope.launch {
            _event.emit(SideEffect.ShowLiveSearch)
        }
    }

    /**
     * Every user or system input the view model accepts; each subclass maps to exactly one handler
     * in onIntent.
     */
    sealed class Intent {
        data object OnBackPressed : Intent()

        data class OnBayTextFieldChange(val bay: String) : Intent()

        data class OnBuildingSelected(val index: Int) : Intent()

        data object OnBuildingTextFieldCleared : Intent()
        data object OnBuildingTextFieldPressed : Intent()
        data object OnLiveSearchBackPressed : Intent()
        data object OnLiveSearchClosed : Intent()

        data object OnLiveSearchCreatePressed : Intent()

        data class OnLiveSearchPopulated(val enabled: Boolean) : Intent()

        data class OnLiveSearchResultSelected(val id: Int, val name: String) :
            Intent()

        data class OnLevelTextFieldChange(val level: String) : Intent()

        data object OnMovePressed : Intent()

        data class OnNotesChange(
            val note: String,
            val noteAttachments: ArrayList<Task>
        ) : Intent()

        data object OnNotesAttachmentAdded : Intent()

        data object OnNotesBackPressed : Intent()
        data object OnNotesSavePressed : Intent()
        data object OnNotesClosed : Intent()
        data object OnNotesEditPressed : Intent()
        data object OnNotesPressed : Intent()

        data class OnOrientationSelected(
            val orientation: String,
            val orientationIndex: Int
        ) : Intent()

        data object OnOrientationTextFieldCleared : Intent()

        data object OnOrientationTextFieldPressed : Intent()

        /**
         * Replaces the generated toString, so this object prints as "OnScanPressed", the same name
         * as the side effect it triggers.
         */
        data object OnScanPressedIntent : Intent() {
            override fun toString(): String {
                return "OnScanPressed"
            }
        }

        /**
         * Carries the data for initScreen; the building whose id equals selectedBuildingId
         * supplies the first storage area label.
         */
        data class OnScreenInit(
            val selectedBuildingId: Int?,
            val buildings: List<BuildingDetailsModel>,
            val batchCode: String,
            val numberOfBarrels: Int,
            val isToStackFieldAvailable: Boolean
        ) : Intent()

        data object OnStorageAreaTextFieldPressed : Intent()

        data class OnToStackTextFieldChange(val toStack: String) : Intent()

        data class OnStackTextFieldChange(val stack: String) : Intent()

        data class OnLocationScanned(
            val locationDetails: LocationDetails
        ) : Intent()

        data class SetHardwareScannerAvailability(val isAvailable: Boolean) : Intent()

        data class OnLocationScannedWithDevice(val barcode: String) : Intent()
    }

    /**
     * One-shot commands for the UI, sent through events; because that flow has no replay, a
     * collector subscribing late misses earlier effects.
     */
    sealed class SideEffect {
        data object CloseLiveSearch : SideEffect()

        data object CloseNotes : SideEffect()

        data object EditNotes : SideEffect()

        data object LiveSearchCreated : SideEffect()

        data object LiveSearchResultSelected : SideEffect()

        /**
         * Sent only by saveLocation after the mandatory check passes, with the location built from
         * one state snapshot.
         */
        data class MireVel(
            val location: MovedLocationModel,
            val notes: String?,
            val notesAttachments: ArrayList<Task>
        ) : SideEffect()

        data object NavigateBack : SideEffect()

        data object OnScanPressed : SideEffect()

        data object SaveNotes : SideEffect()

        data object ShowBuildingPicker : SideEffect()

        data object ShowInvalidLocationBarcodeSnackbar : SideEffect()

        data object ShowLiveSearch : SideEffect()

        data object ShowMandatoryFieldsAlert : SideEffect()

        data object ShowNotes : SideEffect()

        data object ShowOrientationPicker : SideEffect()
    }

    private companion object
}

/**
 * Applies the given step to the receiver and returns its result, so it.reduce(X) is the same as
 * X(it); the step objects passed to it are used as state-to-state functions.
 */
private fun SelectLocationState.reduce(reducer: (SelectLocationState) -> SelectLocationState) = reducer(this)
