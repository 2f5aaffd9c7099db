package com.ixrozo.norvano.activity

import featureflags.FeatureFlagRepository
import app.data.ErrorDialogs
import app.main.NorvanoBaseActivity.ActionBarConfig
import app.main.NorvanoBaseActivity.ActivityConfig
import app.ui.applyFragmentOps
import app.ui.binding.WebViewBinding
import app.ui.hideKeyboard
import app.ui.showToast
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.ContextMenu
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.CustomTabsHelper
import com.ixrozo.norvano.DimensionListener
import com.ixrozo.norvano.ErrorDialogHandler
import com.ixrozo.norvano.KeyboardHeightProvider
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.animateFade
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.setApiLocation
import com.ixrozo.norvano.setAuthToken
import com.ixrozo.norvano.setBaseUrl
import com.ixrozo.norvano.customViews.AnimatedInputField
import com.ixrozo.norvano.setCustomerCode
import com.ixrozo.norvano.fadeTo
import com.ixrozo.norvano.fragments.WindowInsetsCoordinatorLayout
import com.ixrozo.norvano.fragments.oauth.LandingSignInFragment
import com.ixrozo.norvano.fragments.oauth.NewLoginFragment
import com.ixrozo.norvano.fragments.oauth.ResetPasswordFragment
import com.ixrozo.norvano.setInvisibleWhen
import com.ixrozo.norvano.isGone
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setSso
import com.ixrozo.norvano.isSignOnPending
import com.ixrozo.norvano.setSignOnPending
import auth.AuthResult
import auth.Credentials
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import java.lang.ref.WeakReference

/**
 * Listener for its three fragments and for keyboard size changes from KeyboardHeightProvider.
 */
