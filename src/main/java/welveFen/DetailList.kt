/*
 * Serializable field-and-value pair; value is nullable, so a field can carry no value.
 */
package welveFen

import kotlinx.serialization.Serializable

@Serializable
data class DetailList(
    val field: String,
    val value: String?
)
