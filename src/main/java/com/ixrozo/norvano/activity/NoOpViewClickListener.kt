/*
 * A click listener taking a View that ignores the click.
 */
package com.ixrozo.norvano.activity

import android.view.View

private object NoOpViewClickListener : (View) -> Unit {
    override fun invoke(it: View) {}
}
