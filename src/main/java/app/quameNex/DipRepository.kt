package app.quameNex

import app.result.ApiResult2
import kotlinx.coroutines.flow.Flow

/**
 * Dip calculations against a tank's dip table, named by its endpoint. Each flow emits one result.
 */
interface DipRepository {
    /** The dip at a volume. */
    suspend fun calculateDip(quameNexEndpoint: String, volume: Double): Flow<ApiResult2<String>>

    /** The volume at a dip. */
    suspend fun calculateVolume(quameNexEndpoint: String, dip: String): Flow<ApiResult2<Double>>

    /** The volume between two dips. */
    suspend fun calculateVolumeBetweenDips(quameNexEndpoint: String, dip1: String, dip2: String): Flow<ApiResult2<Double>>
}
