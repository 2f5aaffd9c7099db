/*
 * Drives a screen that shows one product's barrels under two sets of group headers, unmoved and
 * moved, and lets the user check barrels by tapping, by group header or by scanner, move the
 * checked ones to a location, or return moved ones to unmoved. UI input arrives as BralaZaIntent
 * through onIntent. Each handler copies the lists from BralaZaState, edits them, updates
 * selectedPairs or deselectedPairs to match the new isChecked flags, and publishes the result
 * through reduceState with a reducer; one-shot navigation and snackbar effects go out on
 * effectChannel. Loading starts at construction from a product id in SavedStateHandle, and
 * submitting sends the grouped moves with notes and attachment ids to PrinoZaRepository. The
 * top-level reducers and the suspend scan handler below the class read mutableState and emit on
 * effectChannel, which is why both are internal.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.barcode.location.LocationBarcodeParser
import app.barcode.location.LocationDetails
import app.barrel.BarrelCodeName
import app.barrel.BarrelFinder
import app.model2.Task
import app.result.ApiResult
import app.result.ApiResult2
import domain.PrinoZaRepository
import barrel.Barrel
import barrel.BarrelHeaders
import barrel.MovedLocationModel
import barrel.ScannerOption
import barrel.ScannerBralaZa
import barrel.SelectAndMoveMovedBarrel
import barrel.groupMoves
import barrel.toLocation
import barrel.toSummary
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import bralaza.BralaZaState
import bralaza.ScreenEvent

class BralaZaViewModel(
    private val prinoZaRepository: PrinoZaRepository,
    private val barrelBarcodeHandler: BarrelFinder,
    private val locationBarcodeHandler: LocationBarcodeParser,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private companion object

    /**
     * Read once at construction and reused by the retry intent; when the key is absent it is null
     * and loadPrinoZa makes no repository call.
     */
    private val productId = savedStateHandle.get<String>("prinoZaProductId")

    /**
     * (barrelId, groupId) pairs for checked unmoved barrels. Its size drives
     * numberOfSelectedBarrels, showPrinoZaButton and hasChanges.
     */
    var selectedPairs: MutableSet<Pair<Int, Int?>> = mutableSetOf()
        private set

    /**
     * (barrelId, groupId) pairs for checked moved barrels, which are the ones an undo returns to
     * unmoved. Its size drives numberOfSelectedMovedBarrels and showUndoPrinoZaButton.
     */
    var deselectedPairs: MutableSet<Pair<Int, Int?>> = mutableSetOf()
        private set

    /**
     * Internal so the reducer classes and the top-level onBarrelScanned can read the current
     * counters and scanner option directly.
     */
    internal val mutableState = MutableStateFlow(BralaZaState())
    val state = mutableState.asStateFlow()
    /**
     * Created with no replay, so an event emitted while nothing collects is lost rather than
     * delivered later.
     */
    internal val effectChannel = MutableSharedFlow<BralaZaEvent>()
    val events: SharedFlow<BralaZaEvent> = effectChannel.asSharedFlow()

    /**
     * The load starts as soon as the ViewModel exists, so the first state the UI collects may
     * still be the default BralaZaState.
     */
    init {
        loadPrinoZa(productId)
    }

    /**
     * Every user action the screen can report; onIntent maps each one to exactly one private
     * handler.
     */
    sealed class BralaZaIntent {
        data object OnBralaZaBackPressed : BralaZaIntent()
        data object OnSubmitBackPressed : BralaZaIntent()
        data object OnSubmitClosed : BralaZaIntent()
        data object OnSubmitPressed : BralaZaIntent()
        data class OnHeaderCheckBoxPressed(val groupId: Int?, val isChecked: Boolean) :
            BralaZaIntent()

        data class OnHeaderExpandPressed(val groupId: Int?, val isExpanded: Boolean) :
            BralaZaIntent()

        data object OnPrinoZaPressed : BralaZaIntent()
        data object OnUndoPrinoZaPressed : BralaZaIntent()
        data class OnMovedHeaderCheckBoxPressed(val groupId: Int?, val isChecked: Boolean) :
            BralaZaIntent()

        data class OnMovedHeaderExpandPressed(val groupId: Int?, val isExpanded: Boolean) :
            BralaZaIntent()

        data class OnUnmovedBarrelPressed(
            val barrelId: Int,
            val groupId: Int?,
            val isChecked: Boolean
        ) : BralaZaIntent()

        data class OnMovedBarrelPressed(
            val barrelId: Int,
            val groupId: Int?,
            val isChecked: Boolean
        ) : BralaZaIntent()

        data class OnBarrelsMoved(
            val location: MovedLocationModel,
            val notes: String?,
            val notesAttachments: java.util.ArrayList<Task>
        ) : BralaZaIntent()

        data object OnErrorRetryPressed : BralaZaIntent()
        data object OnScanPressed : BralaZaIntent()
        data class OnBarrelScannedWithDevice(val barcode: String) : BralaZaIntent()
        data class OnLocationScannedWithDevice(val barcode: String) : BralaZaIntent()
        data class OnSubmitBarrelLocation(val confirmedUserActions: List<Any>?) : BralaZaIntent()
        data class SetHardwareScannerAvailability(val isAvailable: Boolean) : BralaZaIntent()
        data object OnScanToMoveSnackbarDismissed : BralaZaIntent()
        data object OnUndoScannedBarrel : BralaZaIntent()
        data class OnMultiBarrelScanned(val scannerSelectBarrels: List<ScannerBralaZa>) :
            BralaZaIntent()

        data class OnSelectAndMireVel(val barrels: List<SelectAndMoveMovedBarrel>) :
            BralaZaIntent()

        data object OnScanToMoveUndoSelectedBarrel : BralaZaIntent()
        data object OnClearSelectedBarrels : BralaZaIntent()
        data class OnScannerOptionsMenuPressed(val isExpanded: Boolean) : BralaZaIntent()
        data class OnScannerOptionPressed(val scannerOption: ScannerOption) : BralaZaIntent()
    }

    /**
     * One-shot effects such as navigation, warnings and snackbars, which are kept out of
     * BralaZaState so they fire once rather than on every recomposition.
     */
    sealed class BralaZaEvent {
        data object CloseSubmit : BralaZaEvent()
        data object NavigateBack : BralaZaEvent()
        data object NavigateToSubmit : BralaZaEvent()
        data object NavigateToSelectLocation : BralaZaEvent()
        data object ShowDeselectAllBarrelsWarning : BralaZaEvent()
        data object ShowNavigateBackWarning : BralaZaEvent()
        data object ShowFixedBarrelCoordinatesError : BralaZaEvent()
        data object OnScanButtonPressed : BralaZaEvent()
        data object ShowScanToMoveScanBarrelSnackbar : BralaZaEvent()
        data object ShowScanToPrinoZaSelectedSnackbar : BralaZaEvent()
        data object DismissCurrentSnackbar : BralaZaEvent()
        data class ShowScannedBarrelNotFoundSnackBar(val barcode: String) : BralaZaEvent()
        data class ShowScannedBarrelFoundSnackBar(val barcode: String) : BralaZaEvent()
        data class ShowScannedBarrelAlreadySelectedSnackBar(val barcode: String) : BralaZaEvent()
        data object ShowScanToPrinoZaMovedSnackbar : BralaZaEvent()
        data object ShowScanToMoveInvalidLocationSnackbar : BralaZaEvent()
        data object ShowScanToMoveInvalidBarrelSnackbar : BralaZaEvent()
        data object SubmitBarrelLocationSuccess : BralaZaEvent()
        data class SubmitBarrelLocationError(val error: ApiResult) : BralaZaEvent()
    }

    /**
     * The Boolean passed after the group or barrel id picks the side: true means the unmoved list
     * and selectedPairs, false means the moved list and deselectedPairs.
     */
    fun onIntent(intent: BralaZaIntent) {
        when (intent) {
            is BralaZaIntent.OnBralaZaBackPressed -> handleBackPressed()
            is BralaZaIntent.OnSubmitBackPressed -> closeSubmit()
            is BralaZaIntent.OnSubmitClosed -> dismissScanSnackbar()
            is BralaZaIntent.OnSubmitPressed -> navigateToSubmit()
            is BralaZaIntent.OnHeaderCheckBoxPressed -> setGroupChecked(
                intent.groupId,
                true,
                intent.isChecked
            )

            is BralaZaIntent.OnMovedHeaderCheckBoxPressed -> setGroupChecked(
                intent.groupId,
                false,
                intent.isChecked
            )

            is BralaZaIntent.OnUnmovedBarrelPressed -> updateBarrelSelection(
                intent.barrelId,
                intent.groupId,
                true,
                intent.isChecked
            )

            is BralaZaIntent.OnMovedBarrelPressed -> updateBarrelSelection(
                intent.barrelId,
                intent.groupId,
                false,
                intent.isChecked
            )

            is BralaZaIntent.OnPrinoZaPressed -> confirmSelection()
            is BralaZaIntent.OnBarrelsMoved -> mireVelToLocation(
                intent.location,
                intent.notes,
                intent.notesAttachments
            )

            is BralaZaIntent.OnUndoPrinoZaPressed -> confirmMoves()
            is BralaZaIntent.OnErrorRetryPressed -> loadPrinoZa(productId)
            is BralaZaIntent.OnHeaderExpandPressed -> setGroupExpanded(
                intent.groupId,
                true,
                intent.isExpanded
            )

            is BralaZaIntent.OnMovedHeaderExpandPressed -> setGroupExpanded(
                intent.groupId,
                false,
                intent.isExpanded
            )

            is BralaZaIntent.OnScanPressed -> showInvalidLocationSnackbar()
            is BralaZaIntent.OnBarrelScannedWithDevice -> onBarrelScanned(
                intent.barcode
            )

            is BralaZaIntent.OnLocationScannedWithDevice -> onLocationBarcodeScanned(
                intent.barcode
            )

            is BralaZaIntent.OnSubmitBarrelLocation -> submitBarrelMove(intent.confirmedUserActions)
            is BralaZaIntent.SetHardwareScannerAvailability -> setScanToggle(
                intent.isAvailable
            )

            is BralaZaIntent.OnScanToMoveSnackbarDismissed -> showScanToMoveSnackbar()
            is BralaZaIntent.OnUndoScannedBarrel -> restoreLastSelection()
            is BralaZaIntent.OnMultiBarrelScanned -> applyBarrelUpdates(
                intent.scannerSelectBarrels
            )

            is BralaZaIntent.OnSelectAndMireVel -> applyScannedBarrels(intent.barrels)
            is BralaZaIntent.OnClearSelectedBarrels -> recomputeSelection()
            is BralaZaIntent.OnScannerOptionPressed -> onScannerOptionSelected(intent.scannerOption)
            is BralaZaIntent.OnScannerOptionsMenuPressed -> setBooleanFlag(intent.isExpanded)
            is BralaZaIntent.OnScanToMoveUndoSelectedBarrel -> undoLastScan()
        }
    }

    /**
     * Emits the navigation event first, then switches the top bar type through SubmitReducer.
     */
    private fun navigateToSubmit() {
        viewModelScope.launch {
            effectChannel.emit(BralaZaEvent.NavigateToSubmit)
        }
        reduceState(SubmitReducer)
    }

    /**
     * Each call launches its own coroutine, and the reducer is applied to state.value as read when
     * that coroutine runs, not when reduceState is called. Handlers that build their lists
     * beforehand pass them in finished, so those lists replace whatever the state held.
     */
    internal fun reduceState(reducer: (BralaZaState) -> BralaZaState) {
        viewModelScope.launch {
            mutableState.emit(reducer(state.value))
        }
    }

    /**
     * Mutates the given list in place and returns that same list. Example: headers for groups 1, 2
     * and null with set {1, null} leave groups 1 and null.
     */
    private fun filterBySet(
        list: MutableList<BarrelHeaders>,
        set: Set<Int?>
    ): MutableList<BarrelHeaders> {
        list.removeAll { header: BarrelHeaders -> header.groupId !in set }
        return list
    }

    /**
     * Applies a batch of scanner selections. Every update id must exist in barrels: for an unknown
     * id indexOfFirst returns -1 and the list access throws. For each update, the barrel is
     * rechecked, its pair is moved in or out of the matching set, and its group header gets the
     * tri-state result of combineChecked. All counters are then published in one reducer.
     */
    private fun applyBarrelUpdates(list: List<ScannerBralaZa>) {
        val barrels = state.value.barrels.toMutableList()
        val unmovedBarrelGroups = state.value.unmovedBarrelHeaders.toMutableList()
        val movedBarrelGroups = state.value.movedBarrelHeaders.toMutableList()

        list.forEach { update ->
            val group = mutableListOf<Boolean>()
            val index = barrels.indexOfFirst { it.id == update.id }
            val barrelState = barrels[index].copy(isChecked = update.isSelected)
            barrels[index] = barrelState

            // A barrel counts toward the group only if it has the same groupId and is on the same
            // side as the updated barrel. The list already holds the new flag, so the header
            // reflects this update.
            barrels.forEach { barrel ->
                if ((barrel.groupId == barrelState.groupId && !barrel.isMoved && !barrelState.isMoved) || (barrel.groupId == barrelState.groupId && barrel.isMoved && barrelState.isMoved)) {
                    group.add(barrel.isChecked)
                }
            }
            updateBarrelCheckedSet(barrelState, update.isSelected)
            val flag = combineChecked(group)

            if (!barrelState.isMoved) {
                unmovedBarrelGroups.indices.forEach { index ->
                    if (unmovedBarrelGroups[index].groupId == barrelState.groupId) {
                        unmovedBarrelGroups[index] =
                            unmovedBarrelGroups[index].copy(isChecked = flag)
                    }
                }
            } else {
                movedBarrelGroups.indices.forEach { index ->
                    if (movedBarrelGroups[index].groupId == barrelState.groupId) {
                        movedBarrelGroups[index] = movedBarrelGroups[index].copy(isChecked = flag)
                    }
                }
            }
        }

        // Here hasChanges follows only selectedPairs, so moved-side checks alone do not mark the
        // screen as changed.
        reduceState { current ->
            current.copy(
                numberOfSelectedBarrels = selectedPairs.size,
                barrels = barrels,
                showUndoPrinoZaButton = deselectedPairs.isNotEmpty(),
                showPrinoZaButton = selectedPairs.isNotEmpty(),
                numberOfSelectedMovedBarrels = deselectedPairs.size,
                hasChanges = selectedPairs.size > 0,
                movedBarrelHeaders = movedBarrelGroups,
                unmovedBarrelHeaders = unmovedBarrelGroups
            )
        }
    }

    /**
     * Checks or unchecks one barrel and recomputes the header of its group on the given side. The
     * groupId must be the barrel's own, because the pair removed from the set is built from these
     * arguments. Example: group 4 has unmoved barrels 10 and 11, with 10 checked. Checking 11
     * gives flags [true, true] and a checked header, while unchecking 10 instead gives [false,
     * false] and an unchecked header.
     */
    internal fun updateBarrelSelection(
        barrelId: Int,
        groupId: Int?,
        isUnmoved: Boolean,
        isSelected: Boolean
    ) {
        val barrels = state.value.barrels.toMutableList()
        val checkedFlags = mutableListOf<Boolean>()

        barrels.indices.forEach { index ->
            val barrel = barrels[index]
            if (barrel.id == barrelId) {
                barrels[index] = barrel.copy(isChecked = isSelected)
            }
            // The side test uses the barrel as read before the update, but the flag added is read
            // back from the list, so the barrel just changed contributes its new value.
            if ((barrel.groupId == groupId && !barrel.isMoved && isUnmoved) || (barrel.groupId == groupId && barrel.isMoved && !isUnmoved)) {
                checkedFlags.add(barrels[index].isChecked)
            }
        }

        // Whichever of the four side and checked combinations applies, exactly one of the two pair
        // sets changes.
        if (isUnmoved && isSelected) {
            selectedPairs.add(barrelId to groupId)
        } else if (isUnmoved && isSelected.not()) {
            selectedPairs.remove(barrelId to groupId)
        } else if (isUnmoved.not() && isSelected) {
            deselectedPairs.add(barrelId to groupId)
        } else {
            deselectedPairs.remove(barrelId to groupId)
        }

        val headerState = combineChecked(checkedFlags)

        val headers = if (isUnmoved) {
            state.value.unmovedBarrelHeaders
        } else {
            state.value.movedBarrelHeaders
        }.toMutableList()

        headers.indices.forEach { index ->
            if (headers[index].groupId == groupId) {
                headers[index] = headers[index].copy(isChecked = headerState)
            }
        }

        if (isUnmoved) {
            reduceUnmovedSelection(barrels, headers)
        } else {
            reduceMovedSelection(barrels, headers)
        }
    }

    /**
     * Publishes only the unmoved-side fields, so the moved-side counters and the undo button stay
     * as they were.
     */
    private fun reduceUnmovedSelection(
        barrels: List<Barrel>,
        headers: List<BarrelHeaders>
    ) {
        reduceState { current ->
            current.copy(
                numberOfSelectedBarrels = selectedPairs.size,
                barrels = barrels,
                unmovedBarrelHeaders = headers,
                showPrinoZaButton = selectedPairs.isNotEmpty(),
                hasChanges = selectedPairs.size > 0
            )
        }
    }

    /**
     * Publishes only the moved-side fields, and hasChanges is left alone.
     */
    private fun reduceMovedSelection(
        barrels: List<Barrel>,
        headers: List<BarrelHeaders>
    ) {
        reduceState { current ->
            current.copy(
                barrels = barrels,
                movedBarrelHeaders = headers,
                showUndoPrinoZaButton = deselectedPairs.isNotEmpty(),
                numberOfSelectedMovedBarrels = deselectedPairs.size
            )
        }
    }

    /**
     * A valid location scan moves whatever is in selectedPairs to that location, reusing the notes
     * and attachments already in state. It then switches back to the barrel-scanning phase and
     * reports the move.
     */
    private fun onLocationScanned(location: LocationDetails) {
        val value = state.value
        mireVelToLocation(location.toLocation(), value.notes, value.notesAttachments)
        reduceState(ResetAllReducer)
        viewModelScope.launch {
            effectChannel.emit(BralaZaEvent.ShowScanToPrinoZaMovedSnackbar)
        }
    }

    /**
     * Stores hardware scanner availability, which decides whether scan-to-move can be chosen and
     * which reducer recomputeSelection uses.
     */
    private fun setScanToggle(value: Boolean) {
        reduceState(SetSubmittingReducer(value))
    }

    /**
     * Unlike a single-barrel tap, the header takes the requested flag directly instead of a
     * combineChecked result, and every barrel of the group on that side follows it. Barrels of the
     * group on the other side are not touched.
     */
    private fun setGroupChecked(groupId: Int?, isUnmoved: Boolean, checked: Boolean) {
        val value = state.value
        val headers = if (isUnmoved) {
            value.unmovedBarrelHeaders
        } else {
            value.movedBarrelHeaders
        }.toMutableList()

        headers.indices.forEach { index ->
            if (headers[index].groupId == groupId) {
                headers[index] = headers[index].copy(isChecked = checked)
            }
        }

        val barrels = value.barrels.toMutableList()
        barrels.indices.forEach { index ->
            val barrel = barrels[index]
            if (barrel.groupId == groupId) {
                if (isUnmoved && barrel.isMoved.not()) {
                    barrels[index] = barrel.copy(isChecked = checked)
                    // The set changes only when the barrel's flag actually flips, compared with
                    // its value before this loop, so rechecking an already checked group adds no
                    // duplicates and removes nothing.
                    if (!barrel.isChecked && checked) {
                        selectedPairs.add((barrel.id to groupId))
                    } else if (barrel.isChecked && !checked) {
                        selectedPairs.remove((barrel.id to groupId))
                    }
                }
                if (!isUnmoved && barrel.isMoved) {
                    barrels[index] = barrel.copy(isChecked = checked)
                    if (!barrel.isChecked && checked) {
                        deselectedPairs.add((barrel.id to groupId))
                    } else if (barrel.isChecked && !checked) {
                        deselectedPairs.remove((barrel.id to groupId))
                    }
                }
            }
        }

        if (isUnmoved) {
            reduceUnmovedSelection(barrels, headers)
        } else {
            reduceMovedSelection(barrels, headers)
        }
    }

    /**
     * Changes only isExpanded on the matching header. The result is published through
     * SetBarrelListReducer for the unmoved side or SetSecondListReducer for the moved side.
     */
    private fun setGroupExpanded(groupId: Int?, isUnmoved: Boolean, expanded: Boolean) {
        val value = state.value
        val headers = if (isUnmoved) {
            value.unmovedBarrelHeaders
        } else {
            value.movedBarrelHeaders
        }
        val updatedHeaders = updateGroupFlags(groupId, expanded, headers)
        reduceState(
            if (isUnmoved) {
                SetBarrelListReducer(updatedHeaders)
            } else {
                SetSecondListReducer(updatedHeaders)
            }
        )
    }

    /**
     * The flag is true only when no selected pair has a null group and the selection covers every
     * grouped barrel of the groups it touches. With an empty selection both tests pass, so the
     * flag is true.
     */
    private fun updateHeaderCheckState() {
        val grouped = selectedPairs.groupBy { it.second }.keys
        val flag = !grouped.contains(null) && !hasMismatchedSelection(selectedPairs)
        reduceState(SetBooleanReducer(flag))
    }

    /**
     * Scan-to-move is entered only when a hardware scanner is available and nothing is checked on
     * either side; otherwise a warning is shown and the mode stays as it was. Any other option, or
     * scan-to-move without a scanner, is applied through SetModeReducer and clears the current
     * snackbar.
     */
    private fun onScannerOptionSelected(option: ScannerOption) {
        if (state.value.isHardwareScannerAvailable && option == ScannerOption.ScanToMove) {
            if (selectedPairs.isNotEmpty() || deselectedPairs.isNotEmpty()) {
                viewModelScope.launch { effectChannel.emit(BralaZaEvent.ShowDeselectAllBarrelsWarning) }
                return
            }
            reduceState(ScanToMoveModeReducer)
            viewModelScope.launch { effectChannel.emit(BralaZaEvent.ShowScanToMoveScanBarrelSnackbar) }
        } else {
            reduceState(SetModeReducer(option))
            viewModelScope.launch { effectChannel.emit(BralaZaEvent.DismissCurrentSnackbar) }
        }
    }

    /**
     * Applies BralaZaModeReducer only and emits no event.
     */
    private fun dismissScanSnackbar() {
        reduceState(BralaZaModeReducer)
    }

    /**
     * A true scanToMoveScanningBarrel means the next scan is expected to be a barrel; otherwise
     * barrels are already selected and a location scan is awaited.
     */
    private fun showScanToMoveSnackbar() = viewModelScope.launch {
        if (state.value.scanToMoveScanningBarrel) {
            effectChannel.emit(BralaZaEvent.ShowScanToMoveScanBarrelSnackbar)
        } else {
            effectChannel.emit(BralaZaEvent.ShowScanToPrinoZaSelectedSnackbar)
        }
    }

    private fun showFixedCoordinatesError() {
        viewModelScope.launch {
            effectChannel.emit(BralaZaEvent.ShowFixedBarrelCoordinatesError)
        }
    }

    /**
     * Public because the reducers outside the class call it. The first header with a null group
     * goes first and the rest follow in BarrelIdComparator order; any further null-group headers
     * are dropped. Example: headers for groups 5, null and 2 come out as null followed by 5 and 2
     * in comparator order.
     */
    fun orderBarrels(list: List<BarrelHeaders>): List<BarrelHeaders> {
        val ordered = mutableListOf<BarrelHeaders>()
        val nullId = list.firstOrNull { it.groupId == null }
        val hasId = list.filter { it.groupId != null }.sortedWith(BarrelIdComparator())
        nullId?.let { ordered.add(it) }
        ordered.addAll(hasId)
        return ordered
    }

    /**
     * Builds the request from state.value after ClearFlagAReducer has been launched. Barrels are
     * grouped by groupMoves, blank notes become null, and a null confirmedUserActions stays null
     * rather than becoming an empty list.
     */
    private fun submitBarrelMove(confirmedUserActions: List<Any>?) = viewModelScope.launch {
        reduceState(ClearFlagAReducer)
        val barrels = state.value.barrels.toMutableList().groupMoves()
        val notes = state.value.notes?.ifBlank { null }
        // No attachment ids are sent when there are no attachments
        val attachmentIds = if (state.value.notesAttachments.size != 0) {
            // Attachments whose id is null are skipped, so the id list can be shorter than the
            // attachment list.
            state.value.notesAttachments.mapNotNull { it.id?.toString() }
        } else {
            null
        }
        // A Failure always emits its own error. Any other result emits ApiResult.Unexpected.
        when (val result = prinoZaRepository.submitMovements(barrels, notes, confirmedUserActions?.map { it.toString() }, attachmentIds)) {
            is ApiResult2.Success -> effectChannel.emit(BralaZaEvent.SubmitBarrelLocationSuccess)
            is ApiResult2.Failure -> {
                // A Failure whose error is not an ApiResult is reported as ApiResult.Unexpected.
                effectChannel.emit(BralaZaEvent.SubmitBarrelLocationError(result.error as? ApiResult ?: ApiResult.Unexpected))
                // A network failure emits the error but leaves state unchanged; any other failure
                // also applies SetFlagBReducer.
                if (result.error !is ApiResult.Network) reduceState(SetFlagBReducer)
            }
            else -> {
                effectChannel.emit(BralaZaEvent.SubmitBarrelLocationError(ApiResult.Unexpected))
                reduceState(SetFlagCReducer)
            }
        }
    }

    /**
     * Stores the expanded state of the scanner options menu.
     */
    private fun setBooleanFlag(value: Boolean) {
        reduceState(SetBooleanFlagReducer(value))
    }

    /**
     * The set is chosen from the barrel's own isMoved, not from a side argument, and the pair is
     * built from its own id and groupId.
     */
    private fun updateBarrelCheckedSet(barrel: Barrel, checked: Boolean) {
        val pair = barrel.id to barrel.groupId
        when {
            (!barrel.isMoved && checked) -> selectedPairs.add(pair)
            (!barrel.isMoved && !checked) -> selectedPairs.remove(pair)
            (barrel.isMoved && checked) -> deselectedPairs.add(pair)
            (barrel.isMoved && !checked) -> deselectedPairs.remove(pair)
        }
    }

    /**
     * Returns the checked moved barrels to unmoved. When partial moves are not allowed, the moved
     * selection must cover whole groups; otherwise only the error is shown and nothing changes.
     */
    private fun confirmMoves() {
        val barrels = state.value.barrels.toMutableList()
        var unmoved = state.value.unmovedBarrelHeaders.toMutableList()
        var movedList = state.value.movedBarrelHeaders.toMutableList()

        if (state.value.allowPartialBarrelsMove.not() && hasMismatchedSelection(deselectedPairs)) {
            showFixedCoordinatesError()
        } else {
            // Barrels are matched by id alone, so the group stored in a pair plays no part in
            // choosing which barrels go back.
            val movedIds = deselectedPairs.map { it.first }
            barrels.indices.forEach { idx ->
                val barrel = barrels[idx]
                if (movedIds.contains(barrel.id)) {
                    barrels[idx] = barrel.copy(
                        locationDisplay = null,
                        location = null,
                        isChecked = false,
                        isMoved = false
                    )
                    unmoved.indices.forEach {
                        if (barrel.groupId == unmoved[it].groupId) {
                            // A returned barrel arrives unchecked, so an unmoved header that was
                            // checked or partial becomes partial (null), and one that was
                            // unchecked stays unchecked.
                            unmoved[it] = unmoved[it].copy(
                                isChecked = if (unmoved[it].isChecked == false) false else null
                            )
                        }
                    }
                    movedList.indices.forEach {
                        if (barrel.groupId == movedList[it].groupId) {
                            movedList[it] = movedList[it].copy(isChecked = false)
                        }
                    }
                    // If the unmoved side has no header for this group yet, one is created from
                    // the moved header.
                    unmoved = mergeHeaderEntries(barrel.groupId, movedList, unmoved)
                }
            }

            val movedBarrels = barrels.filter { it.isMoved }
            // Drops moved headers whose group no longer has any moved barrel, then recounts both
            // sides from the edited barrel list.
            movedList = filterBySet(movedList, movedBarrels.map { it.groupId }.toSet())
            unmoved = updateCounts(unmoved, barrels)
            movedList = updateCounts(movedList, barrels)

            reduceState(ComputeCountsReducer(barrels, this, unmoved, movedList))
            // The set is replaced by a fresh one after the reducer has been launched, which clears
            // the moved selection once the barrels are back.
            deselectedPairs = mutableSetOf()
        }
    }

    /**
     * Moves every barrel whose id is in selectedPairs to one location, mirroring confirmMoves in
     * the opposite direction. The barrels are marked moved and unchecked, and their location label
     * is built from the model.
     */
    private fun mireVelToLocation(
        location: MovedLocationModel,
        notes: String?,
        notesAttachments: java.util.ArrayList<Task>
    ) {
        val barrels = state.value.barrels.toMutableList()
        var unmoved = state.value.unmovedBarrelHeaders.toMutableList()
        var movedList = state.value.movedBarrelHeaders.toMutableList()
        val selectedIds = selectedPairs.map { it.first }

        barrels.indices.forEach { idx ->
            val barrel = barrels[idx]
            if (selectedIds.contains(barrel.id)) {
                barrels[idx] = barrel.copy(
                    locationDisplay = formatLocationLabel(location),
                    location = location,
                    isChecked = false,
                    isMoved = true
                )
                movedList.indices.forEach {
                    if (barrel.groupId == movedList[it].groupId) {
                        // A moved header that was unchecked stays unchecked; a checked or partial
                        // one becomes partial, because the arriving barrel is unchecked.
                        movedList[it] = movedList[it].copy(
                            isChecked = if (movedList[it].isChecked == false) false else null
                        )
                    }
                }
                unmoved.indices.forEach {
                    if (barrel.groupId == unmoved[it].groupId) {
                        unmoved[it] = unmoved[it].copy(isChecked = false)
                    }
                }
                // Adds a moved header for this group, copied from the unmoved header, when the
                // moved side does not have one yet.
                movedList = mergeHeaderEntries(barrel.groupId, unmoved, movedList)
            }
        }

        val unmovedBarrels = barrels.filter { it.isMoved.not() }
        // Unmoved headers whose groups were emptied by the move are removed before both sides are
        // recounted.
        unmoved = filterBySet(unmoved, unmovedBarrels.map { it.groupId }.toSet())
        unmoved = updateCounts(unmoved, barrels)
        movedList = updateCounts(movedList, barrels)

        reduceState(SetFilterReducer(barrels, this, unmoved, movedList, notes, notesAttachments))
        // The selection is cleared only after the new state has been handed to SetFilterReducer.
        selectedPairs = mutableSetOf()
    }

    /**
     * Unchecks the last scanned barrel, applies SetMaxIntReducer, then shows the snackbar that
     * matches the current scanning phase.
     */
    private fun undoLastScan() {
        restoreLastSelection()
        reduceState(SetMaxIntReducer)
        showScanToMoveSnackbar()
    }

    /**
     * Does nothing when no barcode is stored or it no longer matches a barrel. Otherwise the
     * barrel is unchecked on its own side, since a moved barrel gives isUnmoved false.
     */
    private fun restoreLastSelection() {
        state.value.currentScannedBarcode?.let { barcode ->
            findBarrelByBarcode(barcode)?.let { barrel ->
                updateBarrelSelection(barrel.id, barrel.groupId, barrel.isMoved.not(), false)
            }
        }
    }

    /**
     * Mutates the headers in place and recounts each group from the full barrel list. Example: a
     * group with two moved barrels and one unmoved barrel gets an unmoved count of 1 and a moved
     * count of 2.
     */
    private fun updateCounts(
        headers: MutableList<BarrelHeaders>,
        barrels: List<Barrel>
    ): MutableList<BarrelHeaders> {
        headers.indices.forEach { idx ->
            val header = headers[idx]
            val matching = barrels.filter { it.groupId == header.groupId }
            val unmovedCount = matching.count { !it.isMoved }
            val movedCount = matching.filter { it.isMoved }.size
            headers[idx] = header.copy(
                unmovedBarrelCount = unmovedCount,
                movedBarrelCount = movedCount
            )
        }
        return headers
    }

    /**
     * Works on a copy, so the list held in state is not modified.
     */
    private fun updateGroupFlags(
        groupId: Int?,
        expanded: Boolean,
        list: List<BarrelHeaders>
    ): MutableList<BarrelHeaders> {
        val updated = list.toMutableList()
        updated.indices.forEach { idx ->
            if (updated[idx].groupId == groupId) {
                updated[idx] = updated[idx].copy(isExpanded = expanded)
            }
        }
        return updated
    }

    /**
     * Adds to the target list, named unmoved here even when it is the moved list, at most one
     * header for groupId, and only if the source list has one for that group. The two false flags
     * mark the new header as not set; its counts are recomputed later by updateCounts.
     */
    private fun mergeHeaderEntries(
        groupId: Int?,
        list: List<BarrelHeaders>,
        unmoved: MutableList<BarrelHeaders>
    ): MutableList<BarrelHeaders> {
        list.forEach { header ->
            val groups = unmoved.map { it.groupId }.toSet()
            if (header.groupId == groupId && !groups.contains(header.groupId)) {
                unmoved.add(
                    BarrelHeaders(
                        header.groupId,
                        header.groupName,
                        false,
                        false,
                        header.movedBarrelCount,
                        header.unmovedBarrelCount
                    )
                )
            }
        }
        return unmoved
    }

    /**
     * Joins the non-blank parts in this fixed order with ", ". Example: building "A", bay "4" and
     * every other part blank give "A, 4".
     */
    private fun formatLocationLabel(location: MovedLocationModel) = listOf(
        location.building,
        location.storageArea,
        location.bay,
        location.stack,
        location.toStack,
        location.level,
        location.orientation
    )
        .filterNot { it.isBlank() }
        .joinToString(", ")

    /**
     * Tri-state header flag: true when all are checked, false when none are, null when mixed. An
     * empty list gives true because all() holds on no elements. Example: [true, false] gives null.
     */
    private fun combineChecked(list: List<Boolean>) = when {
        list.all { it } -> true
        list.none { it } -> false
        else -> null
    }

    /**
     * Unchecks every barrel and every header on both sides, and resets both selectedPairs and
     * deselectedPairs.
     */
    private fun recomputeSelection() {
        selectedPairs = mutableSetOf()
        deselectedPairs = mutableSetOf()
        val barrels = state.value.barrels.toMutableList()
        val unmoved = state.value.unmovedBarrelHeaders.toMutableList()
        val movedList = state.value.movedBarrelHeaders.toMutableList()

        barrels.indices.forEach {
            if (barrels[it].isChecked) {
                barrels[it] = barrels[it].copy(isChecked = false)
            }
        }
        unmoved.indices.forEach { unmoved[it] = unmoved[it].copy(isChecked = false) }
        movedList.indices.forEach { movedList[it] = movedList[it].copy(isChecked = false) }

        // With a hardware scanner the screen stays in scanning, so the barrel-scan prompt is shown
        // again after clearing.
        if (state.value.isHardwareScannerAvailable) {
            reduceState(SetThreeListsReducer(barrels, unmoved, movedList))
            viewModelScope.launch { effectChannel.emit(BralaZaEvent.ShowScanToMoveScanBarrelSnackbar) }
        } else {
            reduceState(SetThreeListsPlainReducer(barrels, unmoved, movedList))
        }
    }

    /**
     * The entries are built in the same order as barrels, so the index returned by BarrelFinder
     * maps straight back to the barrel. Null means no barrel matched.
     */
    private fun findBarrelByBarcode(barcode: String): Barrel? {
        val barrels = state.value.barrels.toMutableList()
        val entries = barrels.map { BarrelCodeName(it.code, it.name) }
        val index = barrelBarcodeHandler.findBarrelIndex(barcode, entries)
        return index?.let { barrels[it] }
    }

    /**
     * ClearFlagReducer runs first. With a null id the coroutine returns at once, so no later
     * reducer runs. A network failure applies SetFlagDReducer, while any other failure or
     * unmatched result applies SetFlagEReducer.
     */
    private fun loadPrinoZa(productId: String?) {
        viewModelScope.launch {
            reduceState(ClearFlagReducer)
            productId ?: return@launch
            when (val result = prinoZaRepository.startMove(productId)) {
                is ApiResult2.Success -> {
                    // The API value is turned into a summary, and SetStateFromBarrelReducer builds
                    // the screen state from it, given the ViewModel for its helpers.
                    val model = result.value.toSummary()
                    reduceState(SetStateFromBarrelReducer(model, this@BralaZaViewModel))
                }
                is ApiResult2.Failure -> {
                    val error = result.error
                    if (error == ApiResult.Network) {
                        reduceState(SetFlagDReducer)
                    } else {
                        reduceState(SetFlagEReducer)
                    }
                }
                else -> reduceState(SetFlagEReducer)
            }
            // Runs after any repository result, so loading ends whether the call succeeded or
            // failed.
            reduceState(ClearFlagReducer2)
        }
    }

    /**
     * True when the grouped part of the selection is not exactly all barrels of the groups it
     * touches, whether those barrels are moved or not. Pairs with a null group are ignored.
     * Example: group 3 holds unmoved barrels 7 and 8 and moved barrel 9; a selection of {7, 8} is
     * compared with [7, 8, 9] and counts as mismatched.
     */
    private fun hasMismatchedSelection(set: Set<Pair<Int, Int?>>): Boolean {
        val groups = set.mapNotNull { it.second }
        val selectedIds = set.filter { it.second != null }.map { it.first }.sorted()
        val expectedIds = state.value.barrels.filter { it.groupId != null }
            .filter { groups.isNotEmpty() && groups.contains(it.groupId) }.map { it.id }.sorted()
        return selectedIds != expectedIds
    }

    /**
     * Moves each listed barrel to its own location, not one shared location. Ids not found are
     * skipped, and break stops at the first match. The pair sets are not touched.
     */
    private fun applyScannedBarrels(list: List<SelectAndMoveMovedBarrel>) {
        val barrels = state.value.barrels.toMutableList()
        var unmoved = state.value.unmovedBarrelHeaders.toMutableList()
        var movedGroups = state.value.movedBarrelHeaders.toMutableList()

        list.forEach { scanned ->
            for (idx in barrels.indices) {
                val barrel = barrels[idx]
                if (barrel.id == scanned.id) {
                    barrels[idx] = barrel.copy(
                        locationDisplay = formatLocationLabel(scanned.location),
                        location = scanned.location,
                        isChecked = false,
                        isMoved = true
                    )
                    movedGroups.indices.forEach {
                        if (barrel.groupId == movedGroups[it].groupId) {
                            movedGroups[it] = movedGroups[it].copy(
                                isChecked = if (movedGroups[it].isChecked == false) false else null
                            )
                        }
                    }
                    unmoved.indices.forEach {
                        if (barrel.groupId == unmoved[it].groupId) {
                            unmoved[it] = unmoved[it].copy(isChecked = false)
                        }
                    }
                    movedGroups = mergeHeaderEntries(barrel.groupId, unmoved, movedGroups)
                    break
                }
            }
        }

        val unmovedBarrels = barrels.filter { it.isMoved.not() }
        unmoved = filterBySet(unmoved, unmovedBarrels.map { it.groupId }.toSet())
        unmoved = updateCounts(unmoved, barrels)
        movedGroups = updateCounts(movedGroups, barrels)
        // LoadBarrelsReducer sorts the barrels and orders both header lists with orderBarrels.
        reduceState(LoadBarrelsReducer(barrels, this, unmoved, movedGroups))
    }

    /**
     * Warns before leaving only when hasChanges is set, which follows the unmoved selection.
     */
    private fun handleBackPressed() = viewModelScope.launch {
        if (state.value.hasChanges) effectChannel.emit(BralaZaEvent.ShowNavigateBackWarning)
        else effectChannel.emit(BralaZaEvent.NavigateBack)
    }

    private fun navigateToSelectLocation() = viewModelScope.launch {
        effectChannel.emit(BralaZaEvent.NavigateToSelectLocation)
    }

    /**
     * Emits only OnScanButtonPressed; nothing in state changes.
     */
    private fun showInvalidLocationSnackbar() = viewModelScope.launch {
        effectChannel.emit(BralaZaEvent.OnScanButtonPressed)
    }

    /**
     * An unmatched barcode recomputes the counters and shows a mode-specific snackbar; a matched
     * one goes to the top-level suspend onBarrelScanned, which takes the barrel rather than the
     * barcode.
     */
    private fun onBarrelScanned(barcode: String) {
        val barrel = findBarrelByBarcode(barcode) ?: run {
            viewModelScope.launch {
                reduceState(ResetProgressReducer(this@BralaZaViewModel))
                if (state.value.selectedScannerOption == ScannerOption.ScanToMove) {
                    effectChannel.emit(BralaZaEvent.ShowScanToMoveInvalidBarrelSnackbar)
                } else {
                    effectChannel.emit(BralaZaEvent.ShowScannedBarrelNotFoundSnackBar(barcode))
                }
            }
            return
        }
        viewModelScope.launch { onBarrelScanned(barrel, this@BralaZaViewModel, barcode) }
    }

    /**
     * Only a Success moves barrels; a Failure shows the invalid-location snackbar, and any other
     * result is ignored.
     */
    private fun onLocationBarcodeScanned(barcode: String) {
        when (val result = locationBarcodeHandler.parseBarcode(barcode)) {
            is ApiResult2.Success -> onLocationScanned(result.value)
            is ApiResult2.Failure -> viewModelScope.launch {
                effectChannel.emit(BralaZaEvent.ShowScanToMoveInvalidLocationSnackbar)
            }
            else -> Unit
        }
    }

    /**
     * With partial moves allowed the group check is skipped; otherwise a selection covering only
     * part of a group shows the fixed-coordinates error instead of opening location selection.
     */
    private fun confirmSelection() {
        if (state.value.allowPartialBarrelsMove || hasMismatchedSelection(selectedPairs).not()) {
            updateHeaderCheckState()
            navigateToSelectLocation()
        } else {
            showFixedCoordinatesError()
        }
    }

    /**
     * Emits CloseSubmit and then applies the same reducer as OnSubmitClosed.
     */
    private fun closeSubmit() {
        viewModelScope.launch { effectChannel.emit(BralaZaEvent.CloseSubmit) }
        dismissScanSnackbar()
    }
}

