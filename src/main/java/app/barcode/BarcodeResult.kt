/*
 * Sealed barcode result; its only case marks a location barcode as invalid.
 */
package app.barcode

sealed class BarcodeResult {
    data object InvalidLocationBarcode : BarcodeResult()
}
