/*
 * Serializable type that holds one localizedName string, which may be null.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class OakTypeData(
    val localizedName: String?,
)
