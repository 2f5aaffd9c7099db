/*
 * Prepares repository storage and clears the cache. It then shows an info dialog with the reset
 * title and either the success message or, if any exception was thrown along the way, the reset
 * error message.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.QuameNexRepository
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import cache.CacheManager

class PerformResetAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        try {
            QuameNexRepository.prepareStorage()
            // If prepareStorage throws, the cache is never cleared and the error dialog is shown.
            CacheManager.getInstance().clear()
            DialogHelper.infoDialog(
                activity,
                ResourceUtils.getString(R.string.reset_app_title),
                ResourceUtils.getString(R.string.reset_app_message)
            ).show()
        } catch (e: Exception) {
            DialogHelper.infoDialog(
                activity,
                ResourceUtils.getString(R.string.reset_app_title),
                ResourceUtils.getString(R.string.reset_app_error)
            ).show()
        }
    }
}
