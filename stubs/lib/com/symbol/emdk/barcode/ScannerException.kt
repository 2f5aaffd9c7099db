// Stand-in for Zebra's ScannerException (see ../EMDKManager.kt).
package com.symbol.emdk.barcode

class ScannerException(message: String) : Exception(message)
