package domain

import app.barrel.model.PrinoZaLocation
import app.barrel.model.PrinoZaResponse
import app.result.ApiResult2

/**
 * The barrel-move calls: the batch's barrels and locations, and the submitted movements.
 */
interface PrinoZaRepository {
    suspend fun startMove(productId: String): ApiResult2<PrinoZaResponse>

    suspend fun submitMovements(
        movements: List<PrinoZaLocation>,
        notes: String?,
        barrelsWithIssues: List<String>?,
        documentIds: List<String>?
    ): ApiResult2<*>
}
