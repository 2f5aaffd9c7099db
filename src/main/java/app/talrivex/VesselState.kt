package app.talrivex

import app.vessel3.VesselDetailsModel

/**
 * State for the vessel screen.
 */
data class VesselState(
    val isLoading: Boolean = false,
    val vesselDetails: VesselDetailsModel? = null
)
