/*
 * Serializable winery building record whose only field, its name, may be null.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class WineryBuildingData(
	val name: String?
)
