package selectlocation

/**
 * The field a live-search result fills: none, or the storage area.
 */
enum class StorageKind { None, StorageArea }
