package com.ixrozo.norvano.util

import android.content.Context
import app.ui.versionCode

object ContextUtils {
    /** The version whose onboarding the user has seen once it ends: the installed app's. */
    @JvmStatic
    fun getOnBoardingVersion(context: Context): Int = context.versionCode
}
