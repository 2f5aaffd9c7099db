/*
 * Converts between the barrel-move transfer objects and the app's own models. Going in,
 * toPrinoZaDetails reads the batch code, keeps barrel-type vessels, builds barrel groups from the
 * group map and marks the selected building. Going out, toPrinoZaRequest turns each location into
 * a Movement, merges movements of equal vessels and wraps them with notes, document ids and user
 * actions.
 */
package app.barrel.model

import app.model2.ContainerType
import welveFen.AvailableOption
import welveFen.Building
import welveFen.DetailList
import welveFen.PrinoZaDetailsBarrelGroupData
import welveFen.PrinoZaDetailsDto
import welveFen.PrinoZaDetailsVesselsData
import welveFen.PrinoZaSubmitDto
import welveFen.Movement
import welveFen.NewStorageArea
import welveFen.Position
import welveFen.StorageArea
import welveFen.Vessel

/**
 * Only the first selected value counts, and an empty selection gives null, which leaves every
 * building unselected.
 */
private fun getSelectedBuildingId(building: Building): Int? = if (building.selectedValues.isNotEmpty()) {
    building.selectedValues.first().id
} else {
    null
}

/**
 * A null selection matches no option, so then every isSelected flag is false.
 */
private fun toBuildings(options: List<AvailableOption>, selectedBuildingId: Int?): List<BuildingDetails> = options.map {
    BuildingDetails(
        id = it.id,
        name = it.name,
        isSelected = it.id == selectedBuildingId
    )
}

private fun toBarrelGroups(
    vessels: List<PrinoZaDetailsVesselsData>,
    barrelGroupMap: Map<String, List<PrinoZaDetailsBarrelGroupData>>
): Map<BarrelGroupDetails, List<BarrelVesselDetails>> = buildMap {
    val barrelGroups = vessels.filter { it.vesselType.code == "BARREL_GROUP" }
    barrelGroupMap.forEach { (groupId, barrels) ->
        val parsedGroupId = groupId.toIntOrNull() ?: return@forEach

        val group = BarrelGroupDetails(
            id = parsedGroupId,
            name = barrelGroups.firstOrNull { it.vessel.id == parsedGroupId }?.vessel?.name
                ?: parsedGroupId.toString()
        )
        val barrelGroupVessels = barrels.map {
            // A missing volume becomes 0.0 and a missing unit an empty string.
            BarrelVesselDetails(
                id = it.vessel.id,
                name = it.vessel.name,
                code = it.vessel.code,
                currentVolume = it.currentVolume ?: 0.0,
                unit = it.unit.orEmpty()
            )
        }

        // Keys like "1" and "01" parse to the same id, so with the same name the later entry
        // replaces the earlier one.
        put(group, barrelGroupVessels)
    }
}

/**
 * Each location first becomes a single-area Movement, and groupBy then merges those with equal
 * Vessel values, keeping first-seen vessel order and the input order of their storage areas.
 */
private fun groupLocations(locations: List<PrinoZaLocation>): List<Movement> = locations
    .map { location -> Movement(vessel = Vessel(location.vesselId), newStorageAreas = location.toMoveGroups()) }
    .groupBy { it.vessel }
    .map { (vessel, movements) ->
        Movement(vessel = vessel, newStorageAreas = movements.flatMap { it.newStorageAreas })
    }

private fun PrinoZaLocation.toMoveGroups(): List<NewStorageArea> {
    // orientationIndex is matched against enum ordinals, so 0 picks the first StorageAreaType,
    // while null or an out-of-range index leaves the type name null.
    val storageAreaType = StorageAreaType.entries.find { it.ordinal == orientationIndex }
    val positions = listOf(Position(code = level, storageAreaType = storageAreaType?.name))
    return listOf(
        NewStorageArea(
            vesselToMoveCode = vesselToMove,
            newStorageArea = StorageArea(id = storageAreaId),
            bay = bay,
            stack = stack,
            toStack = toStack,
            positions = positions
        )
    )
}

/**
 * Every entry is scanned, so if several have the field "Batch code" the last one wins, and no
 * match or a null value yields an empty string.
 */
private fun List<DetailList>.findBatchCode(): String {
    var batchCode = ""
    for (detail in this) {
        if (detail.field == "Batch code") {
            batchCode = detail.value ?: ""
        }
    }

    return batchCode
}

/**
 * Uses the same mapping as the group barrels, restricted to vessels whose type code equals
 * ContainerType.Barrel's code.
 */
private fun List<PrinoZaDetailsVesselsData>.filterBarrels(): List<BarrelVesselDetails> = filter {
    it.vesselType.code == ContainerType.Barrel.code
}.map {
    BarrelVesselDetails(
        id = it.vessel.id,
        name = it.vessel.name,
        code = it.vessel.code,
        currentVolume = it.currentVolume ?: 0.0,
        unit = it.unit.orEmpty()
    )
}

/**
 * Loose barrels come from vesselList and group barrels from barrelGroupMap, and nothing here
 * removes a vessel that appears in both.
 */
fun PrinoZaDetailsDto.toPrinoZaDetails(): PrinoZaResponse = PrinoZaResponse(
    batchCode = detailList.findBatchCode(),
    barrels = vesselList.filterBarrels(),
    barrelGroups = toBarrelGroups(vessels = vesselList, barrelGroupMap = barrelGroupMap),
    selectedBuildingId = getSelectedBuildingId(building),
    availableBuildings = toBuildings(building.availableOptions, getSelectedBuildingId(building)),
    allowPartialBarrelsMove = allowPartialBarrelsMove
)

/**
 * Notes, document ids and user actions pass through unchanged, and only the locations are
 * reshaped.
 */
fun List<PrinoZaLocation>.toPrinoZaRequest(
    operatorNotes: String?,
    documentIds: List<String>?,
    userActions: List<String>?
): PrinoZaSubmitDto = PrinoZaSubmitDto(operatorNotes, documentIds, userActions, groupLocations(this))
