/*
 * Turns a server response into screen data and turns the user's moved barrels back into request
 * entries. toSummary passes the same top-level list and group map to countItems, buildGroupHeaders
 * and toDisplayItems, so the count, the headers and the flattened rows agree: ungrouped barrels
 * come first, then each group in map order. groupMoves works the other way: it groups the moved
 * barrels by groupId and, per group, sends either one group-wide entry or one entry per barrel.
 * The remaining extensions map barrels to the scanner and select-and-move row types.
 */
package barrel

import app.barcode.location.LocationDetails
import app.barrel.model.BarrelGroupDetails
import app.barrel.model.BarrelVesselDetails
import app.barrel.model.PrinoZaLocation
import app.barrel.model.PrinoZaResponse
import com.ixrozo.norvano.formatVolume
import com.ixrozo.norvano.ui.prinoZa.model.BuildingDetailsModel

/**
 * Compares locations with data-class equality over all nine fields, so a different orientation
 * alone counts as a different place; an empty list counts as the same location.
 */
private fun allSameLocation(list: List<Barrel>): Boolean {
    if (list.isEmpty()) return true
    return list.all { it.location == list.first().location }
}

/**
 * Every row starts unmoved, unchecked and without a location; only groupId tells a grouped barrel
 * (group.id) from an ungrouped one (null).
 */
private fun toDisplayItems(
    topLevel: List<BarrelVesselDetails>?,
    groups: Map<BarrelGroupDetails, List<BarrelVesselDetails>>?
): List<Barrel> = buildList {
    topLevel?.forEach { v ->
        add(
            Barrel(
                id = v.id,
                name = v.name,
                code = v.code,
                currentVolume = formatVolume(v.currentVolume) + " " + v.unit,
                locationDisplay = null,
                location = null,
                isMoved = false,
                isChecked = false,
                groupId = null
            )
        )
    }
    // currentVolume joins the formatted volume and the unit with a space, for example "225 L".
    groups?.forEach { (group, vessels) ->
        vessels.forEach { v ->
            add(
                Barrel(
                    id = v.id,
                    name = v.name,
                    code = v.code,
                    currentVolume = formatVolume(v.currentVolume) + " " + v.unit,
                    locationDisplay = null,
                    location = null,
                    isMoved = false,
                    isChecked = false,
                    groupId = group.id
                )
            )
        }
    }
}

/**
 * The ungrouped header, with null id and name, appears only when there are top-level barrels, but
 * a group with no vessels still gets a header with count 0; the last argument is always the item
 * count.
 */
private fun buildGroupHeaders(
    topLevel: List<BarrelVesselDetails>?,
    groups: Map<BarrelGroupDetails, List<BarrelVesselDetails>>?
): List<BarrelHeaders> = buildList {
    if (!topLevel.isNullOrEmpty()) {
        add(BarrelHeaders(null, null, false, false, 0, topLevel.size))
    }
    groups?.forEach { (group, vessels) ->
        add(BarrelHeaders(group.id, group.name, false, false, 0, vessels.size))
    }
}

/**
 * Example: 3 top-level barrels plus groups of 2 and 4 give 9; a null list or map counts as 0.
 */
private fun countItems(
    topLevel: List<BarrelVesselDetails>?,
    groups: Map<BarrelGroupDetails, List<BarrelVesselDetails>>?
): Int = (topLevel?.size ?: 0) + (groups?.values?.sumOf { it.size } ?: 0)

/**
 * Uses the first barrel because the caller has checked that all share one location; vesselId
 * carries the group id, not a barrel id. If that shared location is null, nothing is added.
 */
private fun addSingleLocation(
    locations: List<Barrel>,
    result: MutableList<PrinoZaLocation>
): List<PrinoZaLocation> {
    val single = locations.first()
    single.groupId?.let { gid ->
        single.location?.let { loc ->
            result.add(
                PrinoZaLocation(
                    vesselId = gid,
                    vesselToMove = null,
                    storageAreaId = loc.storageAreaId,
                    bay = loc.bay.takeIf { it.isNotBlank() },
                    stack = loc.stack.takeIf { it.isNotBlank() },
                    toStack = loc.toStack.takeIf { it.isNotBlank() },
                    level = loc.level.takeIf { it.isNotBlank() },
                    orientationIndex = loc.orientationIndex
                )
            )
        }
    }
    return result
}

/**
 * Each ungrouped barrel goes out on its own, with its own id in vesselId. Barrels without a
 * location are skipped.
 */
