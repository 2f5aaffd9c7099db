/*
 * Finishes the ProductActivity when invoked, holding it by a strong reference.
 */
package com.ixrozo.norvano.activity

internal class FinishAction(
    private val activity: ProductActivity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
