package model

/** Something that names the symbology of a scanned code (for the scan events). */
interface BarcodeNameSource {
    fun resolveName(): String
}
