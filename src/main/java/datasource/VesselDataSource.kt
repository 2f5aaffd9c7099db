/*
 * Suspend lookups of a single vessel's details by string id, each wrapped in ApiResult2. The five
 * kind-specific calls return nullable DTO payloads.
 */
package datasource

import app.model2.FieldModel
import app.result.ApiResult2
import vessel.dto.BarrelDetailsData
import vessel.dto.BarrelGroupDetailsData
import vessel.dto.BinDetailsData
import vessel.dto.TankDetailsData
import vessel.dto.TankerDetailsData

/**
 * Vessel details by id, one call per vessel kind.
 */
interface VesselDataSource {
    suspend fun getBin(id: String): ApiResult2<BinDetailsData?>
    suspend fun getBarrelGroup(id: String): ApiResult2<BarrelGroupDetailsData?>
    suspend fun getTank(id: String): ApiResult2<TankDetailsData?>
    suspend fun getBarrel(id: String): ApiResult2<BarrelDetailsData?>
    suspend fun getTanker(id: String): ApiResult2<TankerDetailsData?>
    /**
     * The only call here whose payload is non-null, and it is typed as FieldModel instead of a
     * DTO.
     */
    suspend fun getVessel(id: String): ApiResult2<FieldModel>
}
