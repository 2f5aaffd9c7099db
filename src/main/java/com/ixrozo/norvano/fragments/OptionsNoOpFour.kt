/*
 * Singleton no-argument callback that deliberately performs no work.
 */
package com.ixrozo.norvano.fragments

private object OptionsNoOpFour : () -> Unit {
    override fun invoke() { }
}
