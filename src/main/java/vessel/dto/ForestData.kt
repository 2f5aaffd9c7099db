/*
 * Serializable type with the same single nullable-name shape, kept as its own type.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class ForestData(
  val name: String?,
)
