/*
 * Shows a sign-in landing screen whose image and message come from the Parcelable config passed
 * through the fragment arguments. Pressing login marks a sign-on as pending in preferences, builds
 * the sign-on URL from the stored customer code, and passes that URL to the host listener. Tapping
 * the self-host text only forwards the request to the host. The host is reached through a nullable
 * reference, so clicks do nothing while no host is attached.
 */
package com.ixrozo.norvano.fragments.oauth

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import android.widget.TextView
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppEnvironment
import com.ixrozo.norvano.CustomTabsHelper
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.setSignOnPending
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.NorvanoAppButton
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import kotlinx.parcelize.Parcelize
import app.main.NorvanoBaseActivity
import app.model2.CustomerInputType
import net.UrlBuilder
import app.ui.CustomerCodeResolver

class LandingSignInFragment :
    NorvanoBaseFragment<LandingSignInFragment.IInitSignInListener, LandingSignInFragment.Config, LandingSignInFragment.Data>(
        R.layout.fragment_landing_sign_in
    ) {
    /**
     * Each view is found lazily through requireView, so it may be read only once the view exists,
     * as in onViewReady.
     */
    private val tvSignInMessage: TextView by lazy { requireView().findViewById(R.id.tvSignInMessage) }
    private val btnLogin: NorvanoAppButton by lazy { requireView().findViewById(R.id.btnLogin) }
    private val ivCentral: ImageView by lazy { requireView().findViewById(R.id.ivCentral) }
    private val tvSelfHost: TextView by lazy { requireView().findViewById(R.id.tvSelfHost) }

    companion object {
        /**
         * The config goes into the arguments bundle, so it is kept when the system recreates the
         * fragment.
         */
        fun newInstance(config: Config): LandingSignInFragment {
            return LandingSignInFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("FRAGMENT_CONFIG", config)
                }
            }
        }
    }

    override fun onViewReady() {
        tvSignInMessage.text = ResourceUtils.getString(config.data.midText)
        ivCentral.setImageResource(config.data.centralImgRes)
        tvSelfHost.setOnClickListener {
            host?.onSelfHostRequested()
        }
        btnLogin.setOnClickListener { openAuthUrl() }
    }

    /**
     * Nothing is restored, because all displayed content comes from the config again.
     */
    override fun onRestoreState(savedInstanceState: Bundle) = Unit
    override fun onFragmentResult(resultCode: Int, data: Intent) = Unit

    /**
     * The stored customer code is read again on every build, so a code changed in preferences
     * applies on the next tap.
     */
    private fun buildAuthUrl(): String {
        val prefs = PrefsStore.getPreferences(App.compositionRoot)
        val customerCode = PrefsStore.getCustomerCode(prefs)
        val isApiUrl = CustomerCodeResolver.detectInputType(customerCode) == CustomerInputType.ApiURL

        // The host is chosen each time the URL is built.
        // The system property norvano.signOnUrl, when set, is the sign-on page instead.
        val baseUrl = System.getProperty("norvano.signOnUrl") ?: if (AppEnvironment.isDev()) {
            "https://auth.dev.app.example/"
        } else {
            "https://auth.app.example/"
        }
        // The query always holds clientId and redirectUri. For example, an empty stored code
        // yields only these two, while a non-empty code not detected as an API URL adds
        // customerCode.
        val query = mutableMapOf(
            "clientId" to "YOUR_CLIENT_ID",
            "redirectUri" to "norvano://auth",
        ).apply {
            // A stored API URL is not a customer code, so it is not sent
            if (!isApiUrl && customerCode.isNotEmpty()) {
                put("customerCode", customerCode)
            }
        }
        return UrlBuilder.buildUrl(baseUrl, emptyList(), query)
    }

    private fun openAuthUrl() {
        // The pending flag is written before the URL goes to the host, and it is written even when
        // no host is attached.
        PrefsStore.getPreferences(App.compositionRoot).setSignOnPending(true)
        host?.onUrl(buildAuthUrl())
    }

    /**
     * Without arguments, the default Data shows the environ_control drawable with the
     * landing_sign_in_message string.
     */
    @Parcelize
    data class Config(
        val data: Data = Data(R.drawable.environ_control, R.string.landing_sign_in_message),
        private val actionBarConfig: NorvanoBaseActivity.ActionBarConfig? = null,
        private val windowSoftInputMode: Int? = null,
        private val shouldOverrideToolbar: Boolean = false
    ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable {
        /**
         * The default of false means the screen reports that it has no action bar.
         */
        override fun hasActionBar(): Boolean = shouldOverrideToolbar
        override val softInputMode get() = windowSoftInputMode
        override val toolbarConfig get() = actionBarConfig
    }

    @Parcelize
    data class Data(
        val centralImgRes: Int,
        val midText: Int
    ) : Parcelable

    /**
     * Besides receiving the sign-on URL, the host must handle the self-host request.
     */
    interface IInitSignInListener : CustomTabsHelper.UrlListener {
        fun onSelfHostRequested()
    }
}
