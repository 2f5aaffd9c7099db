/*
 * Serializable error of code, message and detail strings, all required; ErrorDetailsDto wraps a
 * list of these.
 */
package welveFen

import kotlinx.serialization.Serializable

@Serializable
data class Error(
    val code: String,
    val message: String,
    val detail: String
)
