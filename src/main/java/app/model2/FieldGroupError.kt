/*
 * Declares a sealed Error subclass whose only subtype is UnspecifiedError.
 */
package app.model2

sealed class FieldGroupError : Error() {
    class UnspecifiedError : FieldGroupError()
}