private fun addLocationsWithoutId(
    locations: List<Barrel>,
    result: MutableList<PrinoZaLocation>
): List<PrinoZaLocation> {
    locations.forEach { m ->
        m.location?.let { loc ->
            result.add(
                PrinoZaLocation(
                    vesselId = m.id,
                    vesselToMove = null,
                    storageAreaId = loc.storageAreaId,
                    bay = loc.bay.takeIf { it.isNotBlank() },
                    stack = loc.stack.takeIf { it.isNotBlank() },
                    toStack = loc.toStack.takeIf { it.isNotBlank() },
                    level = loc.level.takeIf { it.isNotBlank() },
                    orientationIndex = loc.orientationIndex
                )
            )
        }
    }
    return result
}

/**
 * One entry per moved barrel, with its name as vesselToMove. Barrels without a location are skipped.
 */
private fun addMovedLocations(
    locations: List<Barrel>,
    result: MutableList<PrinoZaLocation>
): List<PrinoZaLocation> {
    // vesselId is the group id here too, so the request names the group and picks the barrel by
    // name.
    locations.forEach { m ->
        m.groupId?.let { gid ->
            m.location?.let { loc ->
                result.add(
                    PrinoZaLocation(
                        vesselId = gid,
                        vesselToMove = m.name,
                        storageAreaId = loc.storageAreaId,
                        bay = loc.bay.takeIf { it.isNotBlank() },
                        stack = loc.stack.takeIf { it.isNotBlank() },
                        toStack = loc.toStack.takeIf { it.isNotBlank() },
                        level = loc.level.takeIf { it.isNotBlank() },
                        orientationIndex = loc.orientationIndex
                    )
                )
            }
        }
    }
    return result
}

/**
 * Because all three helpers read the same barrels and groups, numberOfBarrels always equals the
 * size of the barrels list.
 */
fun PrinoZaResponse.toSummary(): PrinoZaDetails = PrinoZaDetails(
    batchCode = this.batchCode,
    numberOfBarrels = countItems(this.barrels, this.barrelGroups),
    headers = buildGroupHeaders(this.barrels, this.barrelGroups),
    barrels = toDisplayItems(this.barrels, this.barrelGroups),
    selectedBuildingId = this.selectedBuildingId,
    availableBuildings = this.availableBuildings.map {
        BuildingDetailsModel(
            id = it.id,
            name = it.name,
            isSelected = it.isSelected
        )
    },
    allowPartialBarrelsMove = this.allowPartialBarrelsMove
)

// A group whose barrels were all moved to the same location is sent as one group move.
fun List<Barrel>.groupMoves(): List<PrinoZaLocation> {
    val moved = this.filter { it.isMoved }
    // Groups all barrels, moved or not, so totalQuantity holds each group's full size rather than
    // its moved count.
    val byGroup = this.groupBy { it.groupId }

    // Example: group 7 holds 4 barrels; if all 4 are moved to one place the result has one entry
    // for group 7, and if only 3 are moved it has three entries.
    val totalQuantity = byGroup.mapValues { entry ->
        entry.value.size
    }

    val totalMoved = moved.groupBy { it.groupId }

    val result = mutableListOf<PrinoZaLocation>()

    // groupBy keeps first-appearance order, so entries follow the order the moved barrels appear
    // in.
    totalMoved.forEach { (gid, locations) ->
        when {
            // The null key gathers every moved barrel that belongs to no group.
            gid == null -> addLocationsWithoutId(locations, result)

            totalQuantity[gid] == locations.size && allSameLocation(locations) ->
                addSingleLocation(locations, result)

            else ->
                addMovedLocations(locations, result)
        }
    }

    return result
}

/**
 * Building, toStack and orientation start blank and orientationIndex null; the group-move helpers
 * later turn blank bay, stack, toStack and level into null via takeIf, so a scanned location sends
 * no toStack.
 */
fun LocationDetails.toLocation(): MovedLocationModel = MovedLocationModel(
    building = "",
    storageArea = storageArea,
    storageAreaId = this.storageAreaId,
    bay = this.bay.orEmpty(),
    stack = this.stack.orEmpty(),
    toStack = "",
    level = this.level.orEmpty(),
    orientation = "",
    orientationIndex = null
    )

/**
 * Each scanner row copies isChecked into isSelected and starts with isUpdated false.
 */
fun List<Barrel>.toScannerBarrels(): List<ScannerBralaZa> = this.map {
    ScannerBralaZa(
        id = it.id,
        name = it.name,
        code = it.code,
        isSelected = it.isChecked,
        isUpdated = false
    )
}

/**
 * One row per barrel, carrying over whether it has already been moved.
 */
fun List<Barrel>.toSelectAndMireVel(): List<SelectAndPrinoZa> = this.map {
    SelectAndPrinoZa(
        name = it.name,
        id = it.id,
        code = it.code,
        isMoved = it.isMoved
    )
}
