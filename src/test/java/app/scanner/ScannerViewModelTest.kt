/*
 * Drives ScannerViewModel through handleIntent and reads its results in two places: uiState for
 * the torch and barcode outline, and the effects flow for one-off navigation. A coroutine on the
 * main dispatcher collects effects into a list. idle() runs the main looper, so queued work,
 * including that collector, has run before each check.
 */
package app.scanner

import android.os.Looper
import barcodeScanner.BarcodeOutline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScannerViewModelTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun torchOutlineAndBackReachTheScannerScreen() {
        val viewModel = ScannerViewModel()
        val effects = mutableListOf<ScannerViewModel.SideEffect>()
        // Collecting starts before any intent is sent and is cancelled at the end, so the list
        // holds exactly the effects this test produced.
        val collector = CoroutineScope(Dispatchers.Main).launch { viewModel.effects.collect { effects.add(it) } }
        idle()

        val outline = BarcodeOutline(10f, 20f, 140f, 60f)
        viewModel.handleIntent(ScannerViewModel.Intent2.ToggleTorch(true))
        viewModel.handleIntent(ScannerViewModel.Intent2.BarcodeOutlineFound(outline))
        idle()
        assertTrue(viewModel.uiState.value.isTorchEnabled)
        assertEquals(outline, viewModel.uiState.value.barcodeOutline)

        // the scanner going idle clears the outline and leaves the torch as it was
        viewModel.handleIntent(ScannerViewModel.Intent2.BarcodeOutlineFound(null))
        idle()
        assertNull(viewModel.uiState.value.barcodeOutline)
        assertTrue(viewModel.uiState.value.isTorchEnabled)

        viewModel.handleIntent(ScannerViewModel.Intent2.BackOnClick)
        idle()
        assertEquals(listOf(ScannerViewModel.SideEffect.NavigateBack), effects)
        collector.cancel()
    }
}
