/*
 * Holds a numeric capacity value and its unit string as one kotlinx.serialization type; either
 * part may be null.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class CapacityData(
  val value: Double?,
  val unit: String?,
)
