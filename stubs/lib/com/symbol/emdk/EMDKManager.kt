// Stand-in for Zebra's EMDK (com.symbol.emdk), the service of the hardware barcode scanner on
// Zebra devices. This machine has no such scanner: the manager opens at once with the built-in
// scanner's BarcodeManager, and the scanner stays idle until a test hands it a scan
// (barcode/Scanner.kt, Scanner.deliverScan).
package com.symbol.emdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.symbol.emdk.barcode.BarcodeManager

class EMDKManager private constructor() {

    enum class FEATURE_TYPE { BARCODE }

    interface EMDKListener {
        fun onOpened(emdkManager: EMDKManager)
        fun onClosed()
    }

    private var barcodeManager: BarcodeManager? = null

    fun getInstance(featureType: FEATURE_TYPE): Any? = when (featureType) {
        FEATURE_TYPE.BARCODE -> barcodeManager ?: BarcodeManager().also { barcodeManager = it }
    }

    fun release(featureType: FEATURE_TYPE) {
        when (featureType) {
            FEATURE_TYPE.BARCODE -> {
                barcodeManager?.release()
                barcodeManager = null
            }
        }
    }

    fun release() = FEATURE_TYPE.values().forEach { release(it) }

    companion object {
        /** The manager reaches listener.onOpened later, on the main looper, as from the service. */
        @JvmStatic
        fun getEMDKManager(context: Context, listener: EMDKListener): EMDKResults {
            val manager = EMDKManager()
            Handler(Looper.getMainLooper()).post { listener.onOpened(manager) }
            return EMDKResults(EMDKResults.STATUS_CODE.SUCCESS)
        }
    }
}
