/*
 * parse ignores case and matches substrings, testing pre, then post, then measure, so "premeasure"
 * gives Pre.
 */
package app.model2

enum class MeasureStage {
    Pre,
    Post,
    Measure;

    companion object {
        fun parse(text: String): MeasureStage? =
            when {
                text.lowercase().contains("pre") -> Pre
                text.lowercase().contains("post") -> Post
                text.lowercase().contains("measure") -> Measure
                else -> null
            }
    }
}
