/*
 * Callable that sets the wrapped view enabled each time it runs.
 */
package com.ixrozo.norvano

import android.view.View

internal class EnableViewAction(private val view: View) : () -> Unit {
    override fun invoke() {
        view.isEnabled = true
    }
}
