/*
 * A login screen takes a server address or customer code, a username and a password, and hands
 * them to ApiClient.login behind a fading overlay. On the first outcome it restores the session,
 * applies the user's locale and opens MainActivity; on the second it shows an error dialog whose
 * actions mark fields or retry with SSO. Field text and field states live in config.data.
 * onSaveInstanceState writes them there, and onViewReady reads them back in a posted task.
 * Keyboard height changes run in two steps: first the root scroll padding animates, then, once
 * that transition ends, the input block is compressed or restored.
 */
package com.ixrozo.norvano.fragments.oauth

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds

import app.features.LoginResponse
import app.analytics2.ErrorLogger
import app.analytics2.SessionTracker
import app.analytics2.TrackingEvent
import app.main.NorvanoBaseActivity
import app.model2.CustomerInputType
import app.ui.CustomerCodeResolver
import app.ui.hideKeyboard
import localization.LocaleService
import navigation.ScreenNavigator

import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.ClickableUrlSpan
import com.ixrozo.norvano.CustomTabsHelper
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.ErrorDialogHandler
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.NorvanoAppButton
import com.ixrozo.norvano.activity.LandingLoginActivity
import com.ixrozo.norvano.activity.MainActivity
import com.ixrozo.norvano.customViews.AnimatedInputField
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import com.ixrozo.norvano.showFadingOverlayWithCallback
import com.ixrozo.norvano.ApiClient
import app.model2.DeferredResult

import theme.ColorResolver

import kotlinx.parcelize.parcelableCreator
import java.lang.ref.WeakReference
import com.ixrozo.norvano.ResourceUtils

/**
 * The fragment is its own AnimatedInputField.Listener for all three fields, so their text, help,
 * done and action-code callbacks all arrive here.
 */
class NewLoginFragment : NorvanoBaseFragment<NewLoginFragment.INewLoginListener, NewLoginFragment.Config, NewLoginFragment.Data>(R.layout.new_login_frag), AnimatedInputField.Listener
{
    // The view lookups are lazy and use requireView(), so they are valid only after the view
    // exists and must not be touched before onViewReady.
    private val urlField by lazy { requireView().findViewById<AnimatedInputField>(R.id.afTextUrl) }
    private val usernameField by lazy { requireView().findViewById<AnimatedInputField>(R.id.afTextUsername) }
    private val passwordField by lazy { requireView().findViewById<AnimatedInputField>(R.id.afTextPassword) }
    private val tvPolicy by lazy { requireView().findViewById<AutoSizeTextView>(R.id.tvPolicy) }
    private val tvVersion by lazy { requireView().findViewById<AutoSizeTextView>(R.id.tvVersion) }
    private val btnLogin by lazy { requireView().findViewById<NorvanoAppButton>(R.id.btnLogin) }
    private val rootContainer by lazy { requireView().findViewById<ConstraintLayout>(R.id.rootContainer) }
    private val inputContainer by lazy { requireView().findViewById<ConstraintLayout>(R.id.inputContainer) }
    private val tvLoginTitle by lazy { requireView().findViewById<TextView>(R.id.tvLoginTitle) }
    private val scrollableContainer by lazy { requireView().findViewById<NestedScrollView>(R.id.scrollableContainer) }
    private val tvForgetPassword by lazy { requireView().findViewById<TextView>(R.id.tvForgetPassword) }
    private val errorDialogHandler = ErrorDialogHandler()

    private val screenNavigator: ScreenNavigator by lazy { controllerCompositionRoot.screenNavigator }
    private val languageUseCase: LocaleService by lazy { controllerCompositionRoot.localeService }

    // Holds the last value passed to setFieldsActive.
    private var fieldsActive = true

