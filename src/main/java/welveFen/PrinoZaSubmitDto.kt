/*
 * Nests the barrel-move request body. The submit DTO holds the movements, each movement pairs one
 * vessel with the storage areas it moves to, and each area lists its bay, stacks and positions.
 */
package welveFen

import kotlinx.serialization.Serializable

/**
 * The body of operation/barrels-movements: each vessel with the storage areas it moves to.
 */
@Serializable
data class PrinoZaSubmitDto(
    val operatorNotes: String?,
    val documentIds: List<String>?,
    val userActions: List<String>?,
    val movements: List<Movement>
)

@Serializable
data class Movement(
    val vessel: Vessel,
    val newStorageAreas: List<NewStorageArea>
)

@Serializable
data class NewStorageArea(
    val vesselToMoveCode: String?,
    val newStorageArea: StorageArea,
    val bay: String?,
    val stack: String?,
    val toStack: String?,
    val positions: List<Position>
)

@Serializable
data class StorageArea(val id: Int?)

@Serializable
data class Position(
    val code: String?,
    val storageAreaType: String?
)
