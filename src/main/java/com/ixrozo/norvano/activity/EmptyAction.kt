/*
 * A shared no-argument callback whose invoke does nothing.
 */
package com.ixrozo.norvano.activity

private object EmptyAction : () -> Unit {
    override fun invoke() {}
}
