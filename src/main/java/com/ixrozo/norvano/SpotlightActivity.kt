package com.ixrozo.norvano

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.prefs.PreferencesStore
import app.ui.applyFragmentOps
import com.ixrozo.norvano.fragments.NorvanoSpotlightFragment
import java.util.UUID

/**
 * Base of the app's screens (BaseActivity injects it). statusBarFlag is set once the screen's
 * config has loaded; a screen that can't start asks to be left through showExitDialog.
 */
abstract class SpotlightActivity : BaseActivity() {

    lateinit var sharedPreferencesRepository: PreferencesStore

    var statusBarFlag: Boolean = false

    /** The activity's component, from which its fragments build their controllers. */
    val activityHelper: ActivityComponent get() = generatedComponent() as ActivityComponent

    val screenWidth: Int get() = resources.displayMetrics.widthPixels

    /**
     * The id under which the screen's config is stored (DataHolder): new for each screen, and
     * the same again when the screen is recreated.
     */
    var activityConfigUuid: String = UUID.randomUUID().toString()
        private set

    /** The id under which the screen's own state (step, summary mode) is stored, kept the same way. */
    var internalConfigUuid: String = UUID.randomUUID().toString()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.getString(CONFIG_UUID_KEY)?.let { activityConfigUuid = it }
        savedInstanceState?.getString(INTERNAL_UUID_KEY)?.let { internalConfigUuid = it }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(CONFIG_UUID_KEY, activityConfigUuid)
        outState.putString(INTERNAL_UUID_KEY, internalConfigUuid)
    }

    /** Whether a spotlight is over the screen now. */
    val isSpotlightShowing: Boolean
        get() = supportFragmentManager.findFragmentByTag(SPOTLIGHT_TAG) != null

    /**
     * Shows the spotlight steps of [screen] over the view [containerId], once: a screen whose
     * spotlight was shown before gets none.
     */
    fun showSpotlight(data: NorvanoSpotlightFragment.Data, screen: AppScreen, containerId: Int) =
        showToolTip(data, screen, containerId)

    fun showToolTip(data: NorvanoSpotlightFragment.Data, screen: AppScreen, containerId: Int) {
        val prefs = getAppPreferences()
        val shown = prefs.getDisplayedTooltips()
        if (screen in shown || isSpotlightShowing || isFinishing) return
        prefs.setDisplayedTooltips(shown + screen)
        supportFragmentManager.applyFragmentOps {
            add(containerId, NorvanoSpotlightFragment.newInstance(NorvanoSpotlightFragment.Config(data)), SPOTLIGHT_TAG)
        }
    }

    open fun showExitDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.leave_page))
            .setPositiveButton(getString(R.string.yes_exit)) { _, _ -> finish() }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private companion object {
        const val SPOTLIGHT_TAG = "NorvanoSpotlightFragment"
        const val CONFIG_UUID_KEY = "ACTIVITY_CONFIG_UUID"
        const val INTERNAL_UUID_KEY = "INTERNAL_CONFIG_UUID"
    }
}
