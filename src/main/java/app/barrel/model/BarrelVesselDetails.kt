/*
 * Holds a vessel's id, name, optional code, current volume and unit as immutable data.
 */
package app.barrel.model

data class BarrelVesselDetails(val id: Int,
                                   val name: String,
                                   val code: String?,
                                   val currentVolume: Double,
                                   val unit: String)