// ---------------------------------------------------------------------------
// State updates -- MVI pattern
//
// Each class below implements the `(BralaZaState) -> BralaZaState`
// function type, so an instance can be handed to `reduceState` directly.
// ---------------------------------------------------------------------------

// Loads the barrels, their ordered selected/deselected lists and the counters
private class LoadBarrelsReducer(
    private val barrels: List<Barrel>,
    private val viewModel: BralaZaViewModel,
    private val selectedPairs: List<BarrelHeaders>,
    private val deselectedPairs: List<BarrelHeaders>
) : (BralaZaState) -> BralaZaState {
    /**
     * numberOfUnmovedBarrels counts only barrels not moved, while numberOfMovedBarrels counts
     * every moved barrel; with 8 barrels of which 3 are moved, these are 5 and 3. Loading also
     * enables submitting and hides the move button.
     */
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(
        barrels = barrels.sortedWith(BarrelIndexComparator()),
        unmovedBarrelHeaders = viewModel.orderBarrels(selectedPairs),
        movedBarrelHeaders = viewModel.orderBarrels(deselectedPairs),
        numberOfUnmovedBarrels = barrels.filter { !it.isMoved }.size,
        numberOfMovedBarrels = barrels.filter { it.isMoved }.size,
        canSubmit = true,
        hasChanges = true,
        showPrinoZaButton = false
    )
}

