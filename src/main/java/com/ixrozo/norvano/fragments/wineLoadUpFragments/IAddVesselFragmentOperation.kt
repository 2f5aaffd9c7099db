/*
 * Contract for a vessel form fragment that submits and lists created entries.
 */
package com.ixrozo.norvano.fragments.wineLoadUpFragments

import app.loadup.VesselEntry
import app.main.BaseFragment2

interface IAddVesselFragmentOperation : BaseFragment2 {
    fun submit()
    fun getItems(): List<VesselEntry>
}
