/*
 * Maps keys to side types. fromKey lowercases its input, so "DIP" matches, and an unknown key
 * gives null.
 */
package app.model2

enum class SideType(val key: String) {
    DipSide("dip"),
    VolumeSide("volume");

    companion object {
        fun fromKey(key: String): SideType? {
            return values().firstOrNull { it.key == key.lowercase() }
        }
    }
}