// Barrel selected in scan-to-move mode — store the barcode and clear the flags
private class ScanErrorReducer(private val barcode: String) : (BralaZaState) -> BralaZaState {
    /**
     * Also clears scanToMoveScanningBarrel, so the next scan is read as the location, until
     * ResetAllReducer sets it again.
     */
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(
        showPrinoZaButton = false,
        currentScannedBarcode = barcode,
        scanToMoveScanningBarrel = false
    )
}

// Scanner matched a barrel — store the barcode and update the counters
private class ScanProgressReducer(
    private val barcode: String,
    private val viewModel: BralaZaViewModel
) : (BralaZaState) -> BralaZaState {
    /**
     * Counters come from viewModel.mutableState.value, not the state argument. Example: 20 barrels
     * with 3 unmoved and 2 moved selected give 5 selected and 15 unselected in total.
     */
    override fun invoke(state: BralaZaState): BralaZaState = with(viewModel.mutableState.value) {
        state.copy(
            currentScannedBarcode = barcode,
            totalNumberOfSelectedBarrels = numberOfSelectedBarrels + numberOfSelectedMovedBarrels,
            totalNumberOfUnselectedBarrels = numberOfBarrels - (numberOfSelectedBarrels + numberOfSelectedMovedBarrels)
        )
    }
}

