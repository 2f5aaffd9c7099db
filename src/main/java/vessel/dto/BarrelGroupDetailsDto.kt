/*
 * Wraps one set of barrel group details in a single required data field for serialization.
 */
package vessel.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ixrozo.norvano.data.vessel.dto.BarrelGroupDetailsDto")
data class BarrelGroupDetailsDto(
    val data: BarrelGroupDetailsData
)
