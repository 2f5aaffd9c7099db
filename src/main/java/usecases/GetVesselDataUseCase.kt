package usecases

import app.model2.ContainerType
import app.result.ApiResult2
import app.vessel3.VesselDetailsModel
import app.vessel3.toModel
import app.winery.vessel.VesselDetails
import app.winery.vessel.fromBarrel
import app.winery.vessel.fromBarrelGroup
import app.winery.vessel.fromBin
import app.winery.vessel.fromTank
import app.winery.vessel.fromTanker
import com.ixrozo.norvano.AppError
import datasource.VesselDataSource

/** A vessel's details as the main screen gets them: the same use case as the barrel-group list. */
class GetVesselDataUseCase(private val vesselDataSource: VesselDataSource) : GetBarrelGroupListUseCase(vesselDataSource) {

    /** The details the vessel screen shows, fetched by the vessel's kind; no details is a NoDataError. */
    suspend fun details(type: ContainerType, id: String): ApiResult2<VesselDetailsModel> = when (type) {
        ContainerType.Tank -> vesselDataSource.getTank(id).toModel { it.fromTank() }
        ContainerType.Barrel -> vesselDataSource.getBarrel(id).toModel { it.fromBarrel() }
        ContainerType.BarrelGroup -> vesselDataSource.getBarrelGroup(id).toModel { it.fromBarrelGroup() }
        ContainerType.Bin -> vesselDataSource.getBin(id).toModel { it.fromBin() }
        ContainerType.Tanker -> vesselDataSource.getTanker(id).toModel { it.fromTanker() }
        ContainerType.Other -> ApiResult2.Failure(AppError.NoDataError())
    }

    private inline fun <T> ApiResult2<T?>.toModel(details: (T) -> VesselDetails): ApiResult2<VesselDetailsModel> = when (this) {
        is ApiResult2.Success -> value?.let { ApiResult2.Success(details(it).toModel()) } ?: ApiResult2.Failure(AppError.NoDataError())
        is ApiResult2.Failure -> this
        is ApiResult2.SyncSuccess -> this
    }
}
