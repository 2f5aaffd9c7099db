// Stand-in for Zebra's ScannerResults (see ../EMDKManager.kt).
package com.symbol.emdk.barcode

enum class ScannerResults { SUCCESS }
