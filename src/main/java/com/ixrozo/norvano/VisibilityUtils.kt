/*
 * Hides a view as GONE, which also frees its layout space.
 */
package com.ixrozo.norvano

import android.view.View

object VisibilityUtils {
    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
