/*
 * Turns scanned text into a scan outcome. Text that parses as a URL must decode to a QR code whose
 * context matches the current session, or an error is thrown. Any other text is matched against
 * patterns to choose a work item type. A scan event is tracked only when a content source is
 * given.
 */
package com.ixrozo.norvano

import app.analytics2.ErrorLogger
import app.analytics2.TrackingEvent
import barcodes.BarcodeChecks
import app.model2.BarcodeFormat
import app.model2.ContentSource
import app.model2.QRCode
import app.model2.WorkItemType
import java.net.URL

object BarcodeResolver {
    fun resolve(barcodeText: String, barcodeType: BarcodeNameResolver, contentSource: ContentSource?): ScanOutcome {
        val success = parseUrl(barcodeText)
        if (success != null) {
            if (contentSource != null) {
                ErrorLogger.track(TrackingEvent.ScanPrimaryBarcodeEvent(barcodeType, success.qrCode.type, BarcodeFormat.NorvanoUniversalQR, contentSource))
            }
            return success
        }

        val stateSynced = SessionManager.isStateSynced
        // The first three checks apply only while session state is not synced, and anything
        // unmatched becomes WineType. For example, "TWL-12" gives WorkOrderType while unsynced,
        // but once synced it gives WineType unless it passes the lab check.
        val type = when {
            !stateSynced && barcodeText.contains("TWL") -> WorkItemType.WorkOrderType
            !stateSynced && barcodeText.contains("WBB") -> WorkItemType.BookingType
            !stateSynced && BarcodeChecks.matchesStockItem(barcodeText) -> WorkItemType.StockItemType
            BarcodeChecks.matchesLabAnalysis(barcodeText) && SessionManager.hasLabBarcodes() -> WorkItemType.LabAnalysisType
            else -> WorkItemType.WineType
        }
        if (contentSource != null) {
            ErrorLogger.track(TrackingEvent.ScanPrimaryBarcodeEvent(barcodeType, type, BarcodeFormat.Plain, contentSource))
        }
        return ScanOutcome.ContentOutcome(type)
    }

    fun parseUrl(barcodeText: String): ScanOutcome.QrOutcome? {
        // Any exception here means the text is not a URL, and the null result sends resolve on to
        // plain-text matching.
        val url = try {
            URL(barcodeText)
        } catch (e: Exception) {
            null
        }
        if (url == null) return null

        val qrCode = QRCode.fromUrl(url)
        val sessionName = SessionManager.sessionName

        if (qrCode == null) {
            throw DipLookupError.Invalid
        }
        if (sessionName != null && sessionName != qrCode.contextString) {
            throw DipLookupError.Unavailable
        }

        return ScanOutcome.QrOutcome(qrCode)
    }
}
