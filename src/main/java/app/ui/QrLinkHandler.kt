/*
 * Routes an incoming link whose host contains "qr." to the matching screen. handleUri parses it
 * into a QRCode, and handleScannedCode checks it against the session and dispatches on the scan
 * target. The block and stock helpers fetch the item through ApiClient before opening its
 * activity. The fetch callbacks hold the activity only weakly. Rejected codes and failed fetches
 * end in alert dialogs, and an open-link tracking event is logged for each code that reaches the
 * target dispatch.
 */
package app.ui

import app.main.TabHostActivity
import android.app.Activity
import android.content.Context
import android.net.Uri
import app.analytics2.ErrorLogger
import app.analytics2.TrackingEvent
import app.model2.QRCode
import app.model2.ScanTarget
import app.model2.TypeWrapper
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.SessionManager
import app.data.ErrorDialogs
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.StockActivity
import com.ixrozo.norvano.localizedString
import com.ixrozo.norvano.showFadingOverlay
import java.lang.ref.WeakReference

class QrLinkHandler {

    /**
     * Shows the error dialog with an empty completion; the block path uses it, while the stock
     * path calls ErrorDialogs directly.
     */
    private fun showResult(
        error: AppError,
        name: String,
        context: Context
    ) {
        ErrorDialogs.showError(context, error, name) { }
    }

    private fun showBlockedItem(
        id: Int,
        name: String,
        activity: Activity
    ) {
        // The weak reference keeps the pending callback from holding a closed activity, and the
        // callback does nothing once the activity is gone or finishing.
        val weakActivity = WeakReference(activity)
        val api = ApiClient.getBlockTab(id) { block, error ->
            val fetchingContext = weakActivity.get()
            // Check if Activity is valid before starting the intent
            if (fetchingContext != null && !fetchingContext.isFinishing ) {
                if (block != null && error == null) {
                    fetchingContext.startActivity(
                        BlockActivity.getIntent(
                            fetchingContext,
                            block
                        )
                    )
                } else {
                    // A null block with a null error still shows a dialog, falling back to an
                    // offline error.
                    showResult(
                        error ?: AppError.OfflineError(),
                        name = name,
                        fetchingContext
                    )
                }
            }
        }
        activity.showFadingOverlay(api)
    }

    private fun showStockItem(
        id: Int,
        name: String,
        activity: Activity
    ) {
        val weakActivity = WeakReference(activity)

        // The stock request takes the id as a string, so the Int id is converted here.
        val api = ApiClient.getStock(id.toString()) { stock, error ->
            val fetchingContext = weakActivity.get()
            if (fetchingContext != null && !fetchingContext.isFinishing) {
                if (stock != null && error == null) {
                    fetchingContext.startActivity(
                        StockActivity.newIntent(
                            fetchingContext,
                            StockActivity.Config(
                                TabHostActivity.defaultHeaderConfig(),
                                TabHostActivity.defaultTintColor,
                                stock
                            )
                        )
                    )
                } else {
                    // As with blocks, a missing stock without an error is reported as an offline
                    // error.
                    ErrorDialogs.showError(
                        fetchingContext,
                        error ?: AppError.OfflineError(),
                        name
                    ) { /* don't need anything here */ }
                }
            }
        }
        activity.showFadingOverlay(api)
    }

    private fun handleScannedCode(
        code: QRCode,
        activity: Activity
    ) {
        // A code tied to a different session is rejected before any fetch or tracking.
        if (!isCodeAllowed(code)) {
            DialogHelper.confirmDialog(
                activity,
                localizedString(2131951676),
                localizedString(2131951750),
                localizedString(2131951884)
            ) { }.show()
            return
        }

        // Stock-item codes get a not-found alert instead of a stock fetch when the session has no
        // inventory stock, and no open event is logged for them.
        if (code.type is ScanTarget.StockItemTarget && !SessionManager.hasInventoryStock()
        ) {
            DialogHelper.confirmDialog(
                activity,
                localizedString(2131951747),
                localizedString(2131951759)
            ) { }.show()
        } else {
            // Storage location and unknown targets only get an alert, but they still reach the
            // tracking call below.
            when (code.type) {
                is ScanTarget.BlockTarget -> {
                    showBlockedItem(code.type.id, code.displayName, activity)
                }

                is ScanTarget.StockItemTarget -> {
                    showStockItem(code.type.id, code.displayName, activity)
                }

                is ScanTarget.UnknownTarget, is ScanTarget.StorageLocationTarget -> {
                    DialogHelper.confirmDialog(
                        activity,
                        localizedString(2131951757),
                        localizedString(2131951756),
                        localizedString(2131951884)
                    ) { }.show()
                }
            }

            // The event is logged right after dispatch, so it is recorded even if the item fetch
            // later fails.
            ErrorLogger.track(
                TrackingEvent.OpenUniversalLinkEvent(
                    TypeWrapper.Typed(
                        code.type
                    )
                )
            )
        }
    }

    private fun isCodeAllowed(
        code: QRCode
    ): Boolean {
        val name = SessionManager.sessionName
        // With no session name every code is allowed; otherwise contextString must match it
        // exactly, so session "north" rejects a code whose context is "North".
        return name?.let { it == code.contextString } ?: true
    }

    fun handleUri(
        uri: Uri,
        activity: Activity
    ): Boolean {
        // A URI without a host is not handled, and the caller gets false.
        val host = uri.host ?: return false

        // This is a substring match, so a host containing "qr." anywhere is claimed.
        return if (host.contains("qr.")) {
            val qrCode = QRCode.fromUri(uri)
            if (qrCode != null) {
                handleScannedCode(qrCode, activity)
            } else {
                // An unparseable link is still reported as handled after the alert.
                DialogHelper.confirmDialog(
                    activity,
                    localizedString(2131951752),
                    localizedString(2131951751),
                    localizedString(2131951884)
                ) { }.show()
            }
            // True means the link was consumed, whether it opened a screen or only showed a
            // dialog.
            true
        } else false
    }

}
