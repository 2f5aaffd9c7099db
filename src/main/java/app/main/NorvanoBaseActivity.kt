/*
 * Hosts a screen whose setup comes from a config object of type C, either built by the subclass on
 * a direct launch or read as a Parcelable from the launching intent. onCreate loads the config,
 * then sets up the toolbar and calls initContent. If loading fails, it calls abortLaunch and skips
 * the rest. onCreateOptionsMenu applies the config's soft-input mode and action bar styling each
 * time the menu is built. The config is saved to the instance state bundle and restored from it
 * under the same key, so a recreated activity gets back the config it was launched with.
 */
package app.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.DataHolder
import com.ixrozo.norvano.animateBackgroundColor
import com.ixrozo.norvano.fragments.LiveSearchFragment
import app.ui.applyFragmentOps
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import theme.ColorResolver

/**
 * Base activity for Norvano activities that are driven by an [ActivityConfig].
 */
abstract class NorvanoBaseActivity<C : NorvanoBaseActivity.ActivityConfig> : SpotlightActivity() {

    /**
     * Set by loadConfig, either through resolveConfig or from the intent extra. Reading it before
     * onCreate has loaded it throws UninitializedPropertyAccessException.
     */
    protected lateinit var config: C

    protected var isActionBarEnabled: Boolean = true

    protected abstract val toolbar: Toolbar?

    @Throws(DataHolder.ConfigStorageErrors.ActivityInitException::class)
    protected abstract fun resolveConfig()

    protected abstract fun isDirectLaunch(): Boolean

    @Throws(DataHolder.ConfigStorageErrors.ActivityInitException::class)
    protected open fun loadConfig(savedInstanceState: Bundle?) {
        if (isDirectLaunch()) {
            resolveConfig()
        } else {
            // If the extra is missing, requireNotNull throws IllegalArgumentException, which
            // onCreate catches and turns into abortLaunch.
            config = requireNotNull(intent.getParcelableExtra<Parcelable>("ACTIVITY_CONFIG_DATA") as C?) {
                "config data must not be null"
            }
        }

        // On recreation, a non-direct launch prefers the saved config over the intent's. The
        // intent copy stays as a fallback if the bundle has none. restoreState runs for every
        // recreation, direct or not.
        if (savedInstanceState != null) {
            if (isDirectLaunch().not()) {
                val cfg = savedInstanceState.getParcelable<Parcelable>("ACTIVITY_CONFIG_DATA") as C?
                if (cfg != null) config = cfg
            }
            restoreState(savedInstanceState)
        }
    }

    protected abstract fun restoreState(savedInstanceState: Bundle)

    protected open fun setUpLayout() {}

    protected abstract val rootContainer: ViewGroup

    /**
     * Lazy caches the first value read, so it must not be read before setupToolbar has called
     * setSupportActionBar.
     */
    protected val appActionBar: ActionBar? by lazy { supportActionBar }

    open protected fun changeRootContainerBgDrawable(@ColorRes rootContainerResId: Int, animTime: Long = 400L) {
        rootContainer.animateBackgroundColor(rootContainerResId, animTime)
    }

    protected val fragmentManagerLazy: FragmentManager by lazy { supportFragmentManager }

    protected abstract fun initContent()

    protected abstract fun refreshOnResume()

    protected open fun clearMenu(menu: Menu) {
        menu.clear()
    }

    protected abstract fun handleDeepLink(data: Uri, action: String)

