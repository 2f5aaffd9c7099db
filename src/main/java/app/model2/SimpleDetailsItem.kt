/*
 * A titled detail row tagged Details or Composition; text2 returns an empty string when text is
 * null or empty.
 */
package app.model2

data class SimpleDetailsItem(
    var title: String,
    var text: CharSequence?,
    val type: DetailsKind
) {
    val text2: CharSequence
        get() {
            val text = text
            return if (text.isNullOrEmpty()) "" else text
        }

    enum class DetailsKind {
        Details,
        Composition
    }
}
