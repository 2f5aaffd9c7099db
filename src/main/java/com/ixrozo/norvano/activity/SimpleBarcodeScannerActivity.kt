/*
 * Hands a scanned barcode back to the activity that started it. The base class's onBarcodeScanned
 * callback and a ZXing Result both put the text under SIMPLE_BARCODE_RESULT, set result code 100
 * and finish.
 */
package com.ixrozo.norvano.activity

import android.content.Intent
import com.google.zxing.Result
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R

class SimpleBarcodeScannerActivity : BarcodeScannerBaseActivity() {

    override fun onBarcodeScanned(barcode: String, source: String?) {
        setResultHandled(true)
        val resultIntent = Intent().apply {
            putExtra(SIMPLE_BARCODE_RESULT, barcode)
        }
        setResult(100, resultIntent)
        finish()
    }

    override fun handleResult(result: Result?) {
        // A null decode result is ignored and the scanner stays open.
        if (result == null) {
            return
        }
        val resultIntent = Intent().apply {
            putExtra(SIMPLE_BARCODE_RESULT, result.text)
        }
        setResult(100, resultIntent)
        finish()
    }

    companion object {
        const val SIMPLE_BARCODE_RESULT = "simpleBarcodeResult"

        /** The request code its callers start it for a result with. */
        const val requestCode = 1201

        /**
         * If the composition root has no resources, both values fall back to -1.
         */
        val scanTimeoutMs: Int = App.compositionRoot.resources?.getInteger(R.integer.scanTimeout) ?: -1
        val scanRetryCount: Int = App.compositionRoot.resources?.getInteger(R.integer.scanRetryCount) ?: -1
    }
}
