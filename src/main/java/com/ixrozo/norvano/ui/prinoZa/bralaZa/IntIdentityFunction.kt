/*
 * A function object that returns its Int argument unchanged, so 5 gives 5.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

internal object IntIdentityFunction : (Int) -> Int {
    override fun invoke(p1: Int): Int {
        return p1
    }
}