class LandingLoginActivity : LandingLoginActivityBase(),
        LandingSignInFragment.IInitSignInListener,
        NewLoginFragment.INewLoginListener,
        ResetPasswordFragment.IResetPasswordListener, DimensionListener {

    /**
     * Parcelable so the activity config can be written into a Bundle and read back.
     */
    @Parcelize
    data class Config(
            override val actionBarConfig: ActionBarConfig?,
            override val windowSoftInputMode: Int?,
            override val data: Data
    ) : ActivityConfig, Parcelable

    /**
     * isToolBarGone and backgroundColor are var because the activity writes them back as the
     * screen changes, so they can be reapplied after recreation.
     */
    @Parcelize
    data class Data(
            val unauthorisedErrorMessage: String?,
            val isServerInvalid: Boolean,
            var isToolBarGone: Boolean,
            private var statusBar: Int,
            var backgroundColor: Int
    ) : Parcelable

    /**
     * Passed through to NewLoginFragment and ResetPasswordFragment. ApiUrl comes from
     * onSelfHostRequested, and CustomerCode comes from an AuthResult.CustomerCode result.
     */
    enum class LoginMode {
        ApiUrl,
        CustomerCode
    }

    /**
     * Its height is the denominator of the ratio test in onSizeChanged.
     */
    override val rootContainer: WindowInsetsCoordinatorLayout by lazy { binding.coordinatorView }

    private val errorDialogHandler = ErrorDialogHandler()

    /**
     * Inflated on first access; onCreate passes its root to setContentView.
     */
    private val binding by lazy { WebViewBinding.inflate(layoutInflater) }

    override val toolbar: Toolbar? = null
    private var toolbarGone = false;
    // A sign-on callback that starts this screen (none was running to take it) carries no config.
    override fun isDirectLaunch(): Boolean = toolbarGone || intent.data != null

    /**
     * Success stores the credentials and leaves the screen. A customer code opens the new-login
     * fragment in CustomerCode mode. Every other result shows a generic error dialog.
     */
    private fun handleAuthResult(result: AuthResult) {
        // Only the callback of a sign-on page that this app opened is taken, and only once.
        val prefs = PrefsStore.getPreferences(this)
        if (!prefs.isSignOnPending()) return
        // The flag is cleared before the result is acted on, so a second callback for the same
        // sign-on is dropped even if this one fails.
        prefs.setSignOnPending(false)
        when (result) {

            is AuthResult.Success -> saveCredentialsAndFinish(result.credentials)
            is AuthResult.CustomerCode -> showNewLoginFragment(result.code, LoginMode.CustomerCode)
            else -> {
                ErrorDialogs.showError(this, null)
            }
        }
    }

    /**
     * Called from loadConfig. The defaults from resolveConfig set isServerInvalid to false, so
     * with them no dialog appears. The three action callbacks passed here do nothing.
     */
    private fun initSessionState() {
        if ((config as Config).data.isServerInvalid) {
            errorDialogHandler.showErrorDialogWithActions(
                    this, AppError.DetailError((config as Config).data.unauthorisedErrorMessage),
                    {},
                    {},
                    {})

        }

    }

    /**
     * The WebView is set gone, and the callback runs, only in animateFade's completion block. So a
     * sign-on result is handled only after the 100 ms animation ends.
     */
    private fun showWebPage(callback: (() -> Unit)? = null) {
        binding.webView.animateFade(duration = 100L) {
            binding.webView.setGoneWhen(true)
            callback?.invoke()
        }
    }

    /**
     * Adds the fragment only when none is found under its tag, so repeated results do not stack
     * copies. It goes on the back stack, and onBackPressed undoes the colour and status-bar
     * changes made here.
     */
    private fun showNewLoginFragment(customerCode: String? = null, mode: LoginMode) {
        setTopContainerVisible(false)
        changeRootContainerBgDrawable(R.color.loginBlueToDark)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            // Assigns the flag outright, replacing any other system UI visibility flags already
            // set.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // The two following fields start as empty strings; only the customer code and mode come
        // from the caller.
        val fragmentConfig = NewLoginFragment.Config(
                NewLoginFragment.Data(
                        customerCode,
                        "",
                        "",
                        mode),
                null,
                null,
                false
        )

        if (getNewLoginFragment() == null)
            fragmentManagerLazy.applyFragmentOps {
                setCustomAnimations(
                        R.anim.abc_slide_in_bottom,
                        R.anim.abc_slide_out_bottom,
                        R.anim.abc_slide_in_bottom,
                        R.anim.abc_slide_out_bottom
                )
                add(binding.frameLayout.id,
                        NewLoginFragment.newInstance(fragmentConfig),
                        "NEW_LOGIN_FRAGMENT_TAG")
                addToBackStack(null)
            }
    }


    override fun restoreState(savedInstanceState: Bundle) {
    }

    /**
     * Clears gone before fadeTo runs, so the WebView is in layout while it animates; the function
     * runs in fadeTo's completion block. The keyboard is hidden straight away, without waiting for
     * the animation.
     */
    private fun hideWebPage(function: () -> Unit) {
        binding.webView.setGoneWhen(false)
        binding.webView.fadeTo {

            function()
        }
        this@LandingLoginActivity.hideKeyboard()
    }

    /**
     * Holds only the most recent job launched by the WebView interception; onDestroy cancels it so
     * a pending result is not handled after destruction.
     */
    private var webPageJob: Job? = null

    /**
     * true runs the 100 ms animateFade and then sets contentLayout gone. false clears gone first
     * and then runs fadeTo.
     */
    private fun setTopContainerVisible(v: Boolean) {
        with(binding) {
            if (v) {
                contentLayout.animateFade(duration = 100L) {
                    contentLayout.setGoneWhen(true)
                }
            } else {
                contentLayout.setGoneWhen(false)
                contentLayout.fadeTo {}
            }
        }
    }

    /**
     * apiUrl is written both as the API location and as the base URL. finish() removes this
     * screen, so Back from MainActivity does not return here.
     */
    private fun saveCredentialsAndFinish(credentials: Credentials) {
        //Save the apiUrl and initial token
        with(PrefsStore.getPreferences(this)) {
            setAuthToken(credentials.authToken)
            setApiLocation(credentials.apiUrl)
            // ApiClient.restoreSession, on the main screen, reads the server from the base URL.
            setBaseUrl(credentials.apiUrl)
            setCustomerCode(credentials.customerCode)
            setSso(true)

            // featureFlagRepository is lateinit and is never assigned in this class, so it must be
            // set before a sign-on succeeds.
            featureFlagRepository.loadFlags(sharedPreferencesRepository)

            startActivity(Intent(this@LandingLoginActivity, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Each tag lookup returns null when the fragment is absent or of another type; the callers use
     * this to avoid adding duplicates.
     */
    private fun getSignInFragment(): LandingSignInFragment? {
        return (fragmentManagerLazy.findFragmentByTag("INIT_SIGN_IN_FRAGMENT_TAG"))
                as? LandingSignInFragment
    }

    private fun getNewLoginFragment(): NewLoginFragment? {
        return (fragmentManagerLazy.findFragmentByTag("NEW_LOGIN_FRAGMENT_TAG"))
                as? NewLoginFragment
    }

    private fun getResetPasswordFragment(): ResetPasswordFragment? {
        return (fragmentManagerLazy.findFragmentByTag("RESET_PASSWORD_FRAGMENT_TAG"))
                as? ResetPasswordFragment
    }

    /**
     * Stores the colour resource id in Config so that initContent reapplies it after recreation.
     */
    override fun changeRootContainerBgDrawable(color: Int, duration: Long) {
        super.changeRootContainerBgDrawable(color, duration)
        (config as Config).data.backgroundColor = color
    }

    lateinit var featureFlagRepository: FeatureFlagRepository

    /**
     * Reassigned on every onStart from bindService, and read by onUrl to choose Custom Tabs or the
     * WebView.
     */
    private var useBrowser = false
    private lateinit var browserService: CustomTabsHelper
    private lateinit var keyboardHeightProvider: KeyboardHeightProvider


    override fun handleActivityResult(requestCode: Int, data: Intent) {

    }

    /**
     * Only ACTION_VIEW intents are parsed; any other action is ignored.
     */
    override fun handleDeepLink(data: Uri, action: String) {
        if (action == Intent.ACTION_VIEW)
            handleAuthResult(AuthResult.parse(data))
    }

    /**
     * browserService and keyboardHeightProvider are lateinit and are only assigned here, so
     * onStart, initContent, refreshOnResume and onDestroy depend on this running first.
     */
    override fun loadConfig(intent: Bundle?) {
        super.loadConfig(intent)
        keyboardHeightProvider = KeyboardHeightProvider(this)
        browserService = CustomTabsHelper(this)
        initSessionState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        // Skipped on recreation, so a restored activity does not replay the launching intent.
        if (savedInstanceState == null) intent.data?.let { handleDeepLink(it, intent.action.orEmpty()) }
    }

    override fun initContent() {
        window.run {
            // Together these let the window draw its own status bar background and make the status
            // bar transparent over the content.
            clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }

        val backButton = binding.backButton

        backButton.setOnClickListener {
            onBackPressed()
        }

        // Restores the visibility that onSaveInstanceState recorded; the resolveConfig default of
        // true sets it gone.
        binding.contentLayout.setGoneWhen((config as Config).data.isToolBarGone)

        // Weak reference so the web client does not keep the activity alive
        val activityRef = WeakReference(this)

        with(binding.webView) {

            // The WebView starts gone and with no history or cache; hideWebPage reveals it when
            // onUrl loads a page.
            setGoneWhen(true)
            clearHistory()
            clearCache(true)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.builtInZoomControls = true
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)

            webViewClient = object : WebViewClient() {
                override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                    val url = request?.url
                    return when {
                        url?.scheme == "norvano" && url.host == "auth" -> {
                            webPageJob = GlobalScope.launch(Dispatchers.Main) {
                                showWebPage {
                                    handleAuthResult(AuthResult.parse(url))
                                }
                            }
                            null
                        }

                        else -> super.shouldInterceptRequest(view, request)
                    }
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)

                    val ref = activityRef.get()
                    // The activity may already be collected or finishing when the page calls back,
                    // and then nothing is touched.
                    if (ref != null && !ref.isFinishing)
                        ref.binding.progressBar.setInvisibleWhen(true)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    val ref = activityRef.get()
                    if (ref != null && !ref.isFinishing)
                        ref.binding.progressBar.setInvisibleWhen(true)
                }
            }
        }

        // On a fresh start this applies R.color.white from resolveConfig; after recreation it
        // applies the last colour recorded in Config.
        changeRootContainerBgDrawable((config as Config).data.backgroundColor)

        val fragmentConfig = LandingSignInFragment.Config(
        )
        // Added without addToBackStack, so it is the base layer, and back stack counts include
        // only the fragments stacked above it.
        if (getSignInFragment() == null)
            fragmentManagerLazy.applyFragmentOps {

                add(binding.frameLayout.id,
                        LandingSignInFragment.newInstance(fragmentConfig),
                        "INIT_SIGN_IN_FRAGMENT_TAG")
            }

        // Posted so that the provider starts only after the frame layout has been attached and
        // laid out.
        binding.frameLayout.post { keyboardHeightProvider.start() }
    }

    //called from fragment to create respective fragment
    override fun onSelfHostRequested() = showNewLoginFragment(mode = LoginMode.ApiUrl)

    override fun resolveConfig() {
        // Defaults are no error message, a valid server, the content layout gone, a status bar
        // value of 0, and a white background.
        config = Config(null, null, Data(null, false, true, 0, R.color.white))
    }

    override fun onResetPassword(url: String, usernameEmail: String, mode: LoginMode) {

        val fragmentConfig = ResetPasswordFragment.Config(

                ResetPasswordFragment.Data(url, usernameEmail, mode),
                null,
                null,
                false
        )

        // Guarded by tag like the new-login fragment, and added to the back stack so Back or
        // onResetCompleted can pop it.
        if (getResetPasswordFragment() == null) {
            fragmentManagerLazy.applyFragmentOps {
                setCustomAnimations(
                        R.anim.abc_grow_fade_in_from_bottom,
                        R.anim.abc_shrink_fade_out_from_bottom,
                        R.anim.abc_shrink_fade_out_from_bottom,
                        R.anim.abc_fade_out)

                add(binding.frameLayout.id,
                        ResetPasswordFragment.newInstance(fragmentConfig),
                        "RESET_PASSWORD_FRAGMENT_TAG"
                )
                addToBackStack(null)

            }
        }
    }

    /**
     * Paired with onPause, so onSizeChanged is only delivered while the activity is resumed.
     */
    override fun refreshOnResume() {
        keyboardHeightProvider.setListener(this)

    }

    override fun onResetCompleted(url: String, usernameEmail: String) {
        // Pops synchronously, so the reset fragment is already removed when the new-login fragment
        // is looked up and refilled.
        fragmentManagerLazy.popBackStackImmediate()
        getNewLoginFragment()?.run {
            setFieldsActive(true)
            prefillCredentials(url, usernameEmail)

        }
    }

    override fun onUrl(url: String) {

        if (useBrowser) {
            browserService.launchUrl(url)
        } else {
            with(binding) {


                // Blanking the page and clearing the cache first keeps the previous page from
                // showing while the WebView fades in; the real URL loads only after the animation.
                webView.loadUrl("about:blank")
                webView.clearCache(true)

                hideWebPage {

                    progressBar.setInvisibleWhen(false)

                    webView.loadUrl(url)
                }


            }

        }
    }

    /**
     * With a root height of 2000, w = 800 gives 0.4 and is forwarded, while w = 1300 gives 0.65
     * and is ignored. If the height is 0, a positive w gives Infinity and returns, while w = 0
     * gives NaN, which fails the test and is forwarded. Only a top fragment that implements
     * AnimatedInputField.Listener receives the value.
     */
    override fun onSizeChanged(w: Int, h: Int) {
        if ((w / rootContainer.height.toDouble()) > 0.6) return
        val fragment = fragmentManagerLazy.fragments.lastOrNull() as? AnimatedInputField.Listener
        fragment?.onActionCode(w)
    }

    override fun onBackPressed() {
        // A visible WebView takes the Back press itself, and the fragment stack is left as it is.
        if (binding.webView.visibility == View.VISIBLE) {
            showWebPage()
        } else {
            val backStackCount = fragmentManagerLazy.backStackEntryCount

            when {
                // One entry means only the new-login fragment is stacked above the sign-in
                // fragment, so the screen returns to the sign-in look.
                backStackCount == 1 -> {
                    changeRootContainerBgDrawable(R.color.colorPrimary)
                    this@LandingLoginActivity.setTopContainerVisible(true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.decorView.systemUiVisibility =
                                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }
                // With reset password stacked over new login, the new-login fields are reactivated
                // before the reset fragment is popped.
                backStackCount > 1 -> getNewLoginFragment()?.setFieldsActive(true)
            }

            super.onBackPressed()
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        if (v == null) return
        if (menu == null) return
        when (v.id) {
            // Only the clipboard view gets a menu item, and it needs a ViewGroup with an
            // AutoSizeTextView child. The clip is built when the menu opens, so it copies the text
            // shown at that moment.
            R.id.clipBoardView -> {
                val c = v as? ViewGroup ?: return
                val t = c.findViewById<AutoSizeTextView>(R.id.textView) ?: return
                val cb = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        ?: return
                val clip: ClipData = ClipData.newPlainText("text", t.text)

                menu.add(Menu.NONE,
                        v.id,
                        Menu.NONE,
                        ResourceUtils.getString(R.string.copy_to_clipboard))
                        .setOnMenuItemClickListener {
                            cb.setPrimaryClip(clip)
                            showToast(ResourceUtils.getString(R.string.clip_board_notification))
                            true
                        }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webPageJob?.cancel()
        keyboardHeightProvider.close()
    }

    override fun onPause() {
        super.onPause()
        keyboardHeightProvider.setListener(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val c = config as Config
        // Written into Config before super runs, so the current visibility is in Config when the
        // state is saved.
        c.data.isToolBarGone = binding.contentLayout.isGone()
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // The result is checked again on each start, so whether Custom Tabs is used can change
        // between starts.
        useBrowser = browserService.bindService()
    }

}
