/*
 * Wraps tanker details under a single data field for kotlinx serialization.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class TankerDetailsDto(
	val data: TankerDetailsData
)
