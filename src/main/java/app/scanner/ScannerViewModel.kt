/*
 * Holds the scanner screen's state and one-shot navigation events for a UI that reports user
 * actions through handleIntent. Torch and outline changes go through reduceState, which applies a
 * copy function to the current ScannerState and emits the result on the state flow. A back press
 * instead emits NavigateBack on a separate shared flow. Each action launches its own coroutine in
 * viewModelScope.
 */
package app.scanner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import barcodeScanner.BarcodeOutline
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ScannerViewModel : ViewModel() {
    private val state = MutableStateFlow(ScannerState())
    val uiState: StateFlow<ScannerState> = state.asStateFlow()

    /**
     * Created with no replay and no buffer. If nothing is collecting when NavigateBack is emitted,
     * the event is dropped; with collectors, emit waits until they take it.
     */
    private val intents = MutableSharedFlow<SideEffect>()
    val effects: SharedFlow<SideEffect> = intents.asSharedFlow()

    sealed class Intent2 {
        data object BackOnClick : Intent2()
        data class ToggleTorch(val isEnabled : Boolean) : Intent2()
        data class BarcodeOutlineFound(val barcodeOutline: BarcodeOutline?) : Intent2()
    }

    sealed class SideEffect {
        data object NavigateBack : SideEffect()
    }

    private fun reduceState(block: ScannerState.() -> ScannerState): Job =
        viewModelScope.launch {
            // state.value is read inside the launched coroutine, so the block applies to whatever
            // state is current when the coroutine runs, not when the intent arrived.
            state.emit(state.value.block())
        }

    private fun navigateBack(): Job =
        viewModelScope.launch {
            intents.emit(SideEffect.NavigateBack)
        }

    fun handleIntent(intent: Intent2) {
        when (intent) {
            is Intent2.ToggleTorch -> reduceState { copy(isTorchEnabled = intent.isEnabled) }
            is Intent2.BarcodeOutlineFound -> reduceState { copy(barcodeOutline = intent.barcodeOutline) }
            is Intent2.BackOnClick -> navigateBack()
        }
    }
}
