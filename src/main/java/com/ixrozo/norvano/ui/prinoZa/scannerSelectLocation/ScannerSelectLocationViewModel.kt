/*
 * Drives a location-barcode scanning screen: the UI passes ScanIntent values to onIntent, which
 * either copies new fields into the ScanUiState held in a StateFlow or emits a one-shot ScanEffect
 * on a SharedFlow that replays its last value. Every change goes through launchUpdate, which
 * starts a coroutine in viewModelScope so callers never suspend. A scanned barcode is parsed
 * synchronously, and only the resulting effect is emitted later.
 */
package com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResult2
import app.barcode.location.LocationBarcodeParser
import app.barcode.location.LocationDetails
import barcodeScanner.BarcodeOutline
import com.ixrozo.norvano.ui.prinoZa.ScanUiState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class ScannerSelectLocationViewModel(
    private val locationBarcodeHandler: LocationBarcodeParser,
) : ViewModel() {
    private val state: MutableStateFlow<ScanUiState> = MutableStateFlow(ScanUiState())
    /**
     * replay = 1 keeps the latest effect for any collector that subscribes later, and observeIdle
     * reads that same buffered value.
     */
    private val effectChannel = MutableSharedFlow<ScanEffect>(replay = 1)

    sealed class ScanEffect {
        data object ShowDefaultSnackbar : ScanEffect()
        data class ShareLocationDetails(
            val locationDetails: LocationDetails,
        ) : ScanEffect()

        data object ShowInvalidBarcodeSnackbar : ScanEffect()
        data object NavigateBack : ScanEffect()
    }

    val uiState = state.asStateFlow()

    val effects = effectChannel.asSharedFlow()

    /**
     * Queues the default snackbar as the first effect when the view model is created.
     */
    init {
        launchUpdate(
            effect = { ScanEffect.ShowDefaultSnackbar },
        )
    }

    sealed class ScanIntent {
        data object OnBackPressed : ScanIntent()
        data class OnTorchPressed(val isTorchOn: Boolean) : ScanIntent()
        data class OnBarcodeScanned(val barcode: String) : ScanIntent()
        data object OnScannerIdle : ScanIntent()
        data class OnBarcodeOutlineFound(val barcodeOutline: BarcodeOutline?) : ScanIntent()
    }

    fun onIntent(intent: ScanIntent) {
        when (intent) {
            is ScanIntent.OnBackPressed -> navigateBack()
            is ScanIntent.OnTorchPressed -> setTorch(intent.isTorchOn)
            is ScanIntent.OnBarcodeScanned -> handleScannedBarcode(intent.barcode)
            is ScanIntent.OnBarcodeOutlineFound -> showBarcodeOutline(intent.barcodeOutline)
            is ScanIntent.OnScannerIdle -> observeIdle()
        }
    }

    /**
     * When both lambdas are given, the state update finishes before the effect is emitted, because
     * both run in the same coroutine.
     */
    private fun launchUpdate(
        update: (ScanUiState.() -> ScanUiState)? = null,
        effect: (() -> ScanEffect)? = null,
    ) {
        viewModelScope.launch {
            update?.let { updateState(it) }
            effect?.let { emitEffect(it) }
        }
    }

    /**
     * The lambda receives the current state as its receiver, so copy(isTorchOn = true) leaves
     * barcodeOutline unchanged.
     */
    private suspend fun updateState(
        update: ScanUiState.() -> ScanUiState,
    ) = state.emit(state.value.update())

    /**
     * With one replay slot and no extra buffer, emit may suspend while a subscriber has not yet
     * taken the buffered effect.
     */
    private suspend fun emitEffect(
        effect: () -> ScanEffect,
    ) = effectChannel.emit(effect())

    private fun navigateBack() {
        launchUpdate(
            effect = { ScanEffect.NavigateBack },
        )
    }

    private fun showBarcodeOutline(barcodeOutline: BarcodeOutline?) {
        launchUpdate(
            update = { copy(barcodeOutline = barcodeOutline) },
        )
    }

    private fun handleScannedBarcode(barcode: String) {
        // Any result that is neither Success nor Failure is ignored, which leaves both state and
        // effects unchanged.
        when (val result = locationBarcodeHandler.parseBarcode(barcode = barcode)) {
            is ApiResult2.Success -> {
                launchUpdate(
                    effect = { ScanEffect.ShareLocationDetails(locationDetails = result.value) },
                )
            }
            is ApiResult2.Failure -> {
                launchUpdate(
                    effect = { ScanEffect.ShowInvalidBarcodeSnackbar },
                )
            }
            else -> Unit
        }
    }

    // Shows the default snackbar again unless it is already the last replayed effect.
    private fun observeIdle() {
        // first() on this replaying flow returns the buffered last effect at once; if nothing has
        // been emitted yet, it suspends until an effect arrives.
        viewModelScope.launch {
            val latest = effectChannel.first()
            // The check compares by equality, so it is true for every other effect. For example,
            // after ShareLocationDetails it queues the default snackbar again.
            if (latest != ScanEffect.ShowDefaultSnackbar) {
                launchUpdate(
                    effect = { ScanEffect.ShowDefaultSnackbar },
                )
            }
        }
    }

    /**
     * Only stores the requested flag in the UI state.
     */
    private fun setTorch(torchOn: Boolean) {
        launchUpdate(
            update = { copy(isTorchOn = torchOn) },
        )
    }
}
