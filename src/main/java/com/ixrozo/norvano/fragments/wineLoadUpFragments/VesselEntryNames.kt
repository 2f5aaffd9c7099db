package com.ixrozo.norvano.fragments.wineLoadUpFragments

import app.loadup.VesselEntry
import app.loadup.VesselGroup
import app.model2.PickListItem

// A vessel line's and a vessel group's members under the names the load-up pages use.
val VesselEntry.position: Int get() = getPosition()
val VesselEntry.name: String get() = getName()
val VesselEntry.note: String? get() = getNote()
val VesselEntry.vesselType get() = getVesselType()
val VesselEntry.originalVolume: Double get() = getOriginalVolume()
val VesselEntry.edited: Boolean get() = isEdited()
val VesselEntry.selectionName: String get() = getSelectionName()
val VesselEntry.volumeFallback: String? get() = getVolumeFallback()
var VesselEntry.volume: Double
    get() = getVolume()
    set(value) = setVolume(value)
var VesselEntry.complete: Boolean
    get() = isComplete()
    set(value) = setComplete(value)
var VesselEntry.selections: List<PickListItem>
    get() = getSelections()
    set(value) = setSelections(value)

@Suppress("UNCHECKED_CAST")
val VesselGroup.vessels: MutableList<VesselEntry> get() = getVessels() as MutableList<VesselEntry>
val VesselGroup.totalVolume: Double get() = getTotalVolume()
val VesselGroup.vesselType get() = getVesselType()
