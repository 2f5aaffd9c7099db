package com.ixrozo.norvano.fragments.wineLoadUpFragments

import app.loadup.VesselEntry
import app.loadup.VesselGroup

// A vessel group's entries, as a list the load-up pages add to and remove from.
@Suppress("UNCHECKED_CAST")
val VesselGroup.vessels: MutableList<VesselEntry> get() = getVessels() as MutableList<VesselEntry>
