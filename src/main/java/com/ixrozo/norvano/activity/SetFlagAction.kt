/*
 * A function value that calls setFlag(true) on the given MainActivity.
 */
package com.ixrozo.norvano.activity

class SetFlagAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.setFlag(true)
    }
}
