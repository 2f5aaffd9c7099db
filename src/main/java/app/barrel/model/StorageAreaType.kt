package app.barrel.model

/**
 * How a barrel lies in its new position, the orientation picked on the select-location screen; a
 * movement sends it by name with its ordinal as the picked index.
 */
enum class StorageAreaType { BUNG_UP, BUNG_SIDE }
