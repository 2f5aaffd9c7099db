package app.vessel2

import Ob.f_2
import Ob.s_2
import vessel.dto.BarrelDetailsDto
import vessel.dto.BarrelGroupDetailsDto
import vessel.dto.BinDetailsDto
import vessel.dto.TankDetailsDto
import vessel.dto.TankerDetailsDto

/**
 * Every path starts with the customer code, followed by the vessel collection and the id. The five
 * calls differ only in the collection segment and the DTO they return.
 */
interface VesselApi {
    @f_2("{customerCode}/api/v7/vessel/bins/{id}")
    suspend fun getBin(
        @s_2(value = "customerCode", encoded = true) customerCode: String,
        @s_2(value = "id", encoded = true) id: String
    ): BinDetailsDto

    @f_2("{customerCode}/api/v7/vessel/barrel-groups/{id}")
    suspend fun getBarrelGroup(
        @s_2(value = "customerCode", encoded = true) customerCode: String,
        @s_2(value = "id", encoded = true) id: String
    ): BarrelGroupDetailsDto

    @f_2("{customerCode}/api/v7/vessel/tanks/{id}")
    suspend fun getTank(
        @s_2(value = "customerCode", encoded = true) customerCode: String,
        @s_2(value = "id", encoded = true) id: String
    ): TankDetailsDto

    @f_2("{customerCode}/api/v7/vessel/barrels/{id}")
    suspend fun getBarrel(
        @s_2(value = "customerCode", encoded = true) customerCode: String,
        @s_2(value = "id", encoded = true) id: String
    ): BarrelDetailsDto

    @f_2("{customerCode}/api/v7/vessel/tankers/{id}")
    suspend fun getTanker(
        @s_2(value = "customerCode", encoded = true) customerCode: String,
        @s_2(value = "id", encoded = true) id: String
    ): TankerDetailsDto
}
