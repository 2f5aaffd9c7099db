package com.ixrozo.norvano

import androidx.annotation.StringRes

/** The string lookup under the name the wine load-up pages use. */
fun uiText(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
