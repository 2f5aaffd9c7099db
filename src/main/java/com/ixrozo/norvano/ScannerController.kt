/*
 * Drives a barcode scanner through the EMDK barcode API and passes decoded scans to a Navigator.
 * initialize asks for the EMDKManager, and the manager arrives later in onOpened, which stores it
 * and the BarcodeManager. bindBarcodeManager, or a CONNECTED event, then connects the default
 * scanner, applies the trigger type and enables EAN-8, EAN-13, Code 39 and Code 128. startRead
 * clears readPaused and submits a read. While readPaused stays false, each IDLE status under the
 * HARD trigger submits another read, which keeps reading going. stopRead and releaseScanner set
 * readPaused again. mScanner, readPaused and triggerType are shared between the public calls and
 * the scanner callbacks.
 */
package com.ixrozo.norvano

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.symbol.emdk.EMDKManager
import com.symbol.emdk.EMDKResults
import com.symbol.emdk.barcode.BarcodeManager
import com.symbol.emdk.barcode.ScanDataCollection
import com.symbol.emdk.barcode.Scanner
import com.symbol.emdk.barcode.ScannerException
import com.symbol.emdk.barcode.ScannerInfo
import com.symbol.emdk.barcode.ScannerResults
import com.symbol.emdk.barcode.StatusData

class ScannerController : EMDKManager.EMDKListener, Scanner.DataListener, Scanner.StatusListener, BarcodeManager.ScannerConnectionListener {

    companion object {
        /**
         * When the stored flag is false, this shows the explanation dialog and returns without
         * enabling the scanner. The flag becomes true only when the user confirms, so the scanner
         * is enabled on the next call.
         */
        fun showPromptIfNeeded(context: Context) {
            val isShownForFirstTime = PrefsStore.getPreferences(context).isHardwareScannerAlertShown()

            if (!isShownForFirstTime) {
                DialogHelper.confirmDialog(
                    context,
                    getLocalizedString(R.string.hardware_scanner_downloaded),
                    getLocalizedString(R.string.hardware_scanner_explanation),
                    confirm = getLocalizedString(R.string.no_worries),
                    confirmAction = {
                        PrefsStore.getPreferences(context).setHardwareScannerAlertShown(true)
                    }
                ).show()
                return
            }

            App.enableHardwareScanner()
        }

        /**
         * The names the screens start the device scanner by (operation, harvest calendar, barrels,
         * work orders): one thing, the one-time explanation and then the scanner opened with the
         * screen in front as the listener of its scans.
         */
        fun start(context: Context) = showPromptIfNeeded(context)

        fun startScan(context: Context) = showPromptIfNeeded(context)

        fun openScanner(context: Context) = showPromptIfNeeded(context)

        fun startScanning(context: Context) = showPromptIfNeeded(context)

        /**
         * Expects a non-null label type and non-null scanned data. The data string is registered
         * with the listener together with a resolver built from the label type.
         */
        private fun deliverScan(scanData: ScanDataCollection.ScanData, it: ScannerController, statusString: String?) {
            val name = scanData.labelType!!

            val barcodeNameResolver = BarcodeNameResolver(name)

            it.mListener?.register(statusString!!, barcodeNameResolver)

        }

        /**
         * Runs on the main thread for each SCANNING status.
         */
        private fun notifyScanning(it: ScannerController) {
            it.mListener?.reset()
        }
    }

    private var mEMDKManager: EMDKManager? = null
    private var mBarcodeManager: BarcodeManager? = null
    private var mScanner: Scanner? = null
    private var mListener: Navigator? = null
    /**
     * Starts out true, so onStatus submits no reads until startRead has run.
     */
    private var readPaused = true
    private var autoReadEnabled = true
    /**
     * triggerSoftScan switches this to SOFT_ONCE for one startRead, then sets it back.
     */
    private var triggerType = Scanner.TriggerType.HARD

