/*
 * A shared callback with no arguments that does nothing when invoked.
 */
package com.ixrozo.norvano.activity

private object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
