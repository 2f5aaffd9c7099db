package usecases

import datasource.VesselDataSource

/** A vessel's details as the main screen gets them: the same use case as the barrel-group list. */
class GetVesselDataUseCase(vesselDataSource: VesselDataSource) : GetBarrelGroupListUseCase(vesselDataSource)
