/*
 * Asks for the camera permission from an activity or a fragment and interprets the answer when the
 * platform delivers it. A request call either reports an existing grant at once, or it starts the
 * system prompt and returns false. The host must then pass its permission result to the matching
 * result method. That method checks the shared request code and confirms the grant; otherwise it
 * shows either a re-ask dialog or a settings dialog. Requests and results are tied together only
 * by one lazily read request code.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import app.data.FeatureFlags
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ViewEffectsUtils
import com.ixrozo.norvano.openAppSettings

object CameraPermission {
    /**
     * Read from resources on first use and cached afterwards. If the composition root has no
     * resources, the code is -1 and stays -1 for the life of the process.
     */
    private val requestCodeLazy = lazy {
        App.compositionRoot.resources?.getInteger(R.integer.permission_camera_request_code) ?: -1
    }

    private fun getRequestCode(): Int = requestCodeLazy.value

    /**
     * Hosts call this to decide whether a permission result belongs to the camera flow.
     */
    fun matchesRequestCode(requestCode: Int): Boolean = requestCode == getRequestCode()

    /**
     * Returns true only when the camera feature is available and the permission is already
     * granted. False means either there is no camera or a request is now pending, with the answer
     * arriving later through onActivityPermissionsResult.
     */
    fun requestCameraPermission(context: Activity): Boolean {
        if (!FeatureFlags.hasCamera()) return false
        return if (PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(Manifest.permission.CAMERA),
                requestCodeLazy.value
            )
            // The request is asynchronous, so false here means not granted yet, not denied.
            false
        } else {
            true
        }
    }

    fun requestCameraPermissionFromFragment(fragment: Fragment): Boolean {
        // A fragment without a context is not attached, so nothing is checked or requested.
        val activity = fragment.context ?: return false
        if (!FeatureFlags.hasCamera()) return false
        return if (PermissionChecker.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Goes through the fragment so the result is delivered to it, and the fragment must
            // pass it on to onFragmentPermissionsResult.
            fragment.requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                requestCodeLazy.value
            )
            false
        } else {
            true
        }
    }

    /**
     * Returns true only for the camera request code when the first result is a grant that the
     * permission checker also confirms. On a denial it returns false and shows one dialog: a
     * re-ask dialog if the system still allows a rationale, or a settings dialog if it does not.
     */
    fun onActivityPermissionsResult(
        context: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        requestReasonPrompt: CharSequence
    ): Boolean =
        if (matchesRequestCode(requestCode)) {
            // Only the first entry is checked because exactly one permission is requested; an
            // empty array, as after a cancelled request, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                true
            } else {
                val shouldShowRequestPermissionRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        context,
                        Manifest.permission.CAMERA
                    )

                // After a denial, a withheld rationale generally means the user chose not to be
                // asked again or policy blocks the permission, so a new request would show no
                // prompt.
                if (shouldShowRequestPermissionRationale) {
                    // Confirming asks again with the same code, so that answer comes back into
                    // this method.
                    DialogHelper.showDecisionDialog(
                        context,
                        title = ViewEffectsUtils.getString(R.string.camera_dialog_title),
                        decisionTitle = ViewEffectsUtils.getString(R.string.camera_dialog_reason_title),
                        decisionPromptTxt = ViewEffectsUtils.getString(R.string.camera_dialog_reason_prompt),
                        requestReasonTxt = requestReasonPrompt,
                        positiveFunc = {
                            ActivityCompat.requestPermissions(
                                context,
                                arrayOf(Manifest.permission.CAMERA),
                                requestCodeLazy.value
                            )
                        },
                        randomPositiveFunc = {}
                    ).show()
                } else {
                    // Since asking again would be refused silently, the only route offered is the
                    // app settings screen.
                    DialogHelper.showInfoDialog(
                        activity = context,
                        title = ViewEffectsUtils.getString(R.string.rationale_title),
                        canBeDismissed = ViewEffectsUtils.getString(R.string.rationale_can_be_dismissed),
                        rationaleText = ViewEffectsUtils.getString(R.string.camera_rationale),
                        positiveFunc = { openAppSettings(context) }
                    ).show()
                }
                false
            }
        } else {
            false
        }

    /**
     * Makes the same decision as onActivityPermissionsResult, but the rationale check and the
     * repeated request go through the fragment so the next result reaches the fragment again.
     */
    fun onFragmentPermissionsResult(
        fragment: Fragment,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        requestReasonPrompt: CharSequence
    ): Boolean {
        val activity = fragment.context ?: return false
        return if (matchesRequestCode(requestCode)) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(
                    activity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                true
            } else {
                val shouldShowRequestPermissionRationale =
                    fragment.shouldShowRequestPermissionRationale(
                        Manifest.permission.CAMERA
                    )

                if (shouldShowRequestPermissionRationale) {
                    DialogHelper.showDecisionDialog(
                        activity,
                        title = ViewEffectsUtils.getString(R.string.camera_dialog_title),
                        decisionTitle = ViewEffectsUtils.getString(R.string.camera_dialog_reason_title),
                        decisionPromptTxt = ViewEffectsUtils.getString(R.string.camera_dialog_reason_prompt),
                        requestReasonTxt = requestReasonPrompt,
                        positiveFunc = {
                            fragment.requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                requestCodeLazy.value
                            )
                        },
                        randomPositiveFunc = {}
                    ).show()
                } else {
                    DialogHelper.showInfoDialog(
                        activity = activity,
                        title = ViewEffectsUtils.getString(R.string.rationale_title),
                        canBeDismissed = ViewEffectsUtils.getString(R.string.rationale_can_be_dismissed),
                        rationaleText = ViewEffectsUtils.getString(R.string.camera_rationale),
                        positiveFunc = { openAppSettings(activity) }
                    ).show()
                }
                false
            }
        } else {
            false
        }
    }
}
