// Stand-in for Zebra's ScannerInfo (see ../EMDKManager.kt): the description of a scanner.
package com.symbol.emdk.barcode

class ScannerInfo internal constructor()
