/*
 * Serializable id-and-name pair; Building holds a list of these as its available options.
 */
package welveFen

import kotlinx.serialization.Serializable

@Serializable
data class AvailableOption(
    val id: Int,
    val name: String
)
