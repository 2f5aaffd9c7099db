package app.features

/** The units UnitSystems hands out for the session's metric scheme, with the symbol shown after values. */
enum class FeatureFlag(val symbol: String) {
    Liters("L"),
    Kilograms("kg"),
    GallonsUS("gal"),
    Pounds("lb"),
    Tonnes("t"),
    ShortTonUS("tn")
}
