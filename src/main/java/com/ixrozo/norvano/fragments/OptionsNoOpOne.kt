/*
 * Empty callback object; calling it changes no state at all.
 */
package com.ixrozo.norvano.fragments

private object OptionsNoOpOne : () -> Unit {
    override fun invoke() { }
}
