/*
 * Carries one requested vessel move: target storage area, bay, stack, level and orientation index.
 */
package app.barrel.model

data class PrinoZaLocation(
    val vesselId: Int,
    val vesselToMove: String?,
    val storageAreaId: Int?,
    val bay: String?,
    val stack: String?,
    val toStack: String?,
    val level: String?,
    val orientationIndex: Int?
)
