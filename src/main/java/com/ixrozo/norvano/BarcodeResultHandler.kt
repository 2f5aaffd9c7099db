/*
 * Takes the text of one scanned code and has BarcodeResolver classify it. QR outcomes go to
 * handleResult, keyed by ScanTarget. Content outcomes are first filtered by the ContentSource the
 * scan came from, then routed by dispatchAction, keyed by WorkItemType. Each path makes at most
 * one Listener call: a typed callback or a showMessage alert. The only state is the listener;
 * while it is null, scans are still resolved but nothing is reported.
 */
package com.ixrozo.norvano

import app.model2.ContentSource
import app.model2.QRCode
import app.model2.ScanTarget
import app.model2.WorkItemType

/**
 * Processes barcode/QR scan results and routes them
 * to the appropriate action via [Listener] callbacks.
 */
class BarcodeResultHandler {

    /**
     * Only onQuantityCode, onPrefixedCode and showMessage must be implemented; the other callbacks
     * default to empty bodies, so a screen that skips them drops those codes silently.
     */
    interface Listener {
        fun onQuantityCode(quantity: Int, result: String)
        fun onPrefixedCode(code: String, result: String)
        fun onLotNumber(barcode: String) {}
        fun onDefaultCode(barcode: String) {}
        fun onPartNumber(barcode: String) {}
        fun onSerialNumber(barcode: String) {}

        /** Show a message/alert to the user. */
        fun showMessage(title: String, message: String)
    }

    /**
     * Every call goes through ?. on this field, so after clearListener each result becomes a
     * no-op.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun clearListener() {
        this.listener = null
    }

    /**
     * A DipLookupError thrown while resolving or routing becomes an alert; any other exception
     * reaches the caller.
     */
    fun onBarcodeScanned(barcodeText: String, scannedBarcodeType: BarcodeNameResolver, source: ContentSource) {
        try {
            when (val outcome = BarcodeResolver.resolve(barcodeText, scannedBarcodeType, source)) {
                is ScanOutcome.QrOutcome -> {
                    // Stock-item QR codes are refused here when the session has no inventory
                    // stock, so handleResult never sees one in that case.
                    if (outcome.qrCode.type is ScanTarget.StockItemTarget && !SessionManager.hasInventoryStock()) {
                        listener?.showMessage(
                            ViewEffectsUtils.getString(R.string.invalid_barcode_value),
                            ViewEffectsUtils.getString(R.string.processing_for_inventory_not_applicable)
                        )
                        return
                    }
                    handleResult(outcome.qrCode)
                }
                is ScanOutcome.ContentOutcome -> {
                    // Harvest-calendar scans accept only booking and stock-item content; the error
                    // text for anything else depends on whether session state is synced.
                    if (source == ContentSource.HarvestCalendar &&
                        outcome.contentType !is WorkItemType.BookingType &&
                        outcome.contentType !is WorkItemType.StockItemType
                    ) {
                        val offNote = if (SessionManager.isStateSynced)
                            ViewEffectsUtils.getString(R.string.allow_work_orders_are_booking_cannot_add)
                        else
                            ViewEffectsUtils.getString(R.string.calendar_not_synced_cant_add)
                        listener?.showMessage(
                            ViewEffectsUtils.getString(R.string.error_header),
                            offNote
                        )
                    } else {
                        var contentType = outcome.contentType
                        // From the work-orders list, a booking, for example, becomes WineType and
                        // so reaches onDefaultCode instead of onPartNumber.
                        if (source == ContentSource.WorkOrdersList &&
                            contentType !is WorkItemType.WorkOrderType &&
                            contentType !is WorkItemType.LabAnalysisType &&
                            contentType !is WorkItemType.StockItemType
                        ) {
                            contentType = WorkItemType.WineType
                        }
                        // This is the same inventory guard as the QR path, applied after the
                        // source rewrite.
                        if (contentType is WorkItemType.StockItemType && !SessionManager.hasInventoryStock()) {
                            listener?.showMessage(
                                ViewEffectsUtils.getString(R.string.invalid_barcode_value),
                                ViewEffectsUtils.getString(R.string.processing_for_inventory_not_applicable)
                            )
                        } else {
                            dispatchAction(contentType, barcodeText)
                        }
                    }
                }
            }
        } catch (error: DipLookupError) {
            // Invalid gets the barcode-specific wording; every other subtype gets the generic
            // could-not-validate message.
            val (title, message) = when (error) {
                is DipLookupError.Invalid -> Pair(
                    ViewEffectsUtils.getString(R.string.invalid_barcode_title),
                    ViewEffectsUtils.getString(R.string.invalid_barcode_intent_specific)
                )
                else -> Pair(
                    ViewEffectsUtils.getString(R.string.error_header),
                    ViewEffectsUtils.getString(R.string.error_couldnt_validate_content)
                )
            }
            listener?.showMessage(title, message)
        }
    }

    private fun dispatchAction(contentType: WorkItemType, barcodeText: String) {
        when (contentType) {
            is WorkItemType.WineType -> listener?.onDefaultCode(barcodeText)
            is WorkItemType.WorkOrderType -> listener?.onSerialNumber(barcodeText)
            is WorkItemType.BookingType -> listener?.onPartNumber(barcodeText)
            is WorkItemType.LabAnalysisType -> listener?.onLotNumber(barcodeText)
            is WorkItemType.StockItemType -> {
                // Drops the first two characters, so "AB1234" gives "1234"; the untouched text
                // goes along as the second argument.
                val strippedCode = barcodeText.substring(2)
                listener?.onPrefixedCode(strippedCode, barcodeText)
            }
        }
    }

    /**
     * QR results pass the target's id plus the code's display name, not the scanned text.
     */
    private fun handleResult(qrCode: QRCode) {
        when (val target: ScanTarget = qrCode.type) {
            is ScanTarget.BlockTarget -> listener?.onQuantityCode(target.id, qrCode.displayName)
            is ScanTarget.StockItemTarget -> listener?.onPrefixedCode(target.id.toString(), qrCode.displayName)
            is ScanTarget.StorageLocationTarget -> {
                // A storage-location target is recognised but has no action here, so it is
                // reported as an invalid value.
                listener?.showMessage(
                    ViewEffectsUtils.getString(R.string.invalid_barcode_value),
                    ViewEffectsUtils.getString(R.string.invalid_barcode_value_but_found_match)
                )
            }
            // A code of this app that names no kind of record it opens: reported like any invalid
            // barcode, so the scanner can read the next one.
            is ScanTarget.UnknownTarget -> listener?.showMessage(
                getLocalizedString(R.string.invalid_barcode_title),
                getLocalizedString(R.string.invalid_barcode_intent_specific)
            )
        }
    }
}
