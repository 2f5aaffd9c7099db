package barcodeScanner

/**
 * Where a barcode was found in the camera frame, in the preview's pixels, for the overlay to draw.
 */
data class BarcodeOutline(val x: Float, val y: Float, val width: Float, val height: Float)