    protected abstract fun handleActivityResult(requestCode: Int, data: Intent)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 100 with non-null data reaches the subclass. Every other result is
        // dropped after the superclass has seen it.
        if (resultCode == 100 && data != null) {
            handleActivityResult(requestCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpLayout()

        // Either failure aborts before setupToolbar and initContent run, and
        // statusBarFlag = true is reached only after config loaded. onResume gates
        // refreshOnResume on statusBarFlag.
        try {
            loadConfig(savedInstanceState)
            statusBarFlag = true
        } catch (e: IllegalArgumentException) {
            abortLaunch()
            return
        } catch (e: DataHolder.ConfigStorageErrors) {
            abortLaunch()
            return
        }

        setupToolbar()
        initContent()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        applyActionBarConfig(menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        appActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun applyActionBarConfig(menu: Menu?) {
        // A null mode leaves the window's current soft-input mode unchanged.
        config.windowSoftInputMode?.let { this.window.setSoftInputMode(it) }
        appActionBar?.also { actionBar ->
            val styling = config.actionBarConfig
            if (styling != null) {
                actionBar.title = styling.title

                val icon = config.actionBarConfig
                    ?.indicatorDrawable
                    ?.let { getDrawable(it) }

                // A null indicator reverts to the theme's default up indicator. A non-null one is
                // first tinted with the configured colour.
                if (icon == null) {
                    actionBar.setHomeAsUpIndicator(null)
                } else {
                    icon.setTint(ColorResolver.resolve(styling.indicatorColorRes))
                    actionBar.setHomeAsUpIndicator(icon)
                }

                actionBar.setBackgroundDrawable(ColorResolver.colorDrawable(styling.backgroundColor))
            }
        }
        // Clearing happens after styling, so the base class itself contributes no menu items.
        // Subclasses may override clearMenu to change this.
        menu?.also { clearMenu(it) }
    }

    private fun abortLaunch() {
        // Clearing the flag keeps onResume from calling refreshOnResume on a config that never
        // loaded.
        statusBarFlag = false
        showExitDialog()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent == null) return

        // Both data and action must be present. Otherwise the intent is ignored and handleDeepLink
        // is not called.
        val data = intent.data ?: return
        val action = intent.action ?: return
        handleDeepLink(data, action)
    }

    protected fun dismissLiveSearch(): Boolean {
        // Returns false when this activity is not a live-search listener, and true when no
        // live-search fragment is attached. Otherwise it hides the keyboard, removes the fragment
        // once its close animation ends, invalidates the options menu and returns false.
        if (this !is LiveSearchFragment.OnLiveSearchInteractionListener) return false
        val liveSearchFragment = supportFragmentManager.findFragmentByTag("FieldInputLiveSearchFragmentTag") as? LiveSearchFragment
            ?: return true

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)

        fun close() {
            fragmentManagerLazy.applyFragmentOps { remove(liveSearchFragment) }
        }
        liveSearchFragment.animateClose { close() }

        return invalidateOptionsMenu().let { false }
    }

    override fun onResume() {
        super.onResume()
        if (statusBarFlag) refreshOnResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveConfig(outState)
    }

    protected open fun saveConfig(outState: Bundle) {
        // Mirrors loadConfig. Only non-direct launches store the config, and the isInitialized
        // check avoids a crash when saving after an aborted launch.
        if (isDirectLaunch().not() && ::config.isInitialized) outState.putParcelable("ACTIVITY_CONFIG_DATA", config as Parcelable)
    }

    interface ActivityConfig {
        val data: Any?
        val windowSoftInputMode: Int?
        val actionBarConfig: ActionBarConfig?
    }

    /**
     * Styling read by applyActionBarConfig. The colour fields are colour resource IDs resolved
     * through ColorResolver, and indicatorDrawable is a drawable resource ID or null for the
     * default indicator.
     */
    @Parcelize
    @Serializable
    data class ActionBarConfig(
        val title: String,
        @ColorRes val backgroundColor: Int = R.color.background_color,
        val indicatorDrawable: Int? = null,
        @ColorRes val indicatorColorRes: Int = R.color.color5
    ) : Parcelable

    companion object {
        /**
         * Builds an ActionBarConfig with the same defaults as its constructor.
         */
        fun create(
            title: String,
            @ColorRes backgroundColor: Int = R.color.background_color,
            indicatorDrawable: Int? = null,
            @ColorRes indicatorColorRes: Int = R.color.color5
        ) = ActionBarConfig(title, backgroundColor, indicatorDrawable, indicatorColorRes)

        /**
         * Returns its argument unchanged, null included.
         */
        fun passThroughInteger(integer: Int?): Int? = integer
    }
}
