package app.labels

import app.model2.BarcodeFormat

/**
 * Exhaustive over BarcodeFormat. NorvanoUniversalQR becomes "norvano_universal_qr".
 */
fun BarcodeFormat.toLabel(): String = when (this) {
    BarcodeFormat.Plain -> "plain"
    BarcodeFormat.NorvanoUniversalQR -> "norvano_universal_qr"
}
