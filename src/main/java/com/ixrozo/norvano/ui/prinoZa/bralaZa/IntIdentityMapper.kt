/*
 * Holds an Int receiver lambda that returns its receiver unchanged.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

internal object IntIdentityMapper {
    val TakeInt: Int.() -> Int = { this }
}