    /**
     * The three try blocks are separate so that a failure while cancelling or disabling still
     * removes the listeners and releases the device. mScanner is nulled in every case.
     */
    private fun releaseScanner() {
        if (mScanner != null) {
            try {
                //Cancel pending reads
                readPaused = true
                mScanner!!.cancelRead()
                //De-initialize scanner
                mScanner!!.disable()
            } catch (e: Exception) {
                print(e.message)
            }

            try {
                mScanner!!.removeDataListener(this)
                mScanner!!.removeStatusListener(this)
            } catch (e: Exception) {
                print(e.message)
            }

            try {
                mScanner!!.release()
            } catch (e: Exception) {
                print(e.message)
            }
            mScanner = null
        }
    }

    /**
     * Does nothing while a scanner is already held. It takes the DEFAULT device only when the
     * supported device list is non-empty, and otherwise shows a toast. If enable fails, the
     * scanner stays assigned but not enabled, and configureSymbologies and startRead check for
     * that through isEnabled.
     */
    private fun connectScanner() {

        if (mScanner == null) {
            val deviceList = mBarcodeManager?.supportedDevicesInfo

            if ((deviceList != null) && (deviceList.isNotEmpty())) {
                mScanner = mBarcodeManager!!.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT)
            } else {
                Toast.makeText(App.compositionRoot, getLocalizedString(R.string.no_scanner_connected), Toast.LENGTH_SHORT).show()
                return
            }

            if (mScanner != null) {
                mScanner!!.addDataListener(this)
                mScanner!!.addStatusListener(this)

                try {
                    mScanner!!.enable()
                } catch (e: ScannerException) {
                    print(e.message)
                }
            }
        }
    }

    /**
     * The config is read, changed and then assigned back. The decoder flags take effect only
     * through that final assignment.
     */
    private fun configureSymbologies() {
        if (mScanner == null) {
            connectScanner()
        }

        if ((mScanner != null) && mScanner!!.isEnabled) {
            try {
                mScanner!!.config
                val config = mScanner!!.config
                val decoderParams = config.decoderParams
                decoderParams.ean8.enabled = true
                decoderParams.ean13.enabled = true
                decoderParams.code39.enabled = true
                decoderParams.code128.enabled = true
                mScanner!!.config = config
            } catch (e: ScannerException) {
                print(e.message)
            }
        }
    }

    /**
     * If connecting fails, mScanner stays null and the assignment is skipped.
     */
    private fun applyTriggerType() {
        if (mScanner == null) {
            connectScanner()
        }

        mScanner?.triggerType = triggerType

    }

    /**
     * The listener is stored before the manager is requested. The manager is delivered later
     * through onOpened. A null result or a non-success status throws.
     */
    @Throws(Exception::class)
    fun initialize(context: Context, listener: Navigator) {
        this.mListener = listener

        val results = EMDKManager.getEMDKManager(context, this)

        if (results == null || results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            throw Exception("Status: EMDKManager object request failed!")
        }

    }

    /**
     * Releases the scanner first, then the connection listener, then the barcode feature. The
     * EMDKManager itself is kept, and only onClosed releases it.
     */
    fun release() {
        releaseScanner()

        if (mBarcodeManager != null) {
            mBarcodeManager!!.removeConnectionListener(this)
            mBarcodeManager = null
        }

        mEMDKManager?.release(EMDKManager.FEATURE_TYPE.BARCODE)

    }

    /**
     * Does nothing until onOpened has stored the manager. It fetches the BarcodeManager again if
     * release cleared it.
     */
    fun bindBarcodeManager() {
        if (mEMDKManager != null) {
            if (mBarcodeManager == null) {
                mBarcodeManager = mEMDKManager!!.getInstance(EMDKManager.FEATURE_TYPE.BARCODE) as? BarcodeManager
                mBarcodeManager?.addConnectionListener(this)
            }

            connectScanner()

            applyTriggerType()

            configureSymbologies()
        }
    }

    /**
     * startRead sees that the scanner's trigger differs from SOFT_ONCE and applies it. The field
     * returns to HARD right away, while the scanner keeps SOFT_ONCE until the trigger is applied
     * again.
     */
    fun triggerSoftScan() {
        stopRead()
        triggerType = Scanner.TriggerType.SOFT_ONCE
        startRead()
        triggerType = Scanner.TriggerType.HARD
    }

    /**
     * If no scanner is held, this connects one. If a scanner is held but its trigger differs from
     * triggerType, this re-applies the trigger. A read is submitted only on an enabled scanner.
     */
    fun startRead() {
        // Retrieve the connected scanner
        if (mScanner == null) {
            connectScanner()
        } else if (mScanner!!.triggerType != triggerType) {
            applyTriggerType()
        }

        if (mScanner != null) {
            try {
                // Submit a read.
                if (mScanner!!.isEnabled) {
                    readPaused = false
                    mScanner!!.read()
                }
            } catch (_: ScannerException) {
            }
        }
    }

    fun stopRead() {
        if (mScanner != null) {
            try {
                readPaused = true
                mScanner!!.cancelRead()
            } catch (e: ScannerException) {
                print(e.message)
            }
        }
    }

    /**
     * Shows an error dialog when the barcode feature is unavailable, and adds the connection
     * listener only when it is available.
     */
    override fun onOpened(emdkManager: EMDKManager) {
        mEMDKManager = emdkManager

        mBarcodeManager = emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE) as? BarcodeManager
        if (mBarcodeManager == null) {
            DialogHelper.infoDialog(App.compositionRoot, getLocalizedString(R.string.no_scanner_device_error), "").show()
        }

        mBarcodeManager?.addConnectionListener(this)

    }

    override fun onClosed() {
        if (mEMDKManager != null) {
            if (mBarcodeManager != null) {
                mBarcodeManager?.removeConnectionListener(this)
                mBarcodeManager = null
            }

            mEMDKManager?.release()
            mEMDKManager = null
        }
    }

    /**
     * On CONNECTED the old Scanner is released first, so the new one gets its listeners, trigger
     * and decoders from scratch.
     */
    override fun onConnectionChange(
        scannerInfo: ScannerInfo,
        connectionState: BarcodeManager.ConnectionState
    ) {
        when (connectionState) {
            BarcodeManager.ConnectionState.CONNECTED -> {
                releaseScanner()

                connectScanner()

                applyTriggerType()

                configureSymbologies()
            }

            BarcodeManager.ConnectionState.DISCONNECTED -> {
                releaseScanner()
            }

            else -> {
            }
        }

    }

    /**
     * Does nothing unless the result is SUCCESS. Each scan is posted to the main looper
     * separately.
     */
    override fun onData(collection: ScanDataCollection?) {
        if ((collection != null) && (collection.result == ScannerResults.SUCCESS)) {
            val scanData = collection.scanData

            for (scanDataIndex in scanData) {
                val barcodeString = scanDataIndex.data

                Handler(Looper.getMainLooper()).post {
                    deliverScan(scanDataIndex, this@ScannerController, barcodeString)
                }

            }

        }
    }

    /**
     * On IDLE a new read is submitted only when reading is not paused, no read is pending and the
     * trigger is HARD. The 100 ms sleep blocks the calling thread before the read.
     */
    override fun onStatus(statusData: StatusData) {
        val state = statusData.state

        when (state) {
            StatusData.ScannerStates.IDLE -> {

                if (!readPaused && autoReadEnabled && !mScanner!!.isReadPending) {
                    val type = triggerType

                    if (type == Scanner.TriggerType.HARD) {
                        try {
                            if (mScanner != null && mScanner!!.triggerType != type) {
                                mScanner!!.triggerType = type
                            }

                            try {
                                Thread.sleep(100)
                            } catch (e1: InterruptedException) {
                                e1.printStackTrace()
                            }

                            mScanner!!.read()
                        } catch (e: ScannerException) {
                            print(e.message)
                        }
                    }
                }
            }

            // Posted to the main looper so the listener's reset runs on the main thread.
            StatusData.ScannerStates.SCANNING -> {
                Handler(Looper.getMainLooper()).post { notifyScanning(this@ScannerController) }
            }

            else -> {
            }
        }
    }

}
