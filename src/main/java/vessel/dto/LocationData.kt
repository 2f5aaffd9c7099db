/*
 * Serializable location made of a nested storage area and aisle, stack and toStack strings, each
 * of which may be null.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class LocationData(
  val storageArea: StorageAreaData?,
  val aisle: String?,
  val stack: String?,
  val toStack: String?,
)
