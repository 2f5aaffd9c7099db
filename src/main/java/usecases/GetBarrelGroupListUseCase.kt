package usecases

import app.model2.FieldModel
import app.result.ApiResult2
import datasource.VesselDataSource

/**
 * The barrel list of a barrel group, as the detail field the server sends for it.
 */
open class GetBarrelGroupListUseCase(private val vesselDataSource: VesselDataSource) {
    suspend fun execute(id: String): ApiResult2<FieldModel> = vesselDataSource.getVessel(id)
}
