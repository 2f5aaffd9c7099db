/*
 * Reports how many entries BarrelStore holds, read fresh on each call.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import bralaza.BarrelStore

internal object BarrelCountProvider : () -> Int {
    override fun invoke(): Int = BarrelStore.entries.size
}