// Scanned barrel was already selected — store the barcode and update the counters
private class MoveProgressReducer(
    private val barcode: String,
    private val viewModel: BralaZaViewModel
) : (BralaZaState) -> BralaZaState {
    /**
     * Used when the scanned barrel was already checked, so the selection counts it reads are
     * unchanged by this scan.
     */
    override fun invoke(state: BralaZaState): BralaZaState = with(viewModel.mutableState.value) {
        state.copy(
            currentScannedBarcode = barcode,
            totalNumberOfSelectedBarrels = numberOfSelectedBarrels + numberOfSelectedMovedBarrels,
            totalNumberOfUnselectedBarrels = numberOfBarrels - (numberOfSelectedBarrels + numberOfSelectedMovedBarrels)
        )
    }
}

// Recalculates the counters
private class ResetProgressReducer(private val viewModel: BralaZaViewModel) : (BralaZaState) -> BralaZaState {
    /**
     * Same counters as the scan reducers, but currentScannedBarcode is left untouched.
     */
    override fun invoke(state: BralaZaState): BralaZaState = with(viewModel.mutableState.value) {
        state.copy(
            totalNumberOfSelectedBarrels = numberOfSelectedBarrels + numberOfSelectedMovedBarrels,
            totalNumberOfUnselectedBarrels = numberOfBarrels - (numberOfSelectedBarrels + numberOfSelectedMovedBarrels)
        )
    }
}

