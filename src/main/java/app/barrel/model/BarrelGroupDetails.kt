package app.barrel.model

/**
 * Used as a map key in PrinoZaDetails, so two groups are equal only when both id and name
 * match.
 */
data class BarrelGroupDetails(val id: Int, val name: String)
