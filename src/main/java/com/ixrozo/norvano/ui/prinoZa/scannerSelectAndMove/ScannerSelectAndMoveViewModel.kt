/*
 * Runs a scanner screen where the user first scans a barrel from a supplied list and then scans a
 * location, and each such pair is added to movedBarrels. The UI sends intents to dispatch, which
 * routes each one to a private handler. A handler reads the current ScannerUiState, picks an
 * outcome and applies it through launchUpdate. launchUpdate replaces the state and then emits a
 * one-off UiEffect, both in one coroutine. isBarrelMode switches between the two scan phases, and
 * lastBarcode and lastFailedBarcode stop a barcode that stays in view from being handled on every
 * frame.
 */
package com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.barcode.location.LocationBarcodeParser
import app.barcode.location.LocationDetails
import app.barrel.BarrelCodeName
import app.barrel.BarrelFinder
import barcodeScanner.BarcodeOutline
import barrel.SelectAndPrinoZa
import barrel.SelectAndMoveMovedBarrel
import barrel.toLocation
import uistate.ScannerUiState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.result.ApiResult2

/**
 * locationBarcodeHandler turns a location scan into an ApiResult2 of LocationDetails, and
 * barrelBarcodeHandler matches a scan against the barrel list by position.
 */
class ScannerSelectAndMoveViewModel(
    private val locationBarcodeHandler: LocationBarcodeParser,
    private val barrelBarcodeHandler: BarrelFinder
) : ViewModel() {

    /**
     * The single source of screen state; every change goes through updateState.
     */
    private val mutableState = MutableStateFlow(
        ScannerUiState()
    )
    val state: StateFlow<ScannerUiState> = mutableState.asStateFlow()

    /**
     * replay = 1 keeps the most recent effect, so a new collector receives it again, and
     * onScannerIdle checks that one cached effect to avoid repeating a prompt.
     */
    private val eventChannel = MutableSharedFlow<UiEffect>(replay = 1)
    val events = eventChannel.asSharedFlow()

    /**
     * Inputs from the screen; dispatch maps each one to exactly one private handler.
     */
    sealed class UiIntent {
        data class OnTorchPressed(val isEnabled: Boolean) : UiIntent()
        data object OnBackPressed : UiIntent()
        data class OnScreenInit(
            val barrels: List<SelectAndPrinoZa>,
            val batchCode: String
        ) : UiIntent()

        data class OnBarcodeScanned(val barcode: String) : UiIntent()
        data class OnBarcodeOutlineFound(val barcodeOutline: BarcodeOutline?) : UiIntent()
        data object OnScannerIdle : UiIntent()
        data object OnDeselectBarrel : UiIntent()
    }

    sealed class UiEffect {
        data object NavigateBack : UiEffect()
        data object ShowInvalidBarrelSnackbar : UiEffect()
        data object ShowInvalidLocationSnackbar : UiEffect()
        data object ShowBarrelAlreadyMovedSnackbar : UiEffect()
        data object ShowBarrelMovedSnackbar : UiEffect()
        data object ShowScanBarrelSnackbar : UiEffect()
        data object ShowScanLocationSnackbar : UiEffect()
        data object TriggerScanFeedback : UiEffect()
    }

    fun dispatch(intent: UiIntent) {
        when (intent) {
            is UiIntent.OnScreenInit -> initScreen(intent.barrels, intent.batchCode)
            is UiIntent.OnBackPressed -> navigateBack()
            is UiIntent.OnTorchPressed -> onTorchToggled(intent.isEnabled)
            is UiIntent.OnBarcodeScanned -> onBarcodeScanned(intent.barcode)
            is UiIntent.OnBarcodeOutlineFound -> onBarcodeOutlineFound(intent.barcodeOutline)
            UiIntent.OnScannerIdle -> onScannerIdle()
            UiIntent.OnDeselectBarrel -> resetSelection()
        }
    }

    /**
     * Returns to the barrel phase without clearing lastFailedBarcode, so a code that failed
     * earlier is still skipped.
     */
    private fun resetSelection() {
        launchUpdate(
            { currentState ->
                currentState.copy(
                    isBarrelMode = true,
                    selectedBarrelId = null,
                    selectedBarrelName = "",
                    lastBarcode = ""
                )
            },
            { UiEffect.ShowScanBarrelSnackbar }
        )
    }

    private suspend fun emitEffect(buildEffect: () -> UiEffect) {
        this.eventChannel.emit(buildEffect())
    }

    /**
     * Builds the new state from the value read at call time and emits it as a whole.
     */
    private suspend fun updateState(transform: (ScannerUiState) -> ScannerUiState) {
        this.mutableState.emit(transform(mutableState.value))
    }

    /**
     * Both arguments are optional; the state change runs before the effect in the same coroutine,
     * so anything reacting to the effect already sees the new state.
     */
    private fun launchUpdate(
        transform: ((ScannerUiState) -> ScannerUiState)? = null,
        buildEffect: (() -> UiEffect)? = null
    ) {
        viewModelScope.launch {
            transform?.let { transform ->
                updateState(transform)
            }
            buildEffect?.let { buildEffect ->
                emitEffect(buildEffect)
            }
        }
    }

    /**
     * Replaces only the barrel list and batch code; movedBarrels and any selection are kept as
     * they were.
     */
    private fun initScreen(barrels: List<SelectAndPrinoZa>, batchCode: String) {
        launchUpdate(
            { currentState ->
                currentState.copy(
                    barrels = barrels,
                    batchCode = batchCode,
                )
            },
            { UiEffect.ShowScanBarrelSnackbar }
        )
    }

    private fun navigateBack() {
        launchUpdate(null, { UiEffect.NavigateBack })
    }

    /**
     * The phase flag alone decides whether the code is treated as a barrel or a location.
     */
    private fun onBarcodeScanned(barcode: String) {
        if(mutableState.value.isBarrelMode) {
            handleBarrelScan(barcode)
        } else {
            handleLocationScan(barcode)
        }

    }

    private fun handleBarrelScan(barcode: String) {
        // Ignore a barcode that was just handled
        if (barcode != mutableState.value.lastBarcode &&
            barcode != mutableState.value.lastFailedBarcode)
        {
            val currentBarrels = mutableState.value.barrels.toMutableList()
            // The code/name pairs are built in the same order as barrels, so the returned index
            // (null when nothing matches) points straight into currentBarrels.
            val index = barrelBarcodeHandler.findBarrelIndex(
                barcode,
                currentBarrels.map { BarrelCodeName(it.code, it.name) }
            )

            val foundBarrel = index?.let { currentBarrels[it] }
            val movedBarrels = mutableState.value.movedBarrels.toMutableList()

            // Feedback fires for every barcode that passes the repeat check, before its outcome is
            // known and whether or not it matches.
            triggerScanFeedback()

            if (foundBarrel != null) {
                // A barrel counts as moved if it is flagged as moved or already recorded in
                // movedBarrels; for example, if movedBarrels holds id 7, scanning barrel 7 shows
                // ShowBarrelAlreadyMovedSnackbar and the screen stays in the barrel phase.
                val alreadyMoved = foundBarrel.isMoved || movedBarrels.indexOfFirst { it.id == foundBarrel.id } != -1
                if(!alreadyMoved) {
                    launchUpdate(
                        {currentState ->
                            currentState.copy(
                                isBarrelMode = false,
                                selectedBarrelId = foundBarrel.id,
                                selectedBarrelName = foundBarrel.name,
                                lastBarcode = barcode
                            )
                        },
                        { UiEffect.ShowScanLocationSnackbar }
                    )
                } else {
                    // The screen stays in the barrel phase; lastBarcode holds this code, so
                    // rescanning it is skipped until another code is handled or the scanner goes
                    // idle.
                    launchUpdate(
                        { currentState ->
                            currentState.copy(
                                selectedBarrelName = foundBarrel.name,
                                lastBarcode = barcode,
                                lastFailedBarcode = ""
                            )
                        },
                        { UiEffect.ShowBarrelAlreadyMovedSnackbar }
                    )
                }
            } else {
                // Storing the unknown code as lastBarcode keeps the snackbar from repeating while
                // the code stays in view.
                if(barcode != mutableState.value.lastFailedBarcode){
                    launchUpdate(
                        { currentState ->
                            currentState.copy(lastBarcode = barcode)
                        },
                        { UiEffect.ShowInvalidBarrelSnackbar }
                    )
                }
            }
        }
    }

    /**
     * Storing the code in lastFailedBarcode means an unparsable location is reported once, not on
     * every frame.
     */
    private fun showInvalidLocationFeedback(barcode: String){
        launchUpdate(
            { currentState ->
                currentState.copy(lastFailedBarcode = barcode)
            },
            { UiEffect.ShowInvalidLocationSnackbar }
        )
    }

    private fun handleLocationScan(barcode: String) {
        // Ignore a barcode that was just handled
        if (barcode != mutableState.value.lastBarcode &&
            barcode != mutableState.value.lastFailedBarcode)
        {
            triggerScanFeedback()

            val location = locationBarcodeHandler.parseBarcode(barcode)
            // Any result other than Success or Failure is ignored.
            when (location) {
                is ApiResult2.Success -> {
                    handleLocationFound(location.value, barcode)
                }
                is ApiResult2.Failure -> {
                    showInvalidLocationFeedback(barcode)
                }
                else -> Unit
            }
        }

    }

    /**
     * Precondition: selectedBarrelId must match a barrel in barrels, because first throws
     * NoSuchElementException otherwise; a successful barrel scan sets it before the phase
     * switches.
     */
    private fun handleLocationFound(location: LocationDetails, barcode: String) {
        val currentMovedBarrels = mutableState.value.movedBarrels.toMutableList()
        val currentBarrels = mutableState.value.barrels.toMutableList()
        currentBarrels.first {it.id == mutableState.value.selectedBarrelId}.let { barrel ->
            currentMovedBarrels.add(
                SelectAndMoveMovedBarrel(
                    id = barrel.id,
                    location = location.toLocation()
                )
            )

            // The location code goes into lastFailedBarcode, so back in the barrel phase the
            // still-visible location label is skipped rather than reported as an invalid barrel;
            // selectedBarrelId and the name stay set until idle or deselect.
            launchUpdate(
                { currentState ->
                    currentState.copy(
                        movedBarrels = currentMovedBarrels,
                        isBarrelMode = true,
                        lastBarcode = "",
                        lastFailedBarcode = barcode
                    )
                },
                { UiEffect.ShowBarrelMovedSnackbar }
            )
        }
    }

    /**
     * A null outline is stored as it is, which clears the outline.
     */
    private fun onBarcodeOutlineFound(barcodeOutline: BarcodeOutline?) {
        launchUpdate(
            { currentState ->
                currentState.copy(
                    barcodeOutline = barcodeOutline
                )
            },
            null
        )
    }

    /**
     * Only the latest effect is cached, so any later effect, including TriggerScanFeedback, makes
     * the prompt appear again on the next idle.
     */
    private fun onScannerIdle() {
        viewModelScope.launch {
            if(mutableState.value.isBarrelMode){
                if(eventChannel.replayCache.firstOrNull() != UiEffect.ShowScanBarrelSnackbar){
                    // Clearing both remembered barcodes lets the same code be handled again after
                    // the scanner has been idle.
                    launchUpdate(
                        { currentState ->
                            currentState.copy(
                                selectedBarrelId = null,
                                selectedBarrelName = "",
                                lastBarcode = "",
                                lastFailedBarcode = ""
                            )
                        },
                        { UiEffect.ShowScanBarrelSnackbar }
                    )
                }
            } else {
                // In the location phase the selected barrel is kept, and only the prompt is
                // repeated.
                if(eventChannel.replayCache.firstOrNull() != UiEffect.ShowScanLocationSnackbar){
                    launchUpdate(
                        null,
                        { UiEffect.ShowScanLocationSnackbar }
                    )
                }
            }
        }
    }

    private fun onTorchToggled(enabled: Boolean) {
        launchUpdate(
            { currentState ->
                currentState.copy(isTorchEnabled = enabled)
            },
            null
        )
    }
    /**
     * Runs in its own coroutine, separate from the outcome's launchUpdate, and changes no state.
     */
    private fun triggerScanFeedback() {
        viewModelScope.launch {
            emitEffect { UiEffect.TriggerScanFeedback }
        }
    }

    private companion object
}
