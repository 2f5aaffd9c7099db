/*
 * Reports the application's versionCode as the AppVersionManager SDK version.
 */
package app.platform

import android.app.Application
import app.ui.versionCode

class AndroidSdkVersionProvider(private val application: Application) : AppVersionManager {
    override fun getSdkVersion(): Int = application.versionCode
}
