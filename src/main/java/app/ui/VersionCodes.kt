/*
 * Reads the installed package's version code and truncates the long value to Int.
 */
package app.ui

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

val Context.versionCode: Int get() = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()
