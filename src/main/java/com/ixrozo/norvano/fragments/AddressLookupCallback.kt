/*
 * Receives coordinates and an optional Address, ignores the coordinates, and passes the address
 * wrapped as a SiteAddress (or null) to the weakly held fragment.
 */
package com.ixrozo.norvano.fragments

import android.location.Address

import app.model.site.SiteAddress

import java.lang.ref.WeakReference

internal class AddressLookupCallback(
    private val ref: WeakReference<NorvanoNoteFragment>
) : (Double, Double, Address?) -> Unit {
    override fun invoke(lat: Double, lon: Double, address: Address?) {
        showAddress(ref.get() ?: return, address)
    }

    private fun showAddress(fragment: NorvanoNoteFragment, address: Address?) {
        // A null activity also returns here, because null != false is true.
        if (fragment.activity?.isFinishing != false) return
        val site = address?.let { SiteAddress(it) }
        fragment.showPlaceNameFor(site)
    }
}
