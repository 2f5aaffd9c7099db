/*
 * Fragment helpers that request a single permission or run an action when it is already granted.
 * They also show dialogs that either ask for a permission again or send the user to app settings.
 */
package app.permission

import android.content.pm.PackageManager
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.openAppSettings

/**
 * requireContext throws when the fragment is not attached, so this needs an attached fragment.
 */
private fun Fragment.isPermissionGranted(permission: String): Boolean {
    val context = requireContext()
    return PermissionChecker.checkSelfPermission(
        context,
        permission
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * When not granted, the action is not run later. The answer goes to the fragment's permission
 * result callback with requestCode, where the caller must handle it.
 */
fun Fragment.requestPermissionOrRun(
    permission: String,
    requestCode: Int,
    permissionAllowedAction: () -> Unit
) {
    if (!isPermissionGranted(permission)) {
        @Suppress("DEPRECATION")
        requestPermissions(arrayOf(permission), requestCode)
    } else {
        permissionAllowedAction()
    }
}

fun Fragment.showPermissionRationaleDialog(
    permission: String,
    requestCode: Int,
    permissionTitle: String,
    confirmLabel: String,
    denyLabel: String,
    description: String
) {
    val context = requireContext()
    // Confirming re-requests with an empty action, so if the permission was granted meanwhile
    // nothing further happens.
    DialogHelper.showDecisionDialog(
        activity = context,
        title = permissionTitle,
        decisionTitle = confirmLabel,
        decisionPromptTxt = denyLabel,
        requestReasonTxt = description,
        positiveFunc = { requestPermissionOrRun(permission, requestCode) {} },
        randomPositiveFunc = {}
    ).show()
}

fun Fragment.showSettingsRationaleDialog(
    settingsTitle: String,
    confirmButtonLabel: String,
    description: String
) {
    val context = requireContext()
    // The settings click calls requireContext again when clicked, so the fragment must still be
    // attached then.
    DialogHelper.showInfoDialog(
        activity = context,
        title = settingsTitle,
        canBeDismissed = confirmButtonLabel,
        rationaleText = description,
        positiveFunc = { openAppSettings(requireContext()) }
    ).show()
}
