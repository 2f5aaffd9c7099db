/*
 * Flattens an extraction into a map and adds a "submitType" entry, SUBMIT or DRAFT, put after the
 * extraction's entries so it replaces any key of that name.
 */
package app.model2

data class ExtractionSubmitModel(
    private val extraction: Extraction,
    private val submitType: SubmitType
) {
    enum class SubmitType(private val value: String) {
        Submit("SUBMIT"),
        Draft("DRAFT");

        val value2 get() = value
    }

    val map: Map<String, Any?>
        get() = mutableMapOf<String, Any?>().apply {
            putAll(extraction.toMap())
            put("submitType", submitType.value2)
        }
}
