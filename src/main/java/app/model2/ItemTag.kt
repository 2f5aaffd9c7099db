/*
 * Maps exact text keys to item handling tags; fromText returns null for any key it does not know.
 */
package app.model2

/** properties that dictate how an item is handled */
enum class ItemTag {
    Barcodable,
    Collapsible,
    LicencePlate,
    Nullable,
    Creatable;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Nullable" or "licenceplate" gives null.
         */
        fun fromText(text: String) = when (text) {
            "nullable" -> Nullable
            "collapsible" -> Collapsible
            "licencePlate" -> LicencePlate
            "creatable" -> Creatable
            "barcodable" -> Barcodable
            else -> null
        }
    }
}
