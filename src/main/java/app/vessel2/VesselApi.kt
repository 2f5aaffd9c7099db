/*
 * Declares five Retrofit suspend GET calls that fetch details for bins, barrel groups, tanks,
 * barrels and tankers. Each URL is built from a customerCode path segment and an id path segment.
 * With a body return type, Retrofit throws on a non-2xx response instead of returning.
 */
package app.vessel2

import retrofit2.http.GET
import retrofit2.http.Path
import vessel.dto.BarrelDetailsDto
import vessel.dto.BarrelGroupDetailsDto
import vessel.dto.BinDetailsDto
import vessel.dto.TankDetailsDto
import vessel.dto.TankerDetailsDto

interface VesselApi {
    /**
     * With encoded = true, Retrofit puts customerCode and id into the path as given and does not
     * URL-encode them again.
     */
    @GET("{customerCode}/api/v7/vessel/bins/{id}")
    suspend fun getBin(
        @Path(value = "customerCode", encoded = true) customerCode: String,
        @Path(value = "id", encoded = true) id: String
    ): BinDetailsDto

    @GET("{customerCode}/api/v7/vessel/barrel-groups/{id}")
    suspend fun getBarrelGroup(
        @Path(value = "customerCode", encoded = true) customerCode: String,
        @Path(value = "id", encoded = true) id: String
    ): BarrelGroupDetailsDto

    @GET("{customerCode}/api/v7/vessel/tanks/{id}")
    suspend fun getTank(
        @Path(value = "customerCode", encoded = true) customerCode: String,
        @Path(value = "id", encoded = true) id: String
    ): TankDetailsDto

    @GET("{customerCode}/api/v7/vessel/barrels/{id}")
    suspend fun getBarrel(
        @Path(value = "customerCode", encoded = true) customerCode: String,
        @Path(value = "id", encoded = true) id: String
    ): BarrelDetailsDto

    @GET("{customerCode}/api/v7/vessel/tankers/{id}")
    suspend fun getTanker(
        @Path(value = "customerCode", encoded = true) customerCode: String,
        @Path(value = "id", encoded = true) id: String
    ): TankerDetailsDto
}
