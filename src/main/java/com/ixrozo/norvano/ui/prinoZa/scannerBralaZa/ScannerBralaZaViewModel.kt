/*
 * Drives a barrel-scanning screen. The screen sends ScannerIntent values to dispatch, which routes
 * each one to a private handler that updates ScannerState and emits one-off signals. Scanned
 * barcodes are matched to barrels through BarrelFinder, and the match decides whether a barrel is
 * marked selected, reported as already selected, offered for reselection or reported unknown. Undo
 * and reselect work as a pair: undo moves the last scanned barcode into selectedBarcode, and a
 * later scan of that barcode or OnReselectBarrel reads it back. Navigation and scan feedback go
 * out on uiEventFlow, while snackbar messages go on effectFlow, which replays its latest value.
 */
package com.ixrozo.norvano.ui.prinoZa.scannerBralaZa

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.barrel.BarrelCodeName
import app.barrel.BarrelFinder
import barcodeScanner.BarcodeOutline
import barrel.ScannerBralaZa
import uistate.ScannerState
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class ScannerBralaZaViewModel(
    private val barrelBarcodeHandler: BarrelFinder,
) : ViewModel() {
    private val stateHolder: MutableStateFlow<ScannerState> = MutableStateFlow(ScannerState())
    val state: StateFlow<ScannerState> = stateHolder.asStateFlow()
    /**
     * Has no replay, so an emission made while nothing is collecting is not delivered later.
     */
    private val uiEventChannel = MutableSharedFlow<ViewEffect>()
    val uiEventFlow = uiEventChannel.asSharedFlow()
    /**
     * Keeps the latest snackbar event, so a collector that starts later still gets the current
     * message, and onScannerIdle can read it back.
     */
    private val effectChannel = MutableSharedFlow<UiEvent>(replay = 1)
    val effectFlow = effectChannel.asSharedFlow()

    /*=============== Barcode Logic ===============*/

    private fun onBarcodeScanned(barcode: String) {
        // A barcode equal to lastScannedBarcode is dropped with no feedback at all. onScannerIdle
        // and onUndoSelection clear that field, so the same code can be scanned again.
        if (stateHolder.value.lastScannedBarcode == barcode) return

        val barrels: MutableList<ScannerBralaZa> = stateHolder.value.barrels.toMutableList()
        // Matching works on code and name pairs, and a null index means no barrel matched.
        val matchedIndex = barrelBarcodeHandler.findBarrelIndex(
            barcode = barcode,
            barrels =  barrels.map { barrel ->
                BarrelCodeName(code = barrel.code, name = barrel.name)
            }
        )
        val matchedBarrel = if (matchedIndex != null) barrels[matchedIndex] else null

        if (matchedBarrel == null) showUnknownBarrel(barcode)

        when {
            matchedBarrel != null && matchedIndex != null -> {
                // selectedBarcode holds the barcode of an undone selection, so this case is
                // checked before the selected flag. Otherwise a barrel that was just undone would
                // be selected again without asking.
                val isScanRepeat = stateHolder.value.selectedBarcode == barcode
                when {
                    isScanRepeat -> showReselectBarrel(matchedBarrel.name, barcode)
                    !matchedBarrel.isSelected -> markBarrelSelected(barrels, matchedIndex, barcode)
                    matchedBarrel.isSelected -> showAlreadySelected(matchedBarrel.name, barcode)
                }
            }
        }

        // Feedback fires for matched and unknown barcodes alike, but not for the repeated reads
        // dropped above.
        viewModelScope.launch {
            uiEventChannel.emit(ViewEffect.TriggerScanFeedback)
        }
    }

    // Selects the undone barrel again and makes its barcode the last scanned one.
    private fun onReselectBarrel() {
        val barrels = stateHolder.value.barrels.toMutableList()
        val matchedBarcode = stateHolder.value.selectedBarcode
        // selectedBarcode is set only by onUndoSelection. Without it nothing is matched, and only
        // the state is rewritten.
        val matchedIndex = if (matchedBarcode != null) {
            barrelBarcodeHandler.findBarrelIndex(
                barcode = matchedBarcode,
                barrels = barrels.map { barrel ->
                    BarrelCodeName(code = barrel.code, name = barrel.name)
                }
            )
        } else {
            null
        }

        if (matchedIndex != null) {
            // Unlike markBarrelSelected, this leaves isUpdated as undo set it.
            val updatedBarrel = barrels[matchedIndex].copy(isSelected = true)
            barrels[matchedIndex] = updatedBarrel
        }

        val selectedCount = barrels.count { it.isSelected }
        // Example: a barrel matched by barcode 7 was undone and is now reselected. It becomes
        // selected, selectedBarcode returns to null and lastScannedBarcode becomes 7, so an
        // immediate rescan of 7 is ignored.
        reduceState { state ->
            state.copy(
                barrels = barrels,
                lastScannedBarcode = matchedBarcode,
                selectedBarcode = null,
                selectedCount = selectedCount,
            )
        }

        if (matchedIndex != null) {
            viewModelScope.launch {
                effectChannel.emit(UiEvent.ShowBarrelSelectedSnackbar(barrels[matchedIndex].name))
            }
        }
    }

    /**
     * Works on the caller's copied list: it replaces the barrel at index with a selected and
     * updated copy, then recounts the selection over the whole list.
     */
    private fun markBarrelSelected(barrels: MutableList<ScannerBralaZa>, index: Int, barcode: String) {
        val updatedBarrel = barrels[index].copy(isSelected = true, isUpdated = true)
        barrels[index] = updatedBarrel
        val selectedCount = barrels.count { it.isSelected }
        reduceState { state ->
            state.copy(
                barrels = barrels,
                lastScannedBarcode = barcode,
                selectedCount = selectedCount,
            )
        }

        viewModelScope.launch {
            effectChannel.emit(UiEvent.ShowBarrelSelectedSnackbar(barrels[index].name))
        }
    }

    /*============ UI Logic ============*/

    private fun onScreenInit(barrels: List<ScannerBralaZa>, batchCode: String) {
        // The count comes from the incoming list, so barrels that are already selected when the
        // screen opens are included.
        val selectedCount = barrels.count { it.isSelected }
        reduceState { state ->
            state.copy(
                barrels = barrels,
                batchCode = batchCode,
                selectedCount = selectedCount,
            )
        }

        viewModelScope.launch {
            effectChannel.emit(UiEvent.ShowDefaultSnackbar)
        }
    }

    private fun navigateBack() {
        viewModelScope.launch {
            uiEventChannel.emit(ViewEffect.NavigateBack)
        }
    }

    private fun updateBarcodeOutline(barcodeOutline: BarcodeOutline?) {
        reduceState { state ->
            state.copy(barcodeOutline = barcodeOutline)
        }
    }

    /**
     * Sets only lastScannedBarcode, so repeated reads of an already selected barrel are silenced
     * without changing any barrel.
     */
    private fun showAlreadySelected(barrelName: String, barcode: String) {
        reduceState { state ->
            state.copy(lastScannedBarcode = barcode)
        }

        viewModelScope.launch {
            effectChannel.emit(UiEvent.ShowBarrelAlreadySelectedSnackbar(barrelName))
        }
    }

    private fun onScannerIdle() {
        // Clearing both barcodes ends any pending reselect and lets the last code be scanned
        // again.
        reduceState { state ->
            state.copy(
                selectedBarcode = null,
                lastScannedBarcode = null,
            )
        }
        viewModelScope.launch {
            // Only show the default snackbar if it isn't already the latest replayed event.
            val firstEvent = effectChannel.first()
            if (firstEvent != UiEvent.ShowDefaultSnackbar) {
                effectChannel.emit(UiEvent.ShowDefaultSnackbar)
            }
        }
    }

    /**
     * Leaves selectedBarcode set, so the barrel stays pending until OnReselectBarrel, undo or
     * idle.
     */
    private fun showReselectBarrel(barrelName: String, barcode: String) {
        reduceState { state ->
            state.copy(lastScannedBarcode = barcode)
        }

        viewModelScope.launch {
            effectChannel.emit(UiEvent.ShowReselectBarrelSnackbar(barrelName))
        }
    }

    /**
     * Clears any pending reselect, so a later scan of an undone barcode is treated as a fresh
     * match.
     */
    private fun showUnknownBarrel(barcode: String) {
        reduceState { state ->
            state.copy(
                lastScannedBarcode = barcode,
                selectedBarcode = null,
            )
        }

        viewModelScope.launch {
            effectChannel.emit(UiEvent.ShowUnknownBarrelSnackbar(barcode))
        }
    }

    private fun setTorchEnabled(enabled: Boolean) {
        reduceState { state ->
            state.copy(torchEnabled = enabled)
        }
    }

    // Deselects the last scanned barrel and keeps its barcode so it can be reselected.
    private fun onUndoSelection() {
        val barrels = stateHolder.value.barrels.toMutableList()
        // lastScannedBarcode is set for every read that is not dropped, including unknown,
        // already-selected and reselect-prompt reads. Undo deselects whatever barrel matches it.
        val matchedBarcode = stateHolder.value.lastScannedBarcode
        val matchedIndex = if (matchedBarcode != null) {
            barrelBarcodeHandler.findBarrelIndex(
                barcode = matchedBarcode,
                barrels = barrels.map { barrel ->
                    BarrelCodeName(code = barrel.code, name = barrel.name)
                }
            )
        } else {
            null
        }

        if (matchedIndex != null) {
            // isUpdated is set true here too, so the barrel stays marked as changed even though it
            // is no longer selected.
            val updatedBarrel = barrels[matchedIndex].copy(isSelected = false, isUpdated = true)
            barrels[matchedIndex] = updatedBarrel
        }

        val selectedCount = barrels.count { it.isSelected }
        // Example: scanning 7 selected its barrel and moved the count from 2 to 3. Undo sets the
        // count back to 2, lastScannedBarcode to null and selectedBarcode to 7, so the next scan
        // of 7 asks to reselect.
        reduceState { state ->
            state.copy(
                barrels = barrels,
                lastScannedBarcode = null,
                selectedBarcode = matchedBarcode,
                selectedCount = selectedCount,
            )
        }
        viewModelScope.launch {
            effectChannel.emit(UiEvent.ShowDefaultSnackbar)
        }
    }

    /*======== Base Implementation ========*/

    private fun reduceState(reducer: (ScannerState) -> ScannerState) = viewModelScope.launch {
        // The reducer runs inside the launched coroutine, so it sees stateHolder.value as of when
        // that coroutine runs, not when reduceState was called.
        stateHolder.emit(reducer(stateHolder.value))
    }

    /**
     * This is the only public entry point. Each intent maps to exactly one private handler, and
     * the when covers every ScannerIntent subtype.
     */
    fun dispatch(intent: ScannerIntent) = when (intent) {
        is ScannerIntent.OnScreenInit -> onScreenInit(intent.barrels, intent.batchCode)
        ScannerIntent.OnBackPressed -> navigateBack()
        is ScannerIntent.OnTorchPressed -> setTorchEnabled(intent.isEnabled)
        is ScannerIntent.OnBarcodeScanned -> onBarcodeScanned(intent.barcode)
        ScannerIntent.OnUndoSelection -> onUndoSelection()
        is ScannerIntent.OnBarcodeOutlineFound -> updateBarcodeOutline(intent.barcodeOutline)
        ScannerIntent.OnScannerIdle -> onScannerIdle()
        ScannerIntent.OnReselectBarrel -> onReselectBarrel()
    }

    /**
     * One-off signals sent on uiEventFlow.
     */
    sealed class ViewEffect {
        data object NavigateBack : ViewEffect()
        data object TriggerScanFeedback : ViewEffect()
    }

    /**
     * Snackbar messages sent on effectFlow. Callers pass the barrel name into the barcode field,
     * except for ShowUnknownBarrelSnackbar, which gets the scanned barcode.
     */
    sealed class UiEvent {
        data object ShowDefaultSnackbar : UiEvent()
        data class ShowBarrelAlreadySelectedSnackbar(val barcode: String) : UiEvent()
        data class ShowBarrelSelectedSnackbar(val barcode: String) : UiEvent()
        data class ShowReselectBarrelSnackbar(val barcode: String) : UiEvent()
        data class ShowUnknownBarrelSnackbar(val barcode: String) : UiEvent()
    }

    /**
     * Inputs the screen sends to dispatch.
     */
    sealed class ScannerIntent {
        data class OnScreenInit(val barrels: List<ScannerBralaZa>, val batchCode: String) : ScannerIntent()
        data object OnBackPressed : ScannerIntent()
        data class OnTorchPressed(val isEnabled: Boolean) : ScannerIntent()
        data class OnBarcodeScanned(val barcode: String) : ScannerIntent()
        data object OnUndoSelection : ScannerIntent()
        /**
         * A null outline is stored as it is, clearing any outline held in the state.
         */
        data class OnBarcodeOutlineFound(val barcodeOutline: BarcodeOutline?) : ScannerIntent()
        data object OnScannerIdle : ScannerIntent()
        data object OnReselectBarrel : ScannerIntent()
    }
}
