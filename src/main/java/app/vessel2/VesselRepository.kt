/*
 * Wraps the vessel HTTP calls so that each one returns an ApiResult2 instead of throwing. Each of
 * the five detail methods reads the stored server URL, passes it with the id to VesselApi, and
 * returns the DTO's data field, or a failure built from the exception. getVessel does not use
 * VesselApi: it turns ApiClient.getBarrelGroupDetails, which reports through a callback, into a
 * suspend call.
 */
package app.vessel2

import app.model2.FieldModel
import com.ixrozo.norvano.AppError
import datasource.VesselDataSource
import error.toResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.prefs.PreferencesStore
import app.result.ApiResult2
import vessel.dto.BarrelDetailsData
import vessel.dto.BarrelGroupDetailsData
import vessel.dto.BinDetailsData
import vessel.dto.TankDetailsData
import vessel.dto.TankerDetailsData

class VesselRepository(
    private val vesselApi: VesselApi,
    private val sharedPreferencesRepository: PreferencesStore
) : VesselDataSource {

    override suspend fun getBin(id: String): ApiResult2<BinDetailsData?> {
        return try {
            // The stored server URL is sent as the customerCode path segment, and because that
            // segment is encoded = true, it is not escaped.
            val bin = vesselApi.getBin(sharedPreferencesRepository.getServerUrl(), id)
            // The DTO's data may be null, so a successful call can return Success(null).
            ApiResult2.Success(bin.data)
        } catch (e: Exception) {
            // Any Exception, such as Retrofit's HttpException for a non-2xx response or an I/O
            // error, becomes a Failure through toResult.
            ApiResult2.Failure(error = e.toResult())
        }
    }

    override suspend fun getBarrelGroup(id: String): ApiResult2<BarrelGroupDetailsData?> {
        return try {
            val barrelGroup = vesselApi.getBarrelGroup(sharedPreferencesRepository.getServerUrl(), id)
            ApiResult2.Success(barrelGroup.data)
        } catch (e: Exception) {
            ApiResult2.Failure(error = e.toResult())
        }
    }

    override suspend fun getTank(id: String): ApiResult2<TankDetailsData?> {
        return try {
            val tank = vesselApi.getTank(sharedPreferencesRepository.getServerUrl(), id)
            ApiResult2.Success(tank.data)
        } catch (e: Exception) {
            ApiResult2.Failure(error = e.toResult())
        }
    }

    override suspend fun getBarrel(id: String): ApiResult2<BarrelDetailsData?> {
        return try {
            val barrel = vesselApi.getBarrel(sharedPreferencesRepository.getServerUrl(), id)
            ApiResult2.Success(barrel.data)
        } catch (e: Exception) {
            ApiResult2.Failure(error = e.toResult())
        }
    }

    override suspend fun getTanker(id: String): ApiResult2<TankerDetailsData?> {
        return try {
            val tanker = vesselApi.getTanker(sharedPreferencesRepository.getServerUrl(), id)
            ApiResult2.Success(tanker.data)
        } catch (e: Exception) {
            ApiResult2.Failure(error = e.toResult())
        }
    }

    /**
     * Uses only the id; it reads neither vesselApi nor the stored server URL, and suspends until
     * ApiClient invokes the callback.
     */
    override suspend fun getVessel(id: String): ApiResult2<FieldModel> = suspendCoroutine { continuation ->
        com.ixrozo.norvano.ApiClient.getBarrelGroupDetails(id
        ) { data, error ->
            if (error != null) {
                // An error takes priority even if data is also present.
                continuation.resume(ApiResult2.Failure(error = error))
            } else if (data != null) {
                continuation.resume(ApiResult2.Success(data))
            } else {
                // A callback with both values null becomes a NoDataError failure.
                continuation.resume(ApiResult2.Failure(error = AppError.NoDataError()))
            }
        }
    }
}
