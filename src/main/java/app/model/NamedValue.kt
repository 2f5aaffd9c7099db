/*
 * Wraps a string value in one of three kinds of NamedValue.
 */
package app.model

sealed class NamedValue(val value: String) {
    class TextValue(value: String) : NamedValue(value)
    class LabelValue(value: String) : NamedValue(value)
    class CodeValue(value: String) : NamedValue(value)
}
