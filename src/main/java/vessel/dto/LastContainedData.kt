/*
 * Serializable type that holds one name, which may be null.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class LastContainedData(
  val name: String?,
)
