/*
 * A scan result, either a work item content type or a parsed QR code.
 */
package com.ixrozo.norvano

import app.model2.QRCode
import app.model2.WorkItemType

sealed class ScanOutcome {
  class ContentOutcome(val contentType: WorkItemType) : ScanOutcome()
  class QrOutcome(val qrCode: QRCode) : ScanOutcome()
}
