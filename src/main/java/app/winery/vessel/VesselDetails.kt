/*
 * Holds one flat, display-ready summary of a vessel, whatever container type it came from, with
 * nullable fields left empty where that type has no such value.
 */
package app.winery.vessel

import app.model2.ContainerType

data class VesselDetails(
    val id: Int?,
    val vesselType: ContainerType,
    val name: String,
    val capacity: Double?,
    val unit: String?,
    val brand: String?,
    val owner: String?,
    val wineryBuilding: String?,
    val location: String?,
    val maxBottles: Int?,
    val year: Int?,
    val oakTypeDisplay: String?,
    val forest: String?,
    val cooper: String?,
    val seasoning: String?,
    val toasting: String?,
    val lastContained: String?,
    val sanitationStateDisplay: String?,
    val usageCounter: Long?,
    val barrelCount: Int?,
    val instructions: String?,
)
