/*
 * Switch that can change its checked state without notifying its listener: every listener passed
 * in is wrapped so that its calls are dropped while ignoreChanges is true.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.Switch

class VSwitch(context: Context, attrs: AttributeSet): Switch(context, attrs) {

    private var ignoreChanges = false

    private fun dispatchCheckedChange(vSwitch: VSwitch, checkListener: CompoundButton.OnCheckedChangeListener, view: CompoundButton, isChecked: Boolean) {
        if (vSwitch.ignoreChanges) {
            return
        }
        checkListener.onCheckedChanged(view, isChecked)
    }


    fun setCheckedSilently(isChecked: Boolean, ignore: Boolean) {
        ignoreChanges = ignore
        // Setting isChecked fires the wrapped listener synchronously, so the flag is raised before
        // and lowered after; with ignore false the listener still fires.
        this.isChecked = isChecked
        ignoreChanges = false;
    }


    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        // Listeners attached through this override are wrapped; passing null removes the listener.
        val wrappedListener = if (listener != null) {
            OnCheckedChangeListener { view, isChecked ->
                dispatchCheckedChange(this, listener, view, isChecked)
            }
        } else {
            null
        }
        super.setOnCheckedChangeListener(wrappedListener)
    }
}
