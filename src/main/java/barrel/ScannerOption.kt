package barrel

/**
 * What a scan does on the move screen: select the scanned barrels, or move a scanned barrel to the
 * location scanned next.
 */
enum class ScannerOption { ScanToSelect, ScanToMove }
