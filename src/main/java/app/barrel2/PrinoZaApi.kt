/*
 * Retrofit endpoints for barrel moves, both under a customer-code path prefix whose encoded values
 * are inserted without further URL-encoding.
 */
package app.barrel2

import welveFen.PrinoZaDetailsDto
import welveFen.PrinoZaSubmitDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PrinoZaApi {

    @GET("{customerCode}/api/v6/mirevel/start")
    suspend fun startMove(
        @Path(value = "customerCode", encoded = true) customerCode: String,
        @Query(value = "productId", encoded = true) productId: String
    ): PrinoZaDetailsDto

    /**
     * Returns the raw Response so the caller can read the status code and error body itself.
     */
    @POST("{customerCode}/api/v7/operation/barrels-movements")
    suspend fun submitMovements(
        @Path(value = "customerCode", encoded = true) customerCode: String,
        @Body request: PrinoZaSubmitDto
    ): Response<Void>
}
