package welveFen

import kotlinx.serialization.Serializable

/**
 * Data class for error details.
 *
 * @property errors List of error details
 */
@Serializable
data class ErrorDetailsDto(
    val errors: List<Error>
)
