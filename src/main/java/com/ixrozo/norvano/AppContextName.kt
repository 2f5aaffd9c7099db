package com.ixrozo.norvano

import android.content.Context

/** The application context under the Java-style name some callers use. */
fun App.Companion.getAppContext(): Context = appContext
