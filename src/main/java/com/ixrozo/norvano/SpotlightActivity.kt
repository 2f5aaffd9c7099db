package com.ixrozo.norvano

import androidx.appcompat.app.AlertDialog
import app.prefs.PreferencesStore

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

    open fun showExitDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.leave_page))
            .setPositiveButton(getString(R.string.yes_exit)) { _, _ -> finish() }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }
}
