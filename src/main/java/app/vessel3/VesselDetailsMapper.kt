/*
 * Turns a VesselDetails into the display-ready VesselDetailsModel. Numeric fields become strings,
 * and capacity is joined with its unit. The container type is mapped to a header drawable, and the
 * remaining text fields are copied unchanged.
 */
package app.vessel3

import androidx.annotation.DrawableRes
import app.model2.ContainerType
import app.winery.vessel.VesselDetails
import com.ixrozo.norvano.R
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * Nullable numbers use ?.toString(), so an absent value stays null instead of becoming the text
 * "null".
 */
fun VesselDetails.toModel(): VesselDetailsModel {
    return VesselDetailsModel(
        id = id.toString(),
        vesselHeaderImage = vesselType.getVesselIcon(),
        vesselType = vesselType,
        name = name,
        capacity = formatCapacity(capacity, unit),
        brand = brand,
        owner = owner,
        wineryBuilding = wineryBuilding,
        location = location,
        maxBottles = maxBottles?.toString(),
        year = year?.toString(),
        oakTypeDisplay = oakTypeDisplay,
        forest = forest,
        cooper = cooper,
        seasoning = seasoning,
        toasting = toasting,
        lastContained = lastContained,
        sanitationStateDisplay = sanitationStateDisplay,
        usageCounter = usageCounter?.toString(),
        barrelCount = barrelCount?.toString(),
        instructions = instructions
    )
}

/**
 * Only Barrel, BarrelGroup, Tank and Bin have an icon; any other container type yields null,
 * leaving the model without a header image.
 */
@DrawableRes
private fun ContainerType.getVesselIcon(): Int? = when (this) {
    ContainerType.Barrel -> R.drawable.ic_barrel
    ContainerType.BarrelGroup -> R.drawable.ic_barrel_group
    ContainerType.Tank -> R.drawable.ic_tank
    ContainerType.Bin -> R.drawable.ic_bin
    else -> null
}

/**
 * The string template prints a null capacity or unit as the word null, so a null capacity with
 * unit "L" gives "null L".
 */
private fun formatCapacity(capacity: Double?, unit: String?) =
    "${capacity?.let { formatNumberWithRounding(it) }} $unit"
