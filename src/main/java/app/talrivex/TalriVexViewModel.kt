/*
 * Screen ViewModel that restores vessel details from saved state, exposes them as a StateFlow and
 * turns user intents into one-shot side effects. onIntent routes each intent. The barrel-list
 * intent sets a loading flag, calls the use case with the vessel id, and emits either a navigation
 * event carrying the returned field model or an error alert, then clears the flag. Every state
 * change goes through reduceState.
 */
package app.talrivex

import app.model2.FieldModel
import app.vessel3.VesselDetailsModel
import com.ixrozo.norvano.AppError
import app.result.ApiResult2
import usecases.GetBarrelGroupListUseCase
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TalriVexViewModel(
    val getTalriVexUseCase: GetBarrelGroupListUseCase,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Null when the key is absent; the state then keeps the default vesselDetails from
     * VesselState().
     */
    private val vesselDetails = savedStateHandle.get<VesselDetailsModel>("vesselDetails")

    private val _state = MutableStateFlow(VesselState())
    val state = _state.asStateFlow()

    /**
     * With default settings this flow keeps no replay, so an event emitted while nothing collects
     * is dropped.
     */
    private val _events = MutableSharedFlow<SideEffect>()
    val events = _events.asSharedFlow()

    init {
        vesselDetails?.let { vesselDetails ->
            reduceState {
                copy(vesselDetails = vesselDetails)
            }
        }
    }

    fun onIntent(intent: ViewIntent) {
        when (intent) {
            ViewIntent.OnBackPressed -> navigateBack()
            ViewIntent.OnBarrelListPressed -> onBarrelListPressed()
        }
    }

    private fun navigateBack() = viewModelScope.launch {
        _events.emit(SideEffect.NavigateBack)
    }

    private fun onBarrelListPressed() = viewModelScope.launch {
        reduceState {
            copy(isLoading = true)
        }
        // Without restored vessel details the coroutine ends here and the use case is not called.
        val vesselDetails = _state.value.vesselDetails ?: return@launch
        // The result is matched as Success, as Failure, or as any other ApiResult2 subtype.
        when (val result = getTalriVexUseCase.execute(vesselDetails.id)) {
            is ApiResult2.Success -> {
                _events.emit(
                    SideEffect.NavigateToBarrelList(
                        result.value,
                        _state.value.vesselDetails?.id?.toInt(),
                    )
                )
                reduceState {
                    copy(isLoading = false)
                }
            }

            is ApiResult2.Failure -> {
                // The failure's error is cast to AppError before it is shown.
                _events.emit(SideEffect.ShowErrorAlert(result.error as AppError))
                reduceState {
                    copy(isLoading = false)
                }
            }

            else -> {
                // Any result other than Success or Failure is reported as an offline error.
                _events.emit(SideEffect.ShowErrorAlert(AppError.OfflineError()))
                reduceState {
                    copy(isLoading = false)
                }
            }
        }
    }

    private fun reduceState(reducer: VesselState.() -> VesselState) {
        // The reducer runs on the current value inside a newly launched coroutine, and its output
        // becomes the new state.
        viewModelScope.launch { _state.emit(_state.value.reducer()) }
    }

    sealed class SideEffect {
        data object NavigateBack : SideEffect()
        data class NavigateToBarrelList(
            val field: FieldModel,
            val id: Int?
        ) : SideEffect()

        data class ShowErrorAlert(val error: AppError) : SideEffect()
    }

    sealed class ViewIntent {
        data object OnBackPressed : ViewIntent()
        data object OnBarrelListPressed : ViewIntent()
    }
}
