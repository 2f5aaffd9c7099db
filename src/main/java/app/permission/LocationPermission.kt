/*
 * Checks and requests fine location access and handles the result, keeping a stored
 * do-not-ask-again flag in PrefsStore alongside the system state. Each request first records
 * whether the system is withholding the rationale. After a denial, the result handler compares the
 * current rationale state with that stored flag. It then either shows a re-ask dialog, silently
 * records the flag, or shows a dialog pointing to app settings. A grant, or dismissing the re-ask
 * dialog, clears the flag.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ViewEffectsUtils
import com.ixrozo.norvano.openAppSettings

object LocationPermission {
    /**
     * Cached after the first read; without resources it is -1 for the rest of the process.
     */
    private val requestCodeLazy = lazy {
        App.compositionRoot.resources?.getInteger(R.integer.permission_location_request_code) ?: -1
    }
    /**
     * Holds exactly one permission, so index 0 here and grantResults[0] both refer to fine
     * location.
     */
    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    private fun getRequestCode(): Int = requestCodeLazy.value

    private fun requestLocationPermissionFromActivity(activity: Activity) {
        val shouldShowRationale = shouldShowLocationRationale(activity)
        val sharedPreferences = PrefsStore.getPreferences(activity)
        // Remember whether the system currently withholds the rationale before asking again
        PrefsStore.setLocationDoNotAskAgain(
            preferences = sharedPreferences,
            doNotAskAgain = !shouldShowRationale
        )
        ActivityCompat.requestPermissions(
            activity,
            locationPermissions,
            getRequestCode()
        )
    }

    /**
     * The rationale check needs the host activity, so a detached fragment returns without storing
     * the flag or requesting. The passed context is used only for preferences.
     */
    private fun requestLocationPermissionFromFragment(
        fragment: Fragment,
        context: Context
    ) {
        val activity = fragment.activity ?: return
        val shouldShowRationale = shouldShowLocationRationale(activity)
        val sharedPreferences = PrefsStore.getPreferences(context)
        // Remember whether the system currently withholds the rationale before asking again
        PrefsStore.setLocationDoNotAskAgain(
            preferences = sharedPreferences,
            doNotAskAgain = !shouldShowRationale
        )
        // Goes through the fragment so the answer reaches it and, from there,
        // onFragmentPermissionsResult.
        fragment.requestPermissions(
            locationPermissions,
            getRequestCode()
        )
    }

    /**
     * Offers the settings screen. The callback runs on both randomPositiveFunc and negativeFunc,
     * so the caller hears about any choice other than opening settings.
     */
    private fun showSettingsDialog(context: Context, resultPositiveFunction: (() -> Unit)?) {
        DialogHelper.showDecisionDialog(
            activity = context,
            title = ViewEffectsUtils.getString(R.string.location_dialog_title),
            decisionTitle = ViewEffectsUtils.getString(R.string.location_dialog_setting_subtitle),
            decisionPromptTxt = ViewEffectsUtils.getString(R.string.rationale_options),
            requestReasonTxt = ViewEffectsUtils.getString(R.string.location_go_to_settings),
            positiveFunc = { openAppSettings(activity = context) },
            randomPositiveFunc = { resultPositiveFunction?.invoke() },
            negativeFunc = { resultPositiveFunction?.invoke() }
        ).show()
    }

    fun matchesRequestCode(requestCode: Int): Boolean = requestCode == getRequestCode()

    /**
     * Returns true only when the permission is already granted. With requestIfDenied it also
     * starts a request, but it still returns false because the answer arrives later.
     */
    fun checkLocationPermission(context: Activity, requestIfDenied: Boolean = false): Boolean {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (requestIfDenied) {
                requestLocationPermissionFromActivity(context)
            }
            return false
        }
        return true
    }

    fun checkLocationPermissionFromFragment(
        fragment: Fragment,
        requestIfDenied: Boolean = false
    ): Boolean {
        // A detached fragment cannot be checked, so it reports not granted and requests nothing.
        val context = fragment.context ?: return false
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (requestIfDenied) {
                requestLocationPermissionFromFragment(fragment, context)
            }
            return false
        }
        return true
    }

    fun shouldShowLocationRationale(activity: Activity): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            locationPermissions.get(0)
        )
    }

    /**
     * Returns true only for this request code with a confirmed grant. Every denial returns false
     * after updating the flag or showing a dialog.
     */
    fun onFragmentPermissionsResult(
        fragment: Fragment,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
        requestReasonPrompt: CharSequence,
        resultPositiveFunction: (() -> Unit)? = null
    ): Boolean {
        val context = fragment.context ?: return false
        if (requestCode != getRequestCode()) {
            return false
        }
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
            PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // We reset the do-not-ask preference since the user gave us an approval
            PrefsStore.setLocationDoNotAskAgain(
                preferences = PrefsStore.getPreferences(context),
                doNotAskAgain = false
            )
            return true
        } else {
            // An allowed rationale means the user denied without choosing never ask again, so a
            // reasoned re-ask can still show a prompt.
            val shouldShowRequestPermissionRationale =
                fragment.shouldShowRequestPermissionRationale(locationPermissions.get(0))
            if (shouldShowRequestPermissionRationale) {
                // Confirming asks again, which stores the flag anew; dismissing either other way
                // clears the flag.
                DialogHelper.showDecisionDialog(
                    activity = context,
                    title = ViewEffectsUtils.getString(R.string.reason_title_permission_location_rationale),
                    decisionTitle = ViewEffectsUtils.getString(R.string.camera_dialog_reason_title),
                    decisionPromptTxt = ViewEffectsUtils.getString(R.string.camera_dialog_reason_prompt),
                    requestReasonTxt = requestReasonPrompt,
                    positiveFunc = {
                        requestLocationPermissionFromFragment(fragment, context)
                    },
                    randomPositiveFunc = {
                        PrefsStore.setLocationDoNotAskAgain(
                            preferences = PrefsStore.getPreferences(context),
                            doNotAskAgain = false
                        )
                    },
                    negativeFunc = {
                        PrefsStore.setLocationDoNotAskAgain(
                            preferences = PrefsStore.getPreferences(context),
                            doNotAskAgain = false
                        )
                    }
                ).show()
            } else {
                // Example: a request made while the rationale is allowed stores false. If the user
                // then denies with don't-ask-again, the rationale is withheld and the flag is
                // false, so only true gets stored. The next request stores true, is refused
                // without a prompt, and this branch then reads true and shows the settings dialog.
                val doNoAskAgain = PrefsStore.isLocationDoNotAskAgain(PrefsStore.getPreferences(context))
                // The first denial without rationale only records the flag; later ones offer the settings dialog
                if (!doNoAskAgain) {
                    PrefsStore.setLocationDoNotAskAgain(
                        preferences = PrefsStore.getPreferences(context),
                        doNotAskAgain = true
                    )
                } else {
                    showSettingsDialog(
                        context = context,
                        resultPositiveFunction = {
                            resultPositiveFunction?.invoke()
                        }
                    )
                }
            }
            return false
        }
    }
}
