package com.ixrozo.norvano

import android.content.Context
import android.os.Handler
import android.os.Looper

private var hardwareScanner: ScannerController? = null

/**
 * Opens the device scanner once, with the screen in front as its listener, and keeps a read
 * pending. The bind waits for the manager, which EMDK hands over on the main looper.
 */
fun App.Companion.enableHardwareScanner() {
    val app = instance
    val scanner = hardwareScanner
        ?: StoreHolder().store.also { hardwareScanner = it; it.initialize(app, app.frontScreen) }
    Handler(Looper.getMainLooper()).post {
        scanner.bindBarcodeManager()
        scanner.startRead()
    }
}

/** The work-order list's name for starting the device scanner (ScannerController.startScan). */
object HardwareScanner {
    fun startScan(context: Context) = ScannerController.startScan(context)
}
