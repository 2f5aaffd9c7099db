/*
 * Floating action button with an on/off flag that flips on each click and is reported to a state
 * listener; setOn changes the flag without reporting it.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

class VFloatingActionButton(context: Context, attributeSet: AttributeSet): FloatingActionButton(context, attributeSet) {

    private var on = false

    private var stateChangeListener: ((VFloatingActionButton, Boolean) -> Unit)? = null

    private fun handleClick(button: VFloatingActionButton, view: View) {
        // The flag flips before the listener runs, so it receives the new value: off, then a
        // click, reports true.
        button.on = !button.on
        button.stateChangeListener?.let { it(view as VFloatingActionButton, button.on) }
    }

    fun setOn(on: Boolean) {
        this.on = on
    }

    fun setOnStateChandeListener(cb: ((VFloatingActionButton, Boolean) -> Unit)?) {
        this.stateChangeListener = cb
        if (cb != null) {
            setOnClickListener {
                handleClick(this, it)
            }
        } else {
            // Clearing the listener also removes the click handler, so clicks stop toggling the
            // flag.
            setOnClickListener(null)
        }
    }
}
