/*
 * Lists container kinds, each with a code and a display label, and finds a kind by either one,
 * ignoring case.
 */
package app.model2

enum class ContainerType(val code: String, val label: String) {
    Barrel("BARREL","Barrel"),
    BarrelGroup("BARREL_GROUP","Barrel Group"),
    Tank("TANK","Tank"),
    Bin("BIN","Bin"),
    Tanker("TANKER","Tanker"),
    Other("OTHER","other");
    companion object {
        /**
         * Unmatched text falls back to Other instead of null, so "tank" gives Tank and "drum"
         * gives Other.
         */
        fun fromCode(text: String):ContainerType =

            ContainerType.entries.find { it.code.equals(text, true) } ?: ContainerType.Other

        fun fromLabel(text: String):ContainerType =
            ContainerType.entries.find { it.label.equals(text, true) } ?: ContainerType.Other
    }
}
