/*
 * Serializable envelope whose required data field wraps one TankDetailsData payload.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class TankDetailsDto(
    val data: TankDetailsData
)
