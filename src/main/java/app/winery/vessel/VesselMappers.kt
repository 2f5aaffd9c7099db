/*
 * Converts the detail data of barrels, barrel groups, bins, tanks and tankers into the shared
 * VesselDetails shape, setting vesselType per source and leaving fields the source lacks null.
 * Location text comes from formatOakLabel, which the list and single-location extensions wrap so
 * that blank labels become null. Only barrels and barrel groups get a location, while bins, tanks
 * and tankers carry the winery building instead.
 */
package app.winery.vessel

import vessel.dto.BarrelDetailsData
import vessel.dto.BarrelGroupDetailsData
import vessel.dto.BinDetailsData
import vessel.dto.LocationData
import vessel.dto.TankDetailsData
import vessel.dto.TankerDetailsData
import app.model2.ContainerType

/**
 * Builds "<area> <aisle> <stack part>", where a missing area gives an empty string and the stack
 * part shows whichever of stack and toStack are set. For example, area "Cellar", aisle 2, stack 1
 * and toStack 3 give "Cellar 2 (1->3)". With nothing set the result is only whitespace, which
 * callers treat as blank.
 */
private fun formatOakLabel(l: LocationData): String {
    val arrowPart = when {
        l.stack != null && l.toStack != null -> "(${l.stack}->${l.toStack})"
        l.stack != null && l.toStack == null -> "(${l.stack})"
        l.stack == null && l.toStack != null -> "(->${l.toStack})"
        else -> ""
    }
    val header = if (l.aisle != null) "${l.storageArea?.name ?: ""} ${l.aisle}"  else "${l.storageArea?.name ?: ""}"
    return "$header $arrowPart"
}

// A single location is shown without the barrel count prefix.
fun List<LocationData>.joinLabels(barrelCount: Int?): String? {
    // The prefix is used only when there are several locations. For example, barrelCount 3 with
    // two locations gives "3 @ " followed by both labels separated by "; ".
    val prefix = barrelCount?.let { "${it} @ " } ?: ""
    // An empty list yields null even when a barrel count is given.
    if (isEmpty()) return null

    val singleLabel = if (size == 1) {
        val single = first()
        val label = formatOakLabel(single)
        if (label.isNotBlank()) label else null
    } else {
        var joined = ""
        for (next in this) {
            // The separator is skipped for the element equal to the last one, so the joined text
            // has no trailing "; ".
            joined += formatOakLabel(next) + (if (next != last()) "; " else "")
        }
        if (joined.isNotBlank()) "$prefix$joined" else null
    }
    return singleLabel
}

/**
 * Single-location counterpart used by fromBarrel, which maps a blank label to null.
 */
fun LocationData.formatLabelOrNull(): String? {
    val label = formatOakLabel(this)
    return if (label.isBlank()) null else label
}

fun BarrelDetailsData.fromBarrel(): VesselDetails = VesselDetails(
    id = null,
    vesselType = ContainerType.Barrel,
    name = name,
    capacity = capacity.value,
    unit = capacity.unit,
    brand = brand,
    owner = owner.name,
    wineryBuilding = null,
    location = location?.formatLabelOrNull(),
    maxBottles = null,
    year = year,
    oakTypeDisplay = oakType?.localizedName,
    forest = forest?.name,
    cooper = cooper?.name,
    seasoning = seasoning?.localizedName,
    toasting = toasting,
    lastContained = lastContained?.name,
    sanitationStateDisplay = sanitationState?.localizedName,
    usageCounter = usageCounter,
    barrelCount = null,
    instructions = null,
)

/**
 * The size of barrels feeds the location prefix, but it is stored as barrelCount only when above
 * zero. An empty or missing barrels list therefore leaves barrelCount null.
 */
fun BarrelGroupDetailsData.fromBarrelGroup(): VesselDetails = VesselDetails(
    id = id,
    vesselType = ContainerType.BarrelGroup,
    name = name,
    capacity = null,
    unit = null,
    brand = null,
    owner = null,
    wineryBuilding = null,
    location = locations?.joinLabels(barrels?.size),
    maxBottles = null,
    year = null,
    oakTypeDisplay = null,
    forest = null,
    cooper = null,
    seasoning = null,
    toasting = null,
    lastContained = null,
    sanitationStateDisplay = null,
    usageCounter = null,
    barrelCount = barrels?.size?.takeIf { it > 0 },
    instructions = instructions,
)

/**
 * Bin is the only mapping that fills maxBottles, and like tanks and tankers it reports
 * wineryBuilding but no location.
 */
fun BinDetailsData.fromBin(): VesselDetails = VesselDetails(
    id = null,
    vesselType = ContainerType.Bin,
    name = name,
    capacity = capacity.value,
    unit = capacity.unit,
    brand = brand,
    owner = owner.name,
    wineryBuilding = wineryBuilding.name,
    location = null,
    maxBottles = maxBottles,
    year = null,
    oakTypeDisplay = null,
    forest = null,
    cooper = null,
    seasoning = null,
    toasting = null,
    lastContained = null,
    sanitationStateDisplay = sanitationState?.localizedName,
    usageCounter = null,
    barrelCount = null,
    instructions = null,
)

fun TankDetailsData.fromTank(): VesselDetails = VesselDetails(
    id = null,
    vesselType = ContainerType.Tank,
    name = name,
    capacity = capacity.value,
    unit = capacity.unit,
    brand = brand,
    owner = owner.name,
    wineryBuilding = wineryBuilding.name,
    location = null,
    maxBottles = null,
    year = null,
    oakTypeDisplay = null,
    forest = null,
    cooper = null,
    seasoning = null,
    toasting = null,
    lastContained = null,
    sanitationStateDisplay = sanitationState?.localizedName,
    usageCounter = null,
    barrelCount = null,
    instructions = null,
)

fun TankerDetailsData.fromTanker(): VesselDetails = VesselDetails(
    id = null,
    vesselType = ContainerType.Tanker,
    name = name,
    capacity = capacity.value,
    unit = capacity.unit,
    brand = brand,
    owner = owner.name,
    wineryBuilding = wineryBuilding.name,
    location = null,
    maxBottles = null,
    year = null,
    oakTypeDisplay = null,
    forest = null,
    cooper = null,
    seasoning = null,
    toasting = null,
    lastContained = null,
    sanitationStateDisplay = sanitationState?.localizedName,
    usageCounter = null,
    barrelCount = null,
    instructions = null,
)
