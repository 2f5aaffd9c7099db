package com.ixrozo.norvano

import android.content.res.Resources
import android.util.TypedValue

/** This many dp in pixels on the device's screen. */
val Int.dp: Int
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics).toInt()
