/*
 * Lists the edit actions by their string values and turns a raw string back into one of them.
 */
package app.model2

enum class EditAction(val value: String) {
    EditTags("EditTags"),
    SubmitOperations("SubmitOperations"),
    AddNotes("AddNotes"),
    EditNotes("EditNotes");

    companion object {
        /**
         * Matching is exact and case-sensitive, so any other string, including a differently cased
         * name, returns null.
         */
        fun fromRawValue(rawValue: String): EditAction? =
            when (rawValue) {
                EditTags.value -> EditTags
                SubmitOperations.value -> SubmitOperations
                AddNotes.value -> AddNotes
                EditNotes.value -> EditNotes
                else -> null
            }
    }
}
