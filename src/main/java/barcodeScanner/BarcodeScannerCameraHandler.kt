/*
 * Runs a back-camera barcode scanner in Compose and reports each barcode value once, after it
 * appears in two analyzed frames in a row, together with an outline of its box in view
 * coordinates. The controller, executor and scanner are remembered for the whole composition and
 * released together on dispose. The analyzer runs on the single-thread executor and toggles a
 * boolean state that keys the idle timer, so the idle callback fires three seconds after the last
 * toggle.
 */
package barcodeScanner

import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.mlkit.vision.MlKitAnalyzer
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import com.google.mlkit.vision.barcode.BarcodeScanning
import kotlinx.coroutines.delay
import java.util.concurrent.Executors

@Composable
fun BarcodeScannerCameraHandler(
    barcodeAllowScanning: Boolean,
    barcodeDetected: (String, String) -> Unit,
    barcodeOutlineFound: (BarcodeOutline?) -> Unit,
    onScannerIdle: () -> Unit
) {
    // 1. Setup Camera and ML Kit
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val previewView = remember { PreviewView(context) }
    val cameraController = remember { LifecycleCameraController(context) }
    val executor = remember { Executors.newSingleThreadExecutor() }
    val scanner = remember { BarcodeScanning.getClient() }
    var barcodeIsScanning by remember { mutableStateOf(false) }
    // The analyzer is cleared before the executor and scanner are shut, so no new frame is sent to
    // a closed scanner.
    DisposableEffect(Unit) {
        onDispose {
            cameraController.clearImageAnalysisAnalyzer()
            executor.shutdown()
            scanner.close()
        }
    }

    // Runs once per composition; the three local variables live in the analyzer closure and are
    // only touched on the single executor thread.
    LaunchedEffect(null) {
        var previousBarcode: String? = null
        var previousCode: String? = null
        var reportedBarcode: String? = null;
        // 2. Setup Analyzer
        val analyzer = MlKitAnalyzer(
            listOf(scanner),
            ImageAnalysis.COORDINATE_SYSTEM_VIEW_REFERENCED,
            executor
        ) { result ->

            // Update UI with the result
            var barcode = result.getValue(scanner)?.getOrNull(0)
            // Only the first barcode in the frame is considered.
            val barcodeValue = barcode?.rawValue
            if (barcode != null && barcodeValue != null) {
                // A frame without a barcode leaves previousCode unchanged but clears
                // reportedBarcode, so the sequence A, nothing, A reports A again on the third
                // frame.
                previousCode = barcodeValue;

                // check if we have found the same code twice in a row
                if(previousBarcode == barcodeValue) {

                    // check if we haven't reported this code yet
                    if(reportedBarcode != barcodeValue) {
                        // call the response
                        barcodeDetected(barcodeValue, barcode.format.toString())
                    }
                    // Keeps a steady code from being reported again on every later frame.
                    reportedBarcode = barcodeValue;

                    // flip the key so the idle timer starts again
                    barcodeIsScanning = !barcodeIsScanning
                }
            } else {
                // We've detected nothing
                reportedBarcode = null
            }

            // Update UI with the outline
            barcode?.boundingBox?.let { barcodeOutlineFound(expandRect(it)) } ?: barcodeOutlineFound(null)

            // update the new barcode
            previousBarcode = previousCode;
        }

        // 3. Bind Camera
        cameraController.setImageAnalysisAnalyzer(executor, analyzer)
        cameraController.setEnabledUseCases(CameraController.IMAGE_ANALYSIS)
        cameraController.bindToLifecycle(lifecycleOwner)
        cameraController.cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        previewView.controller = cameraController
    }

    // Called on every recomposition, so the torch follows barcodeAllowScanning.
    cameraController.enableTorch(barcodeAllowScanning);

    // UI Layer
    CameraPreview(previewView)

    // Each toggle from the analyzer restarts the timer; the timer also starts on first
    // composition, before any scan.
    IdleTimer(barcodeIsScanning, onScannerIdle);
}

/**
 * The factory returns the remembered view, so the same PreviewView that holds the controller is
 * shown.
 */
@Composable private fun CameraPreview(previewView: View, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { previewView },
        modifier = modifier.fillMaxSize(),
    )
}

@Composable
private fun IdleTimer(barcodeIsScanning: Boolean, onIdle: () -> Unit) {
    // restarts whenever the key changes; fires after 3 seconds without a change
    LaunchedEffect(barcodeIsScanning) {
        // The delay is cancelled if the key changes first, so onIdle only runs after a full three
        // seconds without a toggle.
        delay(3000);
        onIdle()
    }
}

// expand the rectangle to a bit bigger than the barcode
private fun expandRect(rect: android.graphics.Rect, padding: Int = 20): BarcodeOutline {
    // Padding is added on all four sides: for left 100, top 50, right 200, bottom 90, this gives x
    // 80, y 30, width 140, height 80.
    return BarcodeOutline(
        x = rect.left.toFloat() - padding,
        y = rect.top.toFloat() - padding,
        width = rect.right.toFloat() + padding - (rect.left.toFloat() - padding),
        height = rect.bottom.toFloat() + padding - (rect.top.toFloat() - padding))
}
