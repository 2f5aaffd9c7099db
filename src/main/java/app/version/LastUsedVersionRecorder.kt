/*
 * Stores the value returned by getSdkVersion as an int under the LAST_USED_VERSION key whenever
 * recordLastUsedVersion runs.
 */
package app.version

import app.platform.AppVersionManager
import prefs.KeyValueStore

class LastUsedVersionRecorder(
    private val appVersionManager: AppVersionManager,
    private val sharedPrefHelper: KeyValueStore
) : OnboardingUseCase {

    override fun recordLastUsedVersion() {
        sharedPrefHelper.setInt("LAST_USED_VERSION", appVersionManager.getSdkVersion())
    }
}
