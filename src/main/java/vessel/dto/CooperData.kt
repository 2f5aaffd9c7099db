/*
 * Serializable type that holds a single name, which may be null.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class CooperData(
  val name: String?,
)
