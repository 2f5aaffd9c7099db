package app.features

/** What a quantity measures, so UnitSystems can pick its unit for the session's metric scheme. */
enum class UnitKind { Volume, Mass }
