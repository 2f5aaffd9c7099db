// Stand-in for Zebra's StatusData (see ../EMDKManager.kt): the state a scanner reports.
package com.symbol.emdk.barcode

class StatusData internal constructor(val state: ScannerStates) {
    enum class ScannerStates { IDLE, WAITING, SCANNING, DISABLED }
}
