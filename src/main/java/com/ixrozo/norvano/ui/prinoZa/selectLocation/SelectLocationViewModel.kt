package com.ixrozo.norvano.ui.prinoZa.selectLocation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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

class SelectLocationViewModel(
    private val locationBarcodeHandler: LocationBarcodeParser
) : ViewModel() {
    private val _state = MutableStateFlow(SelectLocationState())
    val state = _state.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until every current collector has taken the event.
     * An event emitted while nothing is collecting is dropped, not kept for later.
     */
    private val _event = MutableSharedFlow<SideEffect>()
    val events = _event.asSharedFlow()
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

    private fun selectBuilding(index: Int) {
        // The building is read before the update is queued, so the index must be valid for the
        // buildings shown now. An index out of range throws here.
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

    private fun updateNotes(notes: String, noteAttachments: ArrayList<String>) {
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
        // A selection is applied only while the storage area is the active search field. Any other
        // field resets the screen instead. The LiveSearchResultSelected event is emitted in both
        // cases.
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
        viewModelScope.launch {
            _event.emit(SideEffect.LiveSearchResultSelected)
        }
    }

    private fun updateToStack(toStack: String) {
        updateState {
            it.reduce(SetAddressText(toStack))
        }
    }

    private fun updateStack(stack: String) {
        updateState {
            it.reduce(SetDescriptionText(stack))
        }
    }

    // A blank storage area blocks the move: alert and highlight the field.
    private fun checkMandatoryFields(): Boolean {
        if (_state.value.storageAreaTextField.text.isBlank()) {
            viewModelScope.launch {
                _event.emit(SideEffect.ShowMandatoryFieldsAlert)
            }
            updateState {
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

    private fun closeNotes() {
        viewModelScope.launch {
            // The emit suspends until collectors take CloseNotes, so ClearSelection is queued only
            // after the event is delivered.
            _event.emit(SideEffect.CloseNotes)
            updateState {
                it.reduce(ClearSelection)
            }
        }
    }

    private fun createLiveSearch() = viewModelScope.launch {
        _event.emit(SideEffect.LiveSearchCreated)
    }

    private fun editNotes() {
        viewModelScope.launch {
            // The state change is queued before the EditNotes event, so it is queued even if the
            // event later waits on a collector.
            updateState { it.reduce(EnableSelectionFlag) }
            _event.emit(SideEffect.EditNotes)
        }
    }

    /**
     * Called once with the fetched data. It replaces the storage area list and the batch details
     * together in one reduce.
     */
    private fun initScreen(
        selectedBuildingId: Int?,
        buildings: List<BuildingDetailsModel>,
        batchCode: String,
        numberOfBarrels: Int,
        isToStackFieldAvailable: Boolean
    ) {
        var storageAreaName = ""
        var selectedBuildingIndex: Int? = null
        // The loop runs over every building, so if several share the selected id the last match
        // wins. For ids [3, 5, 3] and a selected id of 3, the index is 2. With a null id or no
        // match, the label stays empty and the index stays null.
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

    private fun saveLocation() {
        // Nothing is emitted or cleared when the mandatory check fails, so the entered fields stay
        // for correction.
        if (checkMandatoryFields()) {
            // The location is built from the state read inside this coroutine, while
            // ClearAllFields is queued after it. The read must happen before the clear is applied.
            // Moving the clear ahead of the launch would send a move made of empty fields.
            viewModelScope.launch {
                _state.value.let { s ->
                    val location = MovedLocationModel(
                        buildingName = s.buildingTextField.text,
                        storageAreaName = s.storageAreaTextField.text,
                        storageAreaID = s.selectedStorageAreaId,
                        bay = s.bayTextField.text,
                        stack = s.stackTextField.text,
                        toStack = s.toStackTextField.text,
                        level = s.levelTextField.text,
                        orientationName = s.orientationTextField.text,
                        index = s.selectedOrientationIndex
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

    fun onIntent(intent: Intent2) {
        // Intent2 is sealed, so this when must stay exhaustive: adding a subclass requires a
        // branch here.
        when (intent) {
            Intent2.OnBackPressed -> navigateBack()
            is Intent2.OnBayTextFieldChange -> updateBay(intent.bay)
            is Intent2.OnBuildingSelected -> selectBuilding(intent.index)
            Intent2.OnBuildingTextFieldCleared -> clearBuilding()
            Intent2.OnBuildingTextFieldPressed -> showBuildingPicker()
            Intent2.OnLiveSearchBackPressed -> closeLiveSearch()
            // OnLiveSearchClosed and OnNotesClosed both lead to resetNotes.
            Intent2.OnLiveSearchClosed -> resetNotes()
            Intent2.OnLiveSearchCreatePressed -> createLiveSearch()
            is Intent2.OnLiveSearchPopulated -> setLiveSearchEnabled(intent.enabled)
            is Intent2.OnLiveSearchResultSelected -> selectStorageArea(intent.id, intent.name)
            is Intent2.OnLevelTextFieldChange -> updateLevel(intent.level)
            Intent2.OnMovePressed -> {
                saveLocation()
            }

            is Intent2.OnNotesChange -> updateNotes(intent.note, intent.noteAttachments)
            // An added attachment only resets the error flag through EnableSecondFlag. Attachment
            // lists themselves arrive through OnNotesChange.
            Intent2.OnNotesAttachmentAdded -> resetBarcodeError()
            Intent2.OnNotesBackPressed -> closeNotes()
            Intent2.OnNotesSavePressed -> {
                saveNotes()
            }

            Intent2.OnNotesClosed -> resetNotes()
            Intent2.OnNotesEditPressed -> editNotes()
            Intent2.OnNotesPressed -> showNotes()
            is Intent2.OnOrientationSelected -> updateOrientation(
                intent.orientation,
                intent.orientationIndex
            )

            Intent2.OnOrientationTextFieldCleared -> clearLevel()
            Intent2.OnOrientationTextFieldPressed -> showOrientationPicker()
            is Intent2.OnScreenInit -> initScreen(
                selectedBuildingId = intent.selectedBuildingId,
                buildings = intent.buildings,
                batchCode = intent.batchCode,
                numberOfBarrels = intent.numberOfBarrels,
                isToStackFieldAvailable = intent.isToStackFieldAvailable
            )

            Intent2.OnStorageAreaTextFieldPressed -> {
                showLiveSearch()
            }

            is Intent2.OnToStackTextFieldChange -> updateToStack(intent.toStack)
            is Intent2.OnStackTextFieldChange -> updateStack(intent.stack)
            is Intent2.OnLocationScanned -> onLocationScanned(intent.locationDetails)
            Intent2.OnScanPressedIntent -> onScanPressed()
            is Intent2.SetHardwareScannerAvailability -> setHardwareScannerAvailability(intent.isAvailable)
            is Intent2.OnLocationScannedWithDevice -> onBarcodeScanned(intent.barcode)
        }
    }

    // Applies the update to the current state and emits the result.
    private fun updateState(update: (SelectLocationState) -> SelectLocationState) {
        // The update reads _state.value inside the launched coroutine, so it sees the state
        // current when it runs, not when it was queued. Each call reads and writes separately, so
        // this is not an atomic read-modify-write. A StateFlow skips values equal to the current
        // one, so an update that changes nothing does not reach collectors.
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
        val locationDetailsResult = locationBarcodeHandler.parseBarcode(barcode)
        // A failed parse only shows the snackbar and leaves the state unchanged. A successful one
        // goes through the same path as OnLocationScanned.
        when (locationDetailsResult) {
            is ApiResult2.Failure -> {
                viewModelScope.launch {
                    _event.emit(SideEffect.ShowInvalidLocationBarcodeSnackbar)
                }
            }

            is ApiResult2.Success -> {
                onLocationScanned(locationDetailsResult.value)
            }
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

    sealed class Intent2 {
        data object OnBackPressed : Intent2()

        data class OnBayTextFieldChange(val bay: String) : Intent2()

        data class OnBuildingSelected(val index: Int) : Intent2()

        data object OnBuildingTextFieldCleared : Intent2()
        data object OnBuildingTextFieldPressed : Intent2()
        data object OnLiveSearchBackPressed : Intent2()
        data object OnLiveSearchClosed : Intent2()

        data object OnLiveSearchCreatePressed : Intent2()

        data class OnLiveSearchPopulated(val enabled: Boolean) : Intent2()

        data class OnLiveSearchResultSelected(val id: Int, val name: String) :
            Intent2()

        data class OnLevelTextFieldChange(val level: String) : Intent2()

        data object OnMovePressed : Intent2()

        data class OnNotesChange(
            val note: String,
            val noteAttachments: ArrayList<String>
        ) : Intent2()

        data object OnNotesAttachmentAdded : Intent2()

        data object OnNotesBackPressed : Intent2()
        data object OnNotesSavePressed : Intent2()
        data object OnNotesClosed : Intent2()
        data object OnNotesEditPressed : Intent2()
        data object OnNotesPressed : Intent2()

        data class OnOrientationSelected(
            val orientation: String,
            val orientationIndex: Int
        ) : Intent2()

        data object OnOrientationTextFieldCleared : Intent2()

        data object OnOrientationTextFieldPressed : Intent2()

        data object OnScanPressedIntent : Intent2() {
            /**
             * Without this override, a data object's toString returns its own name, here
             * "OnScanPressedIntent". Logs and string comparisons see "OnScanPressed", the same
             * name as the side effect.
             */
            override fun toString(): String {
                return "OnScanPressed"
            }
        }

        data class OnScreenInit(
            val selectedBuildingId: Int?,
            val buildings: List<BuildingDetailsModel>,
            val batchCode: String,
            val numberOfBarrels: Int,
            val isToStackFieldAvailable: Boolean
        ) : Intent2()

        data object OnStorageAreaTextFieldPressed : Intent2()

        data class OnToStackTextFieldChange(val toStack: String) : Intent2()

        data class OnStackTextFieldChange(val stack: String) : Intent2()

        data class OnLocationScanned(
            val locationDetails: LocationDetails
        ) : Intent2()

        data class SetHardwareScannerAvailability(val isAvailable: Boolean) : Intent2()

        data class OnLocationScannedWithDevice(val barcode: String) : Intent2()
    }

    sealed class SideEffect {
        data object CloseLiveSearch : SideEffect()

        data object CloseNotes : SideEffect()

        data object EditNotes : SideEffect()

        data object LiveSearchCreated : SideEffect()

        data object LiveSearchResultSelected : SideEffect()

        /**
         * Notes may be null while attachments may not. Both are taken from the state as it was
         * when the move was built.
         */
        data class MireVel(
            val location: MovedLocationModel,
            val notes: String?,
            val notesAttachments: ArrayList<String>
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
