package app.model2

/** How a scanned primary barcode was encoded: a plain code or the app's universal QR link. */
enum class BarcodeFormat {
    Plain,
    NorvanoUniversalQR
}
