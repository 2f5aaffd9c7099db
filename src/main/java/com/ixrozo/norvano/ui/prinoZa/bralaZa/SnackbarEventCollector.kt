/*
 * Turns each event from the view model into a snackbar operation on the shared SnackbarHostState.
 * As a flow collector it starts a separate coroutine in the held scope for each event, so
 * collecting the next event never waits for a snackbar to close. ShowErrorSnackbar and
 * ShowFailureSnackbar dismiss the current snackbar before showing their own, so a newer event of
 * those kinds replaces the older snackbar instead of queuing behind it.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import bralaza.BralaZaState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class SnackbarEventCollector(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: BralaZaViewModel,
    private val state: State<BralaZaState>
) : FlowCollector<BralaZaViewModel.BralaZaEvent> {

    /**
     * Returns as soon as the coroutine is launched; an exception inside that coroutine goes to the
     * held scope, not to the flow that is being collected.
     */
    override suspend fun emit(value: BralaZaViewModel.BralaZaEvent) {
        // Each branch builds a new helper for the event and calls its invoke inside the launched
        // coroutine; events with no matching branch are ignored.
        when (value) {
            is BralaZaViewModel.BralaZaEvent.ShowScannedBarrelFoundSnackBar ->
                scope.launch { ShowSuccessSnackbarCoroutine(snackbarHostState, value, viewModel).run { invoke() } }
            is BralaZaViewModel.BralaZaEvent.ShowScannedBarrelAlreadySelectedSnackBar ->
                scope.launch { ShowWarningSnackbarCoroutine(snackbarHostState, value, viewModel).run { invoke() } }
            is BralaZaViewModel.BralaZaEvent.ShowScannedBarrelNotFoundSnackBar ->
                scope.launch { ShowErrorSnackbarCoroutine(snackbarHostState, state).run { invoke() } }
            is BralaZaViewModel.BralaZaEvent.ShowScanToMoveScanBarrelSnackbar ->
                scope.launch { ShowDefaultSnackbarCoroutine(snackbarHostState).run { invoke() } }
            is BralaZaViewModel.BralaZaEvent.ShowScanToPrinoZaSelectedSnackbar ->
                scope.launch { ShowSuccessWithActionCoroutine(snackbarHostState, viewModel, state).run { invoke() } }
            is BralaZaViewModel.BralaZaEvent.ShowScanToPrinoZaMovedSnackbar ->
                scope.launch { ShowDismissibleSuccessCoroutine(snackbarHostState, viewModel, state).run { invoke() } }
            is BralaZaViewModel.BralaZaEvent.DismissCurrentSnackbar ->
                scope.launch { DismissSnackbarCoroutine(snackbarHostState).run { invoke() } }
            is BralaZaViewModel.BralaZaEvent.ShowScanToMoveInvalidBarrelSnackbar -> {
                // Invalid-barrel events use ShowErrorSnackbar, whose message includes the current
                // scanned barcode from state.
                scope.launch {
                    val showErrorSnackbar = ShowErrorSnackbar(snackbarHostState, viewModel, state)
                    showErrorSnackbar.run(scope)
                }
            }
            is BralaZaViewModel.BralaZaEvent.ShowScanToMoveInvalidLocationSnackbar -> {
                // Invalid-location events show the generic failure snackbar, which needs no state.
                scope.launch {
                    val showFailureSnackbar = ShowFailureSnackbar(snackbarHostState, viewModel)
                    showFailureSnackbar.run(scope)
                }
            }
            else -> Unit
        }
    }
}
