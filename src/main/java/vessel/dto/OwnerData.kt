/*
 * Serializable holder for an owner's name, which may be null.
 */
package vessel.dto

import kotlinx.serialization.Serializable

@Serializable
data class OwnerData(
    val name: String?
)