/**
 * Puts scan-to-move back into the barrel-scanning phase after a location scan has moved the
 * selection.
 */
private object ResetAllReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(scanToMoveScanningBarrel = true)
}
/**
 * Applied at the end of loadPrinoZa after any repository result.
 */
private object ClearFlagReducer2 : (BralaZaState) -> BralaZaState {
    /**
     * Ends loading.
     */
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(isLoading = false)
}
// User tapped Next — signal navigation
private object SubmitReducer : (BralaZaState) -> BralaZaState {
    /**
     * Only switches the top bar type; the navigation event itself is emitted by navigateToSubmit.
     */
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(topBarType = ScreenEvent.Submit)
}

/**
 * The value passed as submitting is stored as isHardwareScannerAvailable.
 */
private class SetSubmittingReducer(private val submitting: Boolean) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(isHardwareScannerAvailable = submitting)
}

// A scanned barcode matched a barrel: selects it unless it is already selected,
// updates the state and emits the matching event
private suspend fun onBarrelScanned(barrel: Barrel, viewModel: BralaZaViewModel, barcode: String) {
    // An unchecked barrel is selected on its own side, since !isMoved picks the unmoved side for
    // barrels not yet moved.
    if (!barrel.isChecked) {
        // Runs before the reducers below, which read counters and selectedScannerOption from mutableState.
        viewModel.updateBarrelSelection(barrel.id, barrel.groupId, !barrel.isMoved, true)
        // In scan-to-move, selecting a barrel ends the barrel phase, so the next scan is read as a
        // location.
        if (viewModel.mutableState.value.selectedScannerOption == ScannerOption.ScanToMove) {
            viewModel.reduceState(ScanErrorReducer(barcode))
            // emit may suspend this caller until every collector has taken the event.
            viewModel.effectChannel.emit(BralaZaViewModel.BralaZaEvent.ShowScanToPrinoZaSelectedSnackbar)
        } else {
            // Outside scan-to-move the counters are refreshed and the barcode kept, so the scan
            // can be undone later.
            viewModel.reduceState(ScanProgressReducer(barcode, viewModel))
            viewModel.effectChannel.emit(BralaZaViewModel.BralaZaEvent.ShowScannedBarrelFoundSnackBar(barcode))
        }
    } else {
        // A barrel already checked keeps its selection; only the stored barcode and counters are
        // refreshed.
        viewModel.reduceState(MoveProgressReducer(barcode, viewModel))
        viewModel.effectChannel.emit(BralaZaViewModel.BralaZaEvent.ShowScannedBarrelAlreadySelectedSnackBar(barcode))
    }
}
