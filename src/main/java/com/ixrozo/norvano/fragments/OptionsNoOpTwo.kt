/*
 * No-argument function object whose invoke body is empty.
 */
package com.ixrozo.norvano.fragments

private object OptionsNoOpTwo : () -> Unit {
    override fun invoke() { }
}
