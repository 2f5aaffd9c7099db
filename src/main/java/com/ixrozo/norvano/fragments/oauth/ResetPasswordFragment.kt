/*
 * Sends a password reset request for a user name or e-mail address and reports back to the host.
 * newInstance puts the Config under FRAGMENT_CONFIG, and onViewReady fills both fields from its
 * Data and wires the button. requestReset calls the API asynchronously and switches back to the UI
 * thread through the activity. It then shows either an error dialog with a retry, or a status
 * message whose dismissal hands the values to the host.
 */
package com.ixrozo.norvano.fragments.oauth

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import app.main.NorvanoBaseActivity
import app.model2.StatusResponse
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.ErrorDialogHandler
import com.ixrozo.norvano.NorvanoAppButton
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.LandingLoginActivity
import com.ixrozo.norvano.customViews.AnimatedInputField
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import kotlinx.parcelize.Parcelize
import java.lang.ref.WeakReference

/**
 * Asks the server to send a password reset for a user name or e-mail address. The server field
 * holds the API URL or customer code from the login form; once the request is sent the host goes
 * back to the login form with both values filled in.
 */
class ResetPasswordFragment :
    NorvanoBaseFragment<ResetPasswordFragment.IResetPasswordListener, ResetPasswordFragment.Config, ResetPasswordFragment.Data>(
        R.layout.fragment_reset_password
    ) {
    /**
     * Lazy, so each view is looked up only after the view exists; touching one earlier throws from
     * requireView.
     */
    private val urlField by lazy { requireView().findViewById<AnimatedInputField>(R.id.afResetUrl) }
    private val usernameField by lazy { requireView().findViewById<AnimatedInputField>(R.id.afResetUsername) }
    private val btnReset by lazy { requireView().findViewById<NorvanoAppButton>(R.id.btnReset) }
    private val errorDialogHandler = ErrorDialogHandler()

    @Parcelize
    data class Config(
        val data: Data,
        private val actionBarConfig: NorvanoBaseActivity.ActionBarConfig?,
        private val windowSoftInputMode: Int?,
        private val shouldOverrideToolbar: Boolean
    ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable {
        override val toolbarConfig get() = actionBarConfig
        override fun hasActionBar() = shouldOverrideToolbar
        override val softInputMode get() = windowSoftInputMode
    }

    @Parcelize
    data class Data(
        val url: String,
        val usernameEmail: String,
        val mode: LandingLoginActivity.LoginMode
    ) : Parcelable

    interface IResetPasswordListener {
        fun onResetCompleted(url: String, usernameEmail: String)
    }

    companion object {
        fun newInstance(config: Config) = ResetPasswordFragment().apply {
            arguments = Bundle().apply { putParcelable("FRAGMENT_CONFIG", config) }
        }
    }

    override fun onViewReady() {
        // The first field is labelled as a customer code in customer-code mode and as an API URL
        // otherwise.
        urlField.setLabel(getString(if (config.data.mode == LandingLoginActivity.LoginMode.CustomerCode) R.string.customer_code_hint else R.string.api_url_hint))
        usernameField.setLabel(getString(R.string.input_user_name))
        urlField.setValue(config.data.url)
        usernameField.setValue(config.data.usernameEmail)
        btnReset.setOnClickListener { requestReset() }
    }

    private fun requestReset() {
        val url = urlField.stringValue
        val usernameEmail = usernameField.stringValue
        // The button stays disabled until the reply arrives, so one request runs at a time.
        btnReset.isEnabled = false
        val weakThis = WeakReference(this)
        ApiClient.resolveUser(usernameEmail, url).whenComplete { result ->
            val (status, lookupError, requestError) = result as Triple<*, *, *>
            // The fragment is held weakly; if it or its activity is gone when the reply comes, the
            // result is dropped.
            val strongThis = weakThis.get() ?: return@whenComplete
            val activity = strongThis.activity ?: return@whenComplete
            activity.runOnUiThread {
                if (activity.isFinishing) return@runOnUiThread
                strongThis.btnReset.isEnabled = true
                // A lookup error is preferred over a request error.
                val error = (lookupError ?: requestError) as? AppError
                if (error != null) {
                    // The three actions mark the server field, mark the user field, or retry the
                    // same request.
                    strongThis.errorDialogHandler.showErrorDialogWithActions(activity, error,
                        { strongThis.urlField.viewState = AnimatedInputField.ViewState.Error },
                        { strongThis.usernameField.viewState = AnimatedInputField.ViewState.Error },
                        { strongThis.requestReset() })
                } else {
                    // Success shows the server's status message; the host hears of it only when
                    // the dialog is dismissed, and gets the values that were sent.
                    AlertDialog.Builder(activity)
                        .setMessage((status as? StatusResponse)?.getMessage())
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener { strongThis.host?.onResetCompleted(url, usernameEmail) }
                        .show()
                }
            }
        }
    }

    override fun onRestoreState(bundle: Bundle) = Unit

    override fun onFragmentResult(requestCode: Int, data: Intent) = Unit
}
