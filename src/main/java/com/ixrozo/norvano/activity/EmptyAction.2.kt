/*
 * A shared no-op callback for places that need a () -> Unit.
 */
package com.ixrozo.norvano.activity

object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
