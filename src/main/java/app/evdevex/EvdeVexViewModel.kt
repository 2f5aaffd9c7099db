/*
 * Holds the screen state for three calculations: a typed volume to a dip, a typed dip to a volume,
 * and two dips to the volume between them. handleIntent routes each event to a handler. Each
 * handler first echoes the raw input into state, then validates it locally, and only then collects
 * a flow from DipRepository, mapping success or failure into fields and error flags. The first two
 * calculations share one state flow, and the two-dip calculation has its own. Every state change
 * goes through the two update helpers, which apply a reducer to the current value.
 */
package app.evdevex

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.NamedValue
import app.quameNex.DipRepository
import app.result.ApiResult2
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.withLeadingSpace
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EvdeVexViewModel(
    private val repository: DipRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * These values are read once at construction and never re-read. Missing keys fall back to
     * defaults, and the capacity default of -1.0 feeds straight into validateCapacityInput.
     */
    private val quameNexEndpoint = savedStateHandle.get<String>("quameNexEndpoint") ?: ""
    private val volumeUnit = savedStateHandle.get<String>("volumeUnit") ?: ""
    private val capacity = savedStateHandle.get<Double>("capacity") ?: -1.0

    /**
     * Initializers run in declaration order, so volumeUnit must stay above this line. If it were
     * moved below, getFormattedVolumeUnit would read it before it is set.
     */
    private val _evdeVexState = MutableStateFlow(DipOrVolumeCalcState(volumeUnit = getFormattedVolumeUnit()))
    val evdeVexStateFlow = _evdeVexState.asStateFlow()

    private val _volumeCalcState = MutableStateFlow(VolumeBetweenDipsCalcState(volumeUnit = getFormattedVolumeUnit()))
    val volumeCalcStateFlow = _volumeCalcState.asStateFlow()

    /**
     * With no replay, an event emitted while nothing is collecting eventFlow is dropped rather
     * than buffered.
     */
    private val _eventChannel = MutableSharedFlow<EvdeVexEvent>()
    val eventFlow = _eventChannel.asSharedFlow()

    /**
     * Each calculation starts its own coroutine, and nothing cancels earlier ones. Results from an
     * older request can therefore still reach state after a newer input.
     */
    fun handleIntent(intent: EvdeVexEvent) {
        when (intent) {
            is EvdeVexEvent.CalculateDip -> calculateDip(intent.value)
            is EvdeVexEvent.CalculateVolume -> calculateVolume(intent.value)
            is EvdeVexEvent.CalculateVolumeBetweenDips -> calculateVolumeBetweenDips(intent.dip1, intent.dip2)
            is EvdeVexEvent.ResetDip -> resetDip()
            is EvdeVexEvent.ResetCalcStates -> resetCalcStates()
        }
    }

    /**
     * Takes the typed volume text and produces a dip. The input checks run in order: blank, then
     * unparsable, then the capacity rules, and only input that passes all of them reaches the
     * repository.
     */
    private fun calculateDip(value: String) = viewModelScope.launch {
        // The raw text is stored before any check, so the field keeps showing what was typed even
        // when a later step returns early.
        updateDipState { copy(volumeValue = value) }

        // A blank entry clears the dip and every error flag, treating an emptied field as a reset
        // rather than an error.
        if (value.isBlank()) {
            updateDipState {
                copy(
                    dipValue = "",
                    volumeValue = value,
                    errorState = DipOrVolumeErrorState(
                        showInvalidVolume = false,
                        calculateDipOrVolumeErrorMessage = null,
                        showVolumeOverfillError = false
                    )
                )
            }
            return@launch
        }

        // Text that does not parse as a Double, such as "12a", blanks the dip and raises the
        // invalid-volume flag without calling the repository.
        val volume = value.toDoubleOrNull()
        if (volume == null) {
            updateDipState {
                copy(
                    dipValue = "",
                    errorState = DipOrVolumeErrorState(
                        showInvalidVolume = true,
                        calculateDipOrVolumeErrorMessage = "",
                        showVolumeOverfillError = false
                    )
                )
            }
            return@launch
        } else if (!validateCapacityInput(volume, value)) {
            return@launch
        }

        // SyncSuccess results are ignored here. Only Success and Failure change the dip fields.
        repository.calculateDip(quameNexEndpoint = quameNexEndpoint, volume).collect { result ->
            when (result) {
                is ApiResult2.SyncSuccess -> {}
                is ApiResult2.Success -> updateDipState {
                    copy(
                        dipValue = result.value,
                        errorState = DipOrVolumeErrorState(
                            showInvalidVolume = false,
                            calculateDipOrVolumeErrorMessage = null,
                            showVolumeOverfillError = false
                        )
                    )
                }

                is ApiResult2.Failure -> updateDipState {
                    copy(
                        dipValue = "",
                        errorState = DipOrVolumeErrorState(
                            showInvalidVolume = true,
                            calculateDipOrVolumeErrorMessage = "",
                            showVolumeOverfillError = false
                        )
                    )
                }

            }
        }
    }

    /**
     * Takes the typed dip text and produces a volume. Unlike calculateDip, it does not parse the
     * dip locally, so any non-blank text is passed to the repository as-is.
     */
    private fun calculateVolume(value: String) = viewModelScope.launch {
        updateDipState { copy(dipValue = value) }

        if (!validateDipInput(value)) {
            return@launch
        }

        repository.calculateVolume(quameNexEndpoint = quameNexEndpoint, value).collect { result ->
            when (result) {
                is ApiResult2.SyncSuccess -> {}
                is ApiResult2.Failure -> when (val errorMessage = (result.error as? NamedValue)?.value) {
                    is String -> updateDipState {
                        copy(
                            volumeValue = "",
                            errorState = DipOrVolumeErrorState(
                                showInvalidDip = false,
                                showInvalidVolume = false,
                                calculateDipOrVolumeErrorMessage = errorMessage,
                                showVolumeOverfillError = false
                            )
                        )
                    }

                    else -> updateDipState {
                        copy(
                            volumeValue = "",
                            errorState = DipOrVolumeErrorState(
                                showInvalidDip = true,
                                showInvalidVolume = false,
                                calculateDipOrVolumeErrorMessage = null,
                                showVolumeOverfillError = false
                            )
                        )
                    }
                }
                is ApiResult2.Success -> updateDipState {
                    // Only successful volumes go through formatNumberWithRounding. On failure, the
                    // volume field is emptied.
                    copy(
                        volumeValue = formatNumberWithRounding(result.value),
                        errorState = DipOrVolumeErrorState(
                            showInvalidDip = false,
                            showInvalidVolume = false,
                            calculateDipOrVolumeErrorMessage = null,
                            showVolumeOverfillError = false
                        )
                    )
                }
            }
        }
    }


    /**
     * Both dips are echoed into the second state flow before validation, so the inputs persist
     * even when the repository is not called.
     */
    private fun calculateVolumeBetweenDips(dip1: String, dip2: String) = viewModelScope.launch {
        updateVolumeState { copy(dip1Value = dip1, dip2Value = dip2) }

        if(!validateVolumeInputs(dip1, dip2)) {
            return@launch
        }

        repository.calculateVolumeBetweenDips(quameNexEndpoint = quameNexEndpoint, dip1, dip2).collect { result ->
            when (result) {
                is ApiResult2.SyncSuccess -> {}
                is ApiResult2.Success -> updateVolumeState {
                    copy(
                        volumeFromTwoDipsValue = formatNumberWithRounding(result.value.toDouble()),
                        errorState = VolumeBetweenDipsErrorState(calculateTwoDipErrorMessage = null)
                    )
                }

                is ApiResult2.Failure -> updateVolumeState {
                    copy(
                        volumeFromTwoDipsValue = "",
                        errorState = VolumeBetweenDipsErrorState(calculateTwoDipErrorMessage = (result.error as? NamedValue)?.value)
                    )
                }
            }
        }
    }

    private fun getFormattedVolumeUnit(): String {
        // parenthesize wraps the unit as "(L)" before withLeadingSpace is applied.
        return volumeUnit.parenthesize().withLeadingSpace()
    }

    /**
     * Resetting the dip emits a one-off event instead of changing state, so any effect depends on
     * whoever collects eventFlow.
     */
    private fun resetDip() = viewModelScope.launch {
        _eventChannel.emit(EvdeVexEvent.ResetDip)
    }

    /**
     * Both states are replaced with fresh defaults rather than copied, which drops every value and
     * error flag while keeping the formatted unit.
     */
    private fun resetCalcStates() {
        updateDipState { DipOrVolumeCalcState(volumeUnit = getFormattedVolumeUnit()) }
        updateVolumeState { VolumeBetweenDipsCalcState(volumeUnit = getFormattedVolumeUnit()) }
    }

    /**
     * Returns false only for blank input, after clearing the volume and every error. Any other
     * text counts as valid.
     */
    private fun validateDipInput(dipInput: String): Boolean {
        if (dipInput.isBlank()) {
            updateDipState {
                copy(
                    dipValue = dipInput,
                    volumeValue = "",
                    errorState = DipOrVolumeErrorState(
                        showInvalidDip = false,
                        showInvalidVolume = false,
                        calculateDipOrVolumeErrorMessage = null,
                        showVolumeOverfillError = false
                    )
                )
            }
            return false
        } else {
            return true
        }
    }

    /**
     * If either dip is blank, the previous result and error are cleared and the repository call is
     * skipped.
     */
    private fun validateVolumeInputs(dip1: String, dip2: String) = when {
        dip1.isBlank() -> {
            updateVolumeState { copy(volumeFromTwoDipsValue = "", errorState = VolumeBetweenDipsErrorState(calculateTwoDipErrorMessage = null)) }
            false
        }

        dip2.isBlank() -> {
            updateVolumeState { copy(volumeFromTwoDipsValue = "", errorState = VolumeBetweenDipsErrorState(calculateTwoDipErrorMessage = null)) }
            false
        }

        else -> true
    }

    /**
     * The cases are checked in order, and only the else branch lets the repository run. Zero is
     * checked first, so a volume of 0 clears the dip without an error even when capacity is below
     * zero. With the default capacity of -1.0, a volume of 5.0 hits the overfill branch, since 5.0
     * > -1.0.
     */
    private fun validateCapacityInput(volume: Double, volumeInput: String) = when {
        volume == 0.toDouble() -> {
            updateDipState { copy(dipValue = "", volumeValue = volumeInput, errorState = DipOrVolumeErrorState(showInvalidVolume = false, calculateDipOrVolumeErrorMessage = null, showVolumeOverfillError = false)) }
            false
        }
        volume > capacity -> {
            updateDipState { copy(dipValue = "", volumeValue = volumeInput, errorState = DipOrVolumeErrorState(showInvalidVolume = false, showVolumeOverfillError = true, calculateDipOrVolumeErrorMessage = "")) }
            false
        }
        // A volume exactly equal to capacity is answered locally with a dip of "0", without asking
        // the repository.
        volume == capacity -> {
            updateDipState { copy(dipValue = "0", volumeValue = volumeInput, errorState = DipOrVolumeErrorState(showInvalidVolume = false, calculateDipOrVolumeErrorMessage = null, showVolumeOverfillError = false)) }
            false
        }
        else -> {
            true
        }
    }

    private fun String.parenthesize() = "($this)"

    /**
     * Each update runs in its own coroutine in viewModelScope, and the reducer is applied to the
     * state value at the moment that coroutine runs.
     */
    private fun updateDipState(reducer: DipOrVolumeCalcState.() -> DipOrVolumeCalcState) {
        viewModelScope.launch {
            _evdeVexState.emit(_evdeVexState.value.reducer())
        }
    }

    private fun updateVolumeState(reducer: VolumeBetweenDipsCalcState.() -> VolumeBetweenDipsCalcState) {
        viewModelScope.launch {
            _volumeCalcState.emit(_volumeCalcState.value.reducer())
        }
    }

    private companion object

}
