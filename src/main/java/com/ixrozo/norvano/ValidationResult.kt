/*
 * Models a validation outcome as a closed set of cases. Only NoWarning keeps the null default
 * message, and the two warning cases also carry a suggested date or exceptions.
 */
package com.ixrozo.norvano

sealed class ValidationResult {
    object NoWarning : ValidationResult()
    data class Error(override val message: String) : ValidationResult()
    data class DateWarning(override val message: String, val suggestedDate: Long) : ValidationResult()
    data class ConfirmationWarning(override val message: String, val exceptions: List<*>) : ValidationResult()
    open val message: String?
        get() = null
}
