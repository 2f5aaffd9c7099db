/*
 * Turns a barcode symbology identifier from one of three sources (a scanner label type, a numeric
 * code string or a ZXing format) into a display name such as "EAN-13" for BarcodeNameSource. Each
 * secondary constructor fills one of three nullable fields, and resolveName checks them in a fixed
 * precedence, falling back to "Unknown" when none is set.
 */
package com.ixrozo.norvano

import com.symbol.emdk.barcode.ScanDataCollection.LabelType
import model.BarcodeNameSource
import com.google.zxing.BarcodeFormat

class BarcodeNameResolver() : BarcodeNameSource {
    private var labelType: LabelType? = null
    private var rawFormat: String? = null
    private var barcodeFormat: BarcodeFormat? = null

    constructor(labelType: LabelType) : this() {
        this.labelType = labelType
    }

    /**
     * A null rawFormat leaves every field null, so resolveName returns "Unknown".
     */
    constructor(rawFormat: String?) : this() {
        this.rawFormat = rawFormat
    }

    constructor(barcodeFormat: BarcodeFormat) : this() {
        this.barcodeFormat = barcodeFormat
    }

    /**
     * Matches the exact string, so any other text, including padded or non-numeric input, yields
     * "Unknown" rather than an exception.
     */
    private fun mapCodeIdToName(codeId: String?): String {
        return when (codeId) {
            "1" -> "Code128"
            "2" -> "Code39"
            "8" -> "Codabar"
            "32" -> "EAN-13"
            "64" -> "EAN-8"
            "256" -> "QRCode"
            "128" -> "Interleaved2of5"
            "4096" -> "Aztec"
            "2048" -> "PDF417"
            "16" -> "DataMatrix"
            "4" -> "Code93"
            "1024" -> "UPC-E"
            "512" -> "UPC-A"
            else -> "Unknown"
        }
    }

    /**
     * Formats without an entry here fall back to format.name.
     */
    private fun mapFormatToName(format: BarcodeFormat): String {
        return when (format) {
            BarcodeFormat.CODE_128 -> "Code128"
            BarcodeFormat.CODE_39 -> "Code39"
            BarcodeFormat.CODE_93 -> "Code93"
            BarcodeFormat.EAN_13 -> "EAN-13"
            BarcodeFormat.EAN_8 -> "EAN-8"
            BarcodeFormat.ITF -> "Interleaved2of5"
            BarcodeFormat.QR_CODE -> "QRCode"
            BarcodeFormat.PDF_417 -> "PDF417"
            BarcodeFormat.DATA_MATRIX -> "DataMatrix"
            BarcodeFormat.UPC_E -> "UPC-E"
            else -> format.name
        }
    }

    /**
     * UPCE0 and UPCE1 both map to one name, and unlisted label types return their enum constant
     * name unchanged.
     */
    private fun mapLabelTypeToName(labelType: LabelType): String {
        return when (labelType) {
            LabelType.CODE128 -> "Code128"
            LabelType.CODE39 -> "Code39"
            LabelType.CODE93 -> "Code93"
            LabelType.EAN13 -> "EAN-13"
            LabelType.EAN8 -> "EAN-8"
            LabelType.I2OF5 -> "Interleaved2of5"
            LabelType.QRCODE -> "QRCode"
            LabelType.PDF417 -> "PDF417"
            LabelType.DATAMATRIX -> "DataMatrix"
            LabelType.UPCE0, LabelType.UPCE1 -> "UPCE"
            LabelType.AZTEC -> "Aztec"
            else -> labelType.name
        }
    }

    override fun resolveName(): String {
        // A non-null barcodeFormat wins even if other fields were set, then rawFormat, then
        // labelType. An unmatched rawFormat still returns "Unknown" from its mapper, so the chain
        // stops there and never reaches labelType.
        return barcodeFormat?.let { mapFormatToName(it) }
            ?: rawFormat?.let { mapCodeIdToName(it) }
            ?: labelType?.let { mapLabelTypeToName(it) }
            ?: "Unknown"
    }
}
