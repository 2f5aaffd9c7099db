package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.Barrel
import barrel.ScannerOption
import bralaza.ScreenEvent
import bralaza.BralaZaState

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
    private val selectedPairs: List<Barrel>,
    private val deselectedPairs: List<Barrel>
) : (BralaZaState) -> BralaZaState {
    /**
     * numberOfBarrels counts only barrels not moved, while numberOfSelectedMovedBarrels counts
     * every moved barrel; with 8 barrels of which 3 are moved, these are 5 and 3. Loading also
     * re-enables scanning and clears the not-found flag.
     */
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(
        barrels = barrels.sortedWith(BarrelIndexComparator()),
        filteredSelectedBarrels = viewModel.orderBarrels(selectedPairs),
        filteredDeselectedBarrels = viewModel.orderBarrels(deselectedPairs),
        numberOfBarrels = barrels.filter { !it.isMoved }.size,
        numberOfSelectedMovedBarrels = barrels.filter { it.isMoved }.size,
        isReady = true,
        isScanEnabled = true,
        isBarrelNotFound = false
    )
}

// Orders barrels by name
private class BarrelIndexComparator : Comparator<Barrel> {
    /**
     * compareValues puts a null name before any non-null one; sortedWith is stable, so barrels
     * with equal names keep their input order.
     */
    override fun compare(a: Barrel, b: Barrel): Int {
        return compareValues(a.name, b.name)
    }
}

// Barrel selected in scan-to-move mode — store the barcode and clear the flags
private class ScanErrorReducer(private val barcode: String) : (BralaZaState) -> BralaZaState {
    /**
     * Also clears resetAllTriggered, so a later ResetAllReducer sets it afresh.
     */
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(
        isBarrelNotFound = false,
        barcodeError = barcode,
        resetAllTriggered = false
    )
}

// Scanner matched a barrel — store the barcode and update the counters
private class ScanProgressReducer(
    private val barcode: String,
    private val viewModel: BralaZaViewModel
) : (BralaZaState) -> BralaZaState {
    /**
     * Counters come from viewModel.mutableState.value, not from the state passed in, so they
     * reflect the view model state when the reducer runs. With 10 barrels, 3 selected and 2 moved,
     * selected is 5 and remaining is 5.
     */
    override fun invoke(state: BralaZaState): BralaZaState = with(viewModel.mutableState.value) {
        state.copy(
            barcodeError = barcode,
            selectedBarrelsCount = numberOfSelectedBarrels + numberOfSelectedMovedBarrels,
            remainingBarrelsCount = numberOfBarrels - (numberOfSelectedBarrels + numberOfSelectedMovedBarrels)
        )
    }
}

// Scanned barrel was already selected — store the barcode and update the counters
private class MoveProgressReducer(
    private val barcode: String,
    private val viewModel: BralaZaViewModel
) : (BralaZaState) -> BralaZaState {
    /**
     * Same counter arithmetic as ScanProgressReducer; only the barcode and counters change.
     */
    override fun invoke(state: BralaZaState): BralaZaState = with(viewModel.mutableState.value) {
        state.copy(
            barcodeError = barcode,
            selectedBarrelsCount = numberOfSelectedBarrels + numberOfSelectedMovedBarrels,
            remainingBarrelsCount = numberOfBarrels - (numberOfSelectedBarrels + numberOfSelectedMovedBarrels)
        )
    }
}

// Recalculates the counters
private class ResetProgressReducer(private val viewModel: BralaZaViewModel) : (BralaZaState) -> BralaZaState {
    /**
     * Same counters as the scan reducers, but barcodeError is left untouched.
     */
    override fun invoke(state: BralaZaState): BralaZaState = with(viewModel.mutableState.value) {
        state.copy(
            selectedBarrelsCount = numberOfSelectedBarrels + numberOfSelectedMovedBarrels,
            remainingBarrelsCount = numberOfBarrels - (numberOfSelectedBarrels + numberOfSelectedMovedBarrels)
        )
    }
}

private object ResetAllReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(resetAllTriggered = true)
}
private object ClearFlagReducer2 : (BralaZaState) -> BralaZaState {
    /**
     * Ends loading and marks an error in one step.
     */
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(isLoading = false, isError = true)
}
// User tapped Next — signal navigation
private object SubmitReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(event = ScreenEvent.Submit)
}
private object ClearFlagReducer : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(isRefreshing = false)
}

private class SetSubmittingReducer(private val submitting: Boolean) : (BralaZaState) -> BralaZaState {
    override fun invoke(state: BralaZaState): BralaZaState = state.copy(isSubmitting = submitting)
}

// A scanned barcode matched a barrel: selects it unless it is already selected,
// updates the state and emits the matching event
private suspend fun onBarrelScanned(barrel: Barrel, viewModel: BralaZaViewModel, barcode: String) {
    if (!barrel.isSelected) {
        // Runs before the reducers below, which read counters and scannerOption from mutableState.
        viewModel.updateBarrelSelection(barrel.id, barrel.code, !barrel.isMoved, true)
        if (viewModel.mutableState.value.scannerOption == ScannerOption.ScanToMove) {
            viewModel.reduceState(ScanErrorReducer(barcode))
            // send may suspend this caller until the channel accepts the event.
            viewModel.eventChannel.send(BralaZaViewModel.BralaZaEvent.ShowScanToPrinoZaSelectedSnackbar)
        } else {
            viewModel.reduceState(ScanProgressReducer(barcode, viewModel))
            viewModel.eventChannel.send(BralaZaViewModel.BralaZaEvent.ShowScannedBarrelFoundSnackBar(barcode))
        }
    } else {
        // Already selected, so the selection is left alone and only the counters and barcode are
        // refreshed.
        viewModel.reduceState(MoveProgressReducer(barcode, viewModel))
        viewModel.eventChannel.send(BralaZaViewModel.BralaZaEvent.ShowScannedBarrelAlreadySelectedSnackBar(barcode))
    }
}
