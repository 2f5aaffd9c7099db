// Stand-in for Zebra's Scanner (see ../EMDKManager.kt): the built-in hardware scanner. read()
// arms it (WAITING); it stays so until a scan is handed to Scanner.deliverScan, which goes to
// each enabled scanner with a read pending: SCANNING, the data, then IDLE, through the same
// listeners as on the device.
package com.symbol.emdk.barcode

class Scanner internal constructor() {

    enum class TriggerType { HARD, SOFT_ONCE }

    interface DataListener {
        fun onData(scanDataCollection: ScanDataCollection?)
    }

    interface StatusListener {
        fun onStatus(statusData: StatusData)
    }

    private val dataListeners = LinkedHashSet<DataListener>()
    private val statusListeners = LinkedHashSet<StatusListener>()
    private var scannerConfig = ScannerConfig()

    var isEnabled = false
        private set
    var isReadPending = false
        private set
    var triggerType = TriggerType.HARD

    var config: ScannerConfig
        get() = scannerConfig.copy()
        set(value) {
            scannerConfig = value.copy()
        }

    fun addDataListener(listener: DataListener) {
        dataListeners += listener
    }

    fun removeDataListener(listener: DataListener) {
        dataListeners -= listener
    }

    fun addStatusListener(listener: StatusListener) {
        statusListeners += listener
    }

    fun removeStatusListener(listener: StatusListener) {
        statusListeners -= listener
    }

    fun enable() {
        if (isEnabled) return
        isEnabled = true
        synchronized(enabled) { enabled += this }
        notifyStatus(StatusData.ScannerStates.IDLE)
    }

    fun disable() {
        if (!isEnabled) return
        isEnabled = false
        isReadPending = false
        synchronized(enabled) { enabled -= this }
        notifyStatus(StatusData.ScannerStates.DISABLED)
    }

    fun read() {
        if (!isEnabled) throw ScannerException("The scanner is not enabled")
        if (isReadPending) throw ScannerException("A read is already pending")
        isReadPending = true
        notifyStatus(StatusData.ScannerStates.WAITING)
    }

    fun cancelRead() {
        if (!isReadPending) return
        isReadPending = false
        notifyStatus(StatusData.ScannerStates.IDLE)
    }

    fun release() {
        disable()
        dataListeners.clear()
        statusListeners.clear()
    }

    private fun decode(data: String, labelType: ScanDataCollection.LabelType): Boolean {
        if (!isEnabled || !isReadPending || !scannerConfig.decodes(labelType)) return false
        notifyStatus(StatusData.ScannerStates.SCANNING)
        isReadPending = false
        val collection = ScanDataCollection(ScannerResults.SUCCESS, arrayListOf(ScanDataCollection.ScanData(data, labelType)))
        dataListeners.toList().forEach { it.onData(collection) }
        notifyStatus(StatusData.ScannerStates.IDLE)
        return true
    }

    private fun notifyStatus(state: StatusData.ScannerStates) {
        val status = StatusData(state)
        statusListeners.toList().forEach { it.onStatus(status) }
    }

    companion object {
        private val enabled = ArrayList<Scanner>()

        /**
         * Hands a scanned label to the hardware scanner, as its trigger would: it is read by every
         * enabled scanner that has a read pending and decodes that symbology. Returns whether one
         * did.
         */
        @JvmStatic
        fun deliverScan(data: String, labelType: ScanDataCollection.LabelType): Boolean =
            synchronized(enabled) { enabled.toList() }.map { it.decode(data, labelType) }.any { it }
    }
}
