// Stand-in for Zebra's ScanDataCollection (see ../EMDKManager.kt): the labels of one decode.
package com.symbol.emdk.barcode

class ScanDataCollection internal constructor(val result: ScannerResults, val scanData: ArrayList<ScanData>) {

    enum class LabelType {
        CODE128, CODE39, CODE93, EAN13, EAN8, I2OF5, QRCODE, PDF417, DATAMATRIX, UPCE0, UPCE1, AZTEC
    }

    class ScanData internal constructor(val data: String, val labelType: LabelType)
}
