/*
 * Stateless singleton callback; invoking it has no effect.
 */
package com.ixrozo.norvano.fragments

private object DeleteConfirmationNoOp : () -> Unit {
    override fun invoke() { }
}
