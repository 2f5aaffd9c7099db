package app.forms

/**
 * Tells SectionHeaderDecoration which adapter positions start a section and the section's title.
 */
interface HeaderProvider {
    fun isHeader(position: Int): Boolean

    fun getHeaderText(position: Int): CharSequence
}
