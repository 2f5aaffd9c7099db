// Stand-in for Zebra's BarcodeManager (see ../EMDKManager.kt): one built-in scanner, which never
// connects or disconnects, so connection listeners are kept but never called.
package com.symbol.emdk.barcode

class BarcodeManager internal constructor() {

    enum class DeviceIdentifier { DEFAULT }

    enum class ConnectionState { CONNECTED, DISCONNECTED }

    interface ScannerConnectionListener {
        fun onConnectionChange(scannerInfo: ScannerInfo, connectionState: ConnectionState)
    }

    private val connectionListeners = LinkedHashSet<ScannerConnectionListener>()
    private var scanner: Scanner? = null

    /**
     * This stub always lists one default ScannerInfo; the real manager lists the scanners the
     * device supports.
     */
    val supportedDevicesInfo: List<ScannerInfo> = listOf(ScannerInfo())

    fun getDevice(deviceIdentifier: DeviceIdentifier): Scanner? = when (deviceIdentifier) {
        DeviceIdentifier.DEFAULT -> scanner ?: Scanner().also { scanner = it }
    }

    fun addConnectionListener(listener: ScannerConnectionListener) {
        connectionListeners += listener
    }

    fun removeConnectionListener(listener: ScannerConnectionListener) {
        connectionListeners -= listener
    }

    internal fun release() {
        scanner?.release()
        scanner = null
        connectionListeners.clear()
    }
}
