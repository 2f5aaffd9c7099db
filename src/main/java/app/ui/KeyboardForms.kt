package app.ui

import android.app.Activity

/** Hides the soft keyboard of [activity], in the form the vessel pages call it. */
fun hideKeyboard(activity: Activity) = activity.hideKeyboard()
