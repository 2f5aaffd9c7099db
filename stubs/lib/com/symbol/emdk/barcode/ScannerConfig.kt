// Stand-in for Zebra's ScannerConfig (see ../EMDKManager.kt): which symbologies the scanner
// decodes. Scanner.config hands out a copy; it applies when assigned back.
package com.symbol.emdk.barcode

class ScannerConfig internal constructor() {
    val decoderParams = DecoderParams()

    class DecoderParams internal constructor() {
        val ean8 = Decoder()
        val ean13 = Decoder()
        val code39 = Decoder()
        val code128 = Decoder()
    }

    class Decoder internal constructor() {
        var enabled = true
    }

    internal fun copy() = ScannerConfig().also { c ->
        c.decoderParams.ean8.enabled = decoderParams.ean8.enabled
        c.decoderParams.ean13.enabled = decoderParams.ean13.enabled
        c.decoderParams.code39.enabled = decoderParams.code39.enabled
        c.decoderParams.code128.enabled = decoderParams.code128.enabled
    }

    /** Labels of a symbology that has a decoder here are read only while it is enabled. */
    internal fun decodes(labelType: ScanDataCollection.LabelType) = when (labelType) {
        ScanDataCollection.LabelType.EAN8 -> decoderParams.ean8.enabled
        ScanDataCollection.LabelType.EAN13 -> decoderParams.ean13.enabled
        ScanDataCollection.LabelType.CODE39 -> decoderParams.code39.enabled
        ScanDataCollection.LabelType.CODE128 -> decoderParams.code128.enabled
        else -> true
    }
}
