/*
 * Scans a barcode with the camera, passes it to a BarcodeLookup, and returns the resolved storage
 * area to the caller. Scans arrive through onBarcodeScanned or handleResult, which beep and
 * forward the text with the SHOULD_FETCH flag. The lookup then calls back into this listener. A
 * pending match is shown in the found view, and success finishes with result code 100 and a
 * parcelled Data. Failures show a dialog whose dismissal re-arms the scanner, and the lookup is
 * only listened to between onResume and onPause.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.lifecycle.lifecycleScope
import app.stock2.Area
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BarcodeLookup
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.showFadingOverlayWithCallback
import app.model2.DeferredResult
import com.google.zxing.Result
import theme.ColorResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import java.lang.ref.WeakReference

class AreaBarcodeScanningActivity : BarcodeScannerBaseActivity(), BarcodeLookup.BarcodeLookupListener {

    companion object {
        val SCAN_VIEW_ID = R.id.barcode_scanner_preview
        /**
         * Callers choose SHOULD_FETCH here. shouldFetch reads it back and falls back to false when
         * the extra is absent.
         */
        fun createIntent(context: Context, shouldFetch: Boolean) = Intent(context, AreaBarcodeScanningActivity::class.java).apply {
            putExtra("SHOULD_FETCH", shouldFetch)
        }
    }

    override fun onBarcodeScanned(
        barcode: String,
        userName: String?
    ) {
        // The handled flag is set before the lookup starts. In this class only resetBarcodeView
        // clears it again, and only on the ML Kit path.
        setResultHandled(true)
        beepAndVibrate()
        barcodeScanner.onBarcodeScanned(
            barcode, shouldFetch, BarcodeLookup.DeviceMode.Camera
        )
    }

    override fun onPending(displayedName: String, onPending: () -> Unit) {
        showFoundBarcode(displayedName, onPending)
    }

    override fun onFound(area: Area, bay: String, displayedName: String) {
        // Callers must read result code 100 and the RETURNED_STORAGE_AREA_DATA key. Data is
        // Parcelable so it can travel inside the Intent.
        setResult(100, Intent().apply {
            putExtra("RETURNED_STORAGE_AREA_DATA", Data(area, bay, displayedName))
        })

        supportFinishAfterTransition()
    }

    override fun handleResult(result: Result) {
        beepAndVibrate()
        barcodeScanner.onBarcodeScanned(
            result.text, shouldFetch, BarcodeLookup.DeviceMode.Camera
        )
    }

    override fun onRequestReady(job: DeferredResult) {
        showFadingOverlayWithCallback(
            job,
        )
    }

    override fun showError(title: String, prompt: String) {
        // The dialog callback only holds a weak reference so it does not keep a finished activity alive
        val weakRef = WeakReference(this)
        lifecycleScope.launch {
            DialogHelper.createAlertDialog(
                this@AreaBarcodeScanningActivity, title, prompt,
                onDismiss = {
                    weakRef.get()?.let { if (!it.isFinishing) it.resetBarcodeView() }
                }

            ).show()
        }
    }


    override fun onLookupFailed(
        displayedName: String,
        error: AppError
    ) {
        val weakRef = WeakReference(this)
        DialogHelper.showLookupError(this, error, displayedName) {
            weakRef.get()?.let { if (!it.isFinishing) it.resetBarcodeView() }
        }
    }

    private val shouldFetch by lazy {
        intent.getBooleanExtra(
            "SHOULD_FETCH",
            false
        )
    }


    @Parcelize
    data class Data(
        val area: Area,
        val bay: String?,
        val displayedName: String
    ) : Parcelable


    /**
     * Animates the found view on the main dispatcher and passes onPending along to it.
     */
    private fun showFoundBarcode(id: String, onPending: (() -> Unit)?) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                binding.barcodeFoundView.animateShow(
                    id,
                    onPending
                )
            }
        }

    }

    /**
     * Hides the found view and re-arms scanning. With ML Kit it clears the handled flag; otherwise
     * it resumes the camera preview.
     */
    private fun resetBarcodeView() {
        binding.barcodeFoundView.animateHide()
        if (isUseMlKit) {
            setResultHandled(false)
        } else {
            scannerView.resumeCameraPreview(this)
        }
    }

    private val barcodeScanner = BarcodeLookup()

    override fun onPause() {
        // The lookup is released here before super.onPause, and its listener is set again in
        // onResume, which ties it to the visible lifetime.
        barcodeScanner.release()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        barcodeScanner.setListener(this)
    }
}