    // Converts dp to pixels, falling back to the raw value when no resources are available
    private val Int.dpToCorrectedPx: Float
        get()
        {
            // With a density of 2.0, for example, 24 becomes 48f; the fallback returns 24f
            // unscaled.
            val resources = App.appContext.resources ?: return toFloat()
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), resources.displayMetrics)
        }

    // Screen setup passed through the fragment arguments; it carries Data plus optional toolbar
    // and soft-input settings.
    data class Config(val data: NewLoginFragment.Data,
                 private val actionBarConfig: NorvanoBaseActivity.ActionBarConfig?,
                 private val windowSoftInputMode: Int?,
                 private val shouldOverrideToolbar: Boolean) : NorvanoBaseFragment.IConfigData<Data>, Parcelable
    {
        override val softInputMode get() = windowSoftInputMode
        override val toolbarConfig get() = actionBarConfig
        override fun hasActionBar() = shouldOverrideToolbar

        override fun describeContents() = 0

        // Nullable fields are written as a 0/1 flag followed by the value. For example, null
        // actionBarConfig, soft input mode 16 and shouldOverrideToolbar true give Data's strings,
        // then 0, then 1 and 16, then 1. CREATOR must read in exactly this order.
        override fun writeToParcel(out: Parcel, flags: Int)
        {
            data.writeToParcel(out, flags)

            if (actionBarConfig == null)
            {
                out.writeInt(0)
            }
            else
            {
                out.writeInt(1)
                actionBarConfig.writeToParcel(out, flags)
            }

            if (windowSoftInputMode == null)
            {
                out.writeInt(0)
            }
            else
            {
                out.writeInt(1)
                out.writeInt(windowSoftInputMode)
            }

            out.writeInt(if (shouldOverrideToolbar) 1 else 0)
        }

        companion object
        {
            @JvmField
            val CREATOR: Parcelable.Creator<Config> = object : Parcelable.Creator<Config>
            {
                // Reads back in the order writeToParcel used; any change to one side must be
                // mirrored here or later fields will be misread.
                override fun createFromParcel(parcel: Parcel) = Config(
                        data = Data.CREATOR.createFromParcel(parcel),
                        actionBarConfig = if (parcel.readInt() == 0) null else parcelableCreator<NorvanoBaseActivity.ActionBarConfig>().createFromParcel(parcel),
                        windowSoftInputMode = if (parcel.readInt() == 0) null else parcel.readInt(),
                        shouldOverrideToolbar = parcel.readInt() != 0)

                override fun newArray(size: Int) = arrayOfNulls<Config>(size)
            }
        }
    }

    // Mutable form state that survives recreation; onSaveInstanceState overwrites the fields with
    // the current UI values.
    data class Data(var apiURL: String?,
                    var username: String,
                    var password: String,
                    val mode: LandingLoginActivity.LoginMode,
                    var apiFieldState: AnimatedInputField.ViewState = AnimatedInputField.ViewState.Normal,
                    var usernameFieldState: AnimatedInputField.ViewState = AnimatedInputField.ViewState.Normal,
                    var passwordFieldState: AnimatedInputField.ViewState = AnimatedInputField.ViewState.Normal) : Parcelable
    {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int)
        {
            // Only apiURL may be null when read back; the other strings are forced non-null on
            // read, so they must never be written as null.
            out.writeString(apiURL)
            out.writeString(username)
            out.writeString(password)
            // Enums travel by constant name and come back through valueOf, so renaming a LoginMode
            // or ViewState constant makes earlier saved state fail to restore.
            out.writeString(this.mode.name)
            out.writeString(apiFieldState.name)
            out.writeString(usernameFieldState.name)
            out.writeString(passwordFieldState.name)
        }

        companion object
        {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data>
            {
                override fun createFromParcel(parcel: Parcel) = Data(
                        apiURL = parcel.readString(),
                        username = parcel.readString()!!,
                        password = parcel.readString()!!,
                        mode = LandingLoginActivity.LoginMode.valueOf(parcel.readString()!!),
                        apiFieldState = AnimatedInputField.ViewState.valueOf(parcel.readString()!!),
                        usernameFieldState = AnimatedInputField.ViewState.valueOf(parcel.readString()!!),
                        passwordFieldState = AnimatedInputField.ViewState.valueOf(parcel.readString()!!))

                override fun newArray(size: Int) = arrayOfNulls<Data>(size)
            }
        }
    }

    // Implemented by the host; onUrl receives policy link taps and onResetPassword receives the
    // current address, username and mode.
    interface INewLoginListener : CustomTabsHelper.UrlListener
    {
        fun onResetPassword(url: String, username: String, mode: LandingLoginActivity.LoginMode)
    }

    companion object
    {
        // The config is stored under FRAGMENT_CONFIG in the arguments bundle.
        fun newInstance(config: NewLoginFragment.Config) = NewLoginFragment().apply { arguments = Bundle().apply { putParcelable("FRAGMENT_CONFIG", config) } }
    }

    // The root padding animation runs first and applyInputLayout runs only after it. Through the
    // weak reference, the second step is skipped if the fragment is gone or its activity is
    // missing or finishing.
    private fun adjustLayoutForKeyboard(keyboardHeight: Int, overlaps: Boolean)
    {
        val weakThis = WeakReference(this)
        updateRootLayoutForKeyboard(keyboardHeight) {
            val strongThis = weakThis.get() ?: return@updateRootLayoutForKeyboard
            val activity = strongThis.activity ?: return@updateRootLayoutForKeyboard
            if (activity.isFinishing) return@updateRootLayoutForKeyboard
            strongThis.applyInputLayout(keyboardHeight, overlaps)
        }
    }

    // The button is full opacity and enabled only when all three fields are non-empty; otherwise
    // it is faded to 0.4.
    private fun updateLoginButtonState()
    {
        val hasContent =
                urlField.stringValue.isNotEmpty() &&
                usernameField.stringValue.isNotEmpty() &&
                passwordField.stringValue.isNotEmpty()

        val alpha = if (hasContent) 1f else 0.4f

        // Enablement changes only when the target alpha differs from the current alpha, which also
        // stops a repeated animation on every keystroke once the button has settled.
        if (btnLogin.alpha != alpha)
        {
            btnLogin.animate().alpha(alpha).setDuration(400).start()
            btnLogin.isEnabled = hasContent
        }
    }

    private fun restoreFieldValues()
    {
        prefillApiField(config.data.apiURL)
        usernameField.setValue(config.data.username)
        passwordField.setValue(config.data.password)
    }

    // An explicit value always wins. Otherwise the customer code stored in preferences is used
    // only if its detected type matches the login mode, for example an API URL in ApiUrl mode. In
    // any other case, including an empty stored code, the field is left unchanged.
    private fun prefillApiField(value: String?)
    {
        val displayValue = when
        {
            !value.isNullOrEmpty() -> value
            else ->
            {
                val codeFromPrefs = PrefsStore.getCustomerCode(PrefsStore.getPreferences(App.appContext))
                if (codeFromPrefs.isNotEmpty())
                {
                    val type = CustomerCodeResolver.detectInputType(codeFromPrefs)
                    when
                    {
                        type == CustomerInputType.ApiURL && config.data.mode == LandingLoginActivity.LoginMode.ApiUrl -> codeFromPrefs
                        type == CustomerInputType.CustomerCode && config.data.mode == LandingLoginActivity.LoginMode.CustomerCode -> codeFromPrefs
                        else -> return
                    }
                }
                else return
            }
        }

        urlField.setValue(displayValue)
    }

    // Estimates whether the full layout plus the keyboard fits in the root. At density 2 with a
    // 60px title, 100px fields and a 96px button, the content is 48+60+20+300+80+96+48=652. With a
    // 700px keyboard and a 1200px root, 1352 > 1200, so the result is true.
    private fun keyboardOverlaps(keyboardHeight: Int): Boolean
    {
        val topInset = (24).dpToCorrectedPx.toInt()

        val titleHeight = tvLoginTitle.height
        val titleMargins = (10).dpToCorrectedPx.toInt()

        // The address field and the password field are assumed to have the same height as the
        // username field.
        val fieldSectionHeight = usernameField.height * 3

        val buttonMargin = (40).dpToCorrectedPx.toInt()

        val bottomSection = btnLogin.height

        val bottomInset = (24).dpToCorrectedPx.toInt()

        val contentHeight =
                topInset +
                titleHeight +
                titleMargins +
                fieldSectionHeight +
                buttonMargin +
                bottomSection +
                bottomInset

        val availableHeight = rootContainer.height

        return contentHeight + keyboardHeight > availableHeight
    }

    private fun submitLogin()
    {
        // Error marks from an earlier attempt are cleared first, so only the new result can set
        // them again.
        clearFieldErrors()

        val apiUrl = urlField.stringValue
        val username = usernameField.stringValue
        val password = passwordField.stringValue

        performLogin(apiUrl, username, password, false)
    }

    private fun onResetPasswordClicked()
    {
        // The keyboard is hidden and the fields disabled before the delayed handoff, so no further
        // input reaches them while the host opens the reset flow.
        activity?.hideKeyboard()

        setFieldsActive(false)

        val weakThis = WeakReference(this)
        // The fields are read after the delay, so the host gets whatever they hold at that point.
        // The weak reference drops the call if the fragment has been released.
        ResourceUtils.postWithDelay(0.2f) {
            val strongThis = weakThis.get() ?: return@postWithDelay
            val url = strongThis.urlField.stringValue
            val username = strongThis.usernameField.stringValue
            strongThis.host?.onResetPassword(url, username, strongThis.config.data.mode)
        }
    }

    // The DeferredResult is handed both to ApiClient.login and to the overlay; whenComplete then
    // inspects the result it settles with.
    private fun performLogin(url: String?, username: String?, password: String?, enableSSO: Boolean)
    {
        val weakThis = WeakReference(this)
        activity?.let { host1 ->
            host1.showFadingOverlayWithCallback(DeferredResult().also { request -> ApiClient.login(username, password, url.orEmpty(), enableSSO, request) { response: LoginResponse? ->
                val strongThis = weakThis.get() ?: return@login
                val activity = strongThis.activity ?: return@login
                if (activity.isFinishing) return@login

                // Server features restore the session state before tracking and navigation. A null
                // response skips this step and the locale step, but still reaches MainActivity.
                response?.sessionResponse?.serverFeatures?.let { SessionManager.restoreSession(it) }
                SessionTracker.setHostingType(CustomerCodeResolver.getHostingMode(url.orEmpty()))
                ErrorLogger.track(TrackingEvent.LoginEvent)

                response?.sessionResponse?.userDetails?.let { user ->
                    SessionManager.setLocaleName(user.region.localeIdentifier)
                    strongThis.languageUseCase.saveLocale(user.language.localeIdentifier)
                }

                // MainActivity is started and this activity finished, so the user cannot go back
                // to the login screen.
                MainActivity.start(activity)
                activity.finish()
            } })
        }?.whenComplete { result -> val error = result as? AppError
            val strongThis = weakThis.get() ?: return@whenComplete
            val activity = strongThis.activity ?: return@whenComplete
            if (activity.isFinishing || error == null) return@whenComplete

            // Each of the three actions maps to one kind of error: the first marks the address
            // field, the second marks the username and password fields, and the third retries with
            // the current field values and enableSSO set to true.
            strongThis.errorDialogHandler.showErrorDialogWithActions(activity, error,
                    { urlField.viewState = AnimatedInputField.ViewState.Error },
                    { usernameField.viewState = AnimatedInputField.ViewState.Error; passwordField.viewState = AnimatedInputField.ViewState.Error },
                    { strongThis.performLogin(strongThis.urlField.stringValue, strongThis.usernameField.stringValue, strongThis.passwordField.stringValue, true) })
        }
    }

    private fun clearFieldErrors()
    {
        urlField.resetViewState()
        usernameField.resetViewState()
        passwordField.resetViewState()
    }

    private fun updateFieldsActive(active: Boolean)
    {
        urlField.setActive(active)
        usernameField.setActive(active)
        passwordField.setActive(active)
    }

    // The policy HTML is turned into spans, and each URLSpan is replaced by a ClickableUrlSpan
    // over the same range. Taps then go to host.onUrl instead of the default link handling.
    private fun setupPolicyText()
    {
        tvPolicy.setLinkTextColor(ColorResolver.resolve(R.color.login_link))

        val version = ResourceUtils.getHtmlString(R.string.version_info, "1.33.2")

        val html = getLocalizedString(R.string.html_policy_text)
        val spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

        val builder = SpannableStringBuilder(spanned)

        // Spans are gathered into an array before the loop, so removing and adding spans inside it
        // does not disturb the loop.
        for (span in builder.getSpans<URLSpan>(0, spanned.length, URLSpan::class.java))
        {
            val start = builder.getSpanStart(span)
            val end = builder.getSpanEnd(span)
            builder.removeSpan(span)

            val url = span.url
            val clickable = ClickableUrlSpan(url).apply {
                setClickListener { clickedUrl -> host?.onUrl(clickedUrl) }
            }

            builder.setSpan(clickable, start, end, 0)
        }

        tvPolicy.text = builder
        // LinkMovementMethod is needed or the clickable spans would not receive taps.
        tvPolicy.movementMethod = LinkMovementMethod.getInstance()
        tvVersion.text = version
    }

    // Help for the address field; the message depends on whether the screen is asking for a
    // customer code or an API URL.
    override fun onRequestInput()
    {
        val message = if (config.data.mode == LandingLoginActivity.LoginMode.CustomerCode) {
            ResourceUtils.getHtmlString(R.string.customer_code_request_input)
        } else {
            ResourceUtils.getHtmlString(R.string.api_url_request_input)
        }

        DialogHelper.infoDialog(
            requireContext(),
            getLocalizedString(R.string.message_need_help),
            message
        ).show()
    }

    // The incoming code is used as the keyboard height in pixels; zero or less means the keyboard
    // is hidden.
    override fun onActionCode(code: Int)
    {
        adjustLayoutForKeyboard(code, keyboardOverlaps(code))
    }

    override fun onTextChanged(text: String)
    {
        updateLoginButtonState()
    }

    override fun onFragmentResult(requestCode: Int, data: Intent) {}

    // Reached from the password field's done action; it submits only when the button is enabled,
    // so the keyboard follows the same all-fields-filled rule.
    override fun onDone()
    {
        if (btnLogin.isEnabled) submitLogin()
    }

    // It calls setValue directly, so any later prefill from restoreFieldValues can overwrite these
    // values.
    fun prefillCredentials(url: String, username: String)
    {
        urlField.setValue(url)
        usernameField.setValue(username)
    }

    fun setFieldsActive(active: Boolean)
    {
        updateFieldsActive(active)
        fieldsActive = active
    }


    private fun applyViewStates()
    {
        urlField.viewState = config.data.apiFieldState
        usernameField.viewState = config.data.usernameFieldState
        passwordField.viewState = config.data.passwordFieldState
    }

    override fun onRestoreState(savedInstanceState: Bundle) {}

    // Listeners are set before the posted restore, so setting restored text already reports
    // through onTextChanged.
    override fun onViewReady()
    {
        btnLogin.setOnClickListener { submitLogin() }
        tvForgetPassword.setOnClickListener { onResetPasswordClicked() }

        val apiHint = if (config.data.mode == LandingLoginActivity.LoginMode.CustomerCode)
            ResourceUtils.getHtmlString(R.string.customer_code_hint)
        else
            ResourceUtils.getHtmlString(R.string.api_url_hint)

        urlField.apply {
            setTypeInput(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            setDrawables(R.drawable.api_url, R.drawable.question_circle)
            setLabel(apiHint)
            listener = this@NewLoginFragment
        }

        usernameField.apply {
            setTypeInput(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            setDrawables(null, R.drawable.question_circle)
            setLabel(ResourceUtils.getHtmlString(R.string.input_user_name))
            listener = this@NewLoginFragment
        }

        passwordField.apply {
            setActionDoneField(true)
            setTypeInput(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            setDrawables(R.drawable.lock, R.drawable.key)
            setLabel(ResourceUtils.getHtmlString(R.string.input_password))
            listener = this@NewLoginFragment
        }

        setupPolicyText()

        // Restoration waits for a posted task, so it runs after this setup returns.
        // updateLoginButtonState comes last so it sees the restored text.
        rootContainer.post {
            restoreFieldValues()
            applyViewStates()
            updateLoginButtonState()
        }
    }

    // Current text and view states are copied into config.data before super runs;
    // restoreFieldValues and applyViewStates later read them from there.
    override fun onSaveInstanceState(outState: Bundle)
    {
        val data = config.data

        data.apiURL = urlField.stringValue
        data.apiFieldState  = urlField.viewState

        data.username  = usernameField.stringValue
        data.usernameFieldState  = usernameField.viewState

        data.password  = passwordField.stringValue
        data.passwordFieldState  = passwordField.viewState

        super.onSaveInstanceState(outState)
    }

    // With the keyboard hidden, this restores the full layout: visible title, address field 10dp
    // below it, 20dp gaps and 24dp above the button. With the keyboard showing and overlapping, it
    // hides the title and pins the address field 12dp from the top with 12dp gaps. With the
    // keyboard showing but not overlapping, the cloned constraints are applied unchanged.
    private fun applyInputLayout(keyboardHeight: Int, overlaps: Boolean)
    {
        val changeBounds = ChangeBounds().apply { setDuration(180) }
        val changeImage = AutoTransition().apply { setDuration(180) }

        // The delayed transition must begin before applyTo, so the constraint change animates over
        // 180 ms.
        TransitionManager.beginDelayedTransition(inputContainer, TransitionSet()
                .addTransition(changeBounds)
                .addTransition(changeImage))

        val constraintSet = ConstraintSet()
        constraintSet.clone(inputContainer)

        val smallSpacing = (12).dpToCorrectedPx.toInt()
        val largeSpacing = (20).dpToCorrectedPx.toInt()

        if (keyboardHeight <= 0)
        {
            constraintSet.setVisibility(tvLoginTitle.id, View.VISIBLE)
            constraintSet.connect(urlField.id, ConstraintSet.TOP, tvLoginTitle.id, ConstraintSet.BOTTOM, (10).dpToCorrectedPx.toInt())
            constraintSet.setMargin(usernameField.id, ConstraintSet.TOP, largeSpacing)
            constraintSet.setMargin(passwordField.id, ConstraintSet.TOP, largeSpacing)
            constraintSet.setMargin(btnLogin.id, ConstraintSet.TOP, (24).dpToCorrectedPx.toInt())
        }
        else
        {
            if (overlaps)
            {
                constraintSet.setVisibility(tvLoginTitle.id, View.GONE)

                // Compress layout: change top constraints to smaller spacing
                constraintSet.connect(urlField.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (12).dpToCorrectedPx.toInt())
                constraintSet.setMargin(usernameField.id, ConstraintSet.TOP, smallSpacing)
                constraintSet.setMargin(passwordField.id, ConstraintSet.TOP, smallSpacing)
                constraintSet.setMargin(btnLogin.id, ConstraintSet.TOP, smallSpacing)

            }
        }

        constraintSet.applyTo(inputContainer)
    }

    // The bottom padding of the scroll container is set to the keyboard height, or 0 when that
    // height is zero or less, so content can scroll above the keyboard.
    private fun updateRootLayoutForKeyboard(keyboardHeight: Int, function: () -> Unit)
    {
        val fullExtra = if (keyboardHeight <= 0) 0 else keyboardHeight

        val changeBounds = ChangeBounds().apply { setDuration(180) }
        val changeImage = AutoTransition().apply { setDuration(180) }

        changeImage.addListener(object : Transition.TransitionListener
        {
            override fun onTransitionEnd(transition: Transition)
            {
                // The follow-up step starts only after the root transition finishes, plus a short
                // delay, so the two layout animations do not overlap.
                ResourceUtils.postWithDelay(0.1f, function)
            }

            override fun onTransitionStart(transition: Transition) {}
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
        })

        TransitionManager.beginDelayedTransition(rootContainer, TransitionSet()
                .addTransition(changeBounds)
                .addTransition(changeImage))

        val constraintSet = ConstraintSet()
        constraintSet.clone(rootContainer)

        scrollableContainer.setPadding(scrollableContainer.paddingLeft, scrollableContainer.paddingTop, scrollableContainer.paddingRight, fullExtra)

        constraintSet.applyTo(rootContainer)
    }
}
