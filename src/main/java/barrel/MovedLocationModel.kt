/*
 * Holds one barrel destination: text location parts plus optional storage-area and orientation
 * indexes.
 */
package barrel

data class MovedLocationModel(
    val building: String,
    val storageArea: String,
    val storageAreaId: Int?,
    val bay: String,
    val stack: String,
    val toStack: String,
    val level: String,
    val orientation: String,
    val orientationIndex: Int?
)
