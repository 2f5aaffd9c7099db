package selectlocation

/**
 * What the select-location screen shows: the location form, the storage-area search or the notes.
 */
enum class Screen { SelectLocation, LiveSearch, Notes }
