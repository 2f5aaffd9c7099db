/*
 * Builds the barcode scanning screen: a scaffold with a snackbar host, wrapping a box where the
 * camera handler sits under the scanner overlay. Detected barcodes and found outlines go from the
 * camera handler out through the caller's callbacks. The caller then passes the outline back in as
 * outline so the overlay can draw it. So the overlay only shows an outline after the caller stores
 * the value it got from barcodeOutlineFound.
 */
package prinoZa.component

import androidx.compose.material3.SnackbarHostState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import barcodeScanner.BarcodeOutline
import barcodeScanner.BarcodeScannerCameraHandler
import barcodeScanner.BarcodeScannerOverlay
import com.ixrozo.norvano.R

@Composable
fun PrinoZaScanner(
    modifier: Modifier = Modifier,
    title: String? = null,
    snackBarHostState: SnackbarHostState,
    backOnClick: () -> Unit,
    torchOnClick: (Boolean) -> Unit,
    torchOn: Boolean,
    barcodeDetected: (String, String) -> Unit,
    barcodeOutlineFound: (BarcodeOutline?) -> Unit,
    outline: BarcodeOutline?,
    onScannerIdle: () -> Unit,
) {
    Scaffold(
        snackbarHost = {
            SnackbarHost(
                hostState = snackBarHostState,
                snackbar = { snackbarData -> Snackbar(snackbarData) }
            )
        }
    ) { padding ->
        // The scaffold padding is read but not applied to the content.
        padding.calculateTopPadding()
        // Children are drawn in order, so the overlay is painted over the camera view. Because of
        // fillMaxSize, both fill the whole screen.
        Box(
            modifier = modifier.fillMaxSize()
        ) {
            BarcodeScannerCameraHandler(
                barcodeAllowScanning = torchOn,
                barcodeDetected = barcodeDetected,
                barcodeOutlineFound = barcodeOutlineFound,
                onScannerIdle = { onScannerIdle() }
            )
            // The torch icon comes from a selector drawable, and torchOn tells the overlay which
            // state to show.
            BarcodeScannerOverlay(
                text = title,
                backOnClick = backOnClick,
                iconRes = R.drawable.torch_selector_icon_24,
                torchOnClick = torchOnClick,
                torchOn = torchOn,
                barcodeOutline = outline
            )
        }
    }
}
