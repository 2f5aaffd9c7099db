/*
 * Serializable record of a sanitation state's localized name, possibly null.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class SanitationStateData (
    val localizedName: String?
)
