package featureflags

/**
 * Remote feature flags, each under its key in the flag service.
 */
enum class FeatureFlag(val key: String) {
    MLKIT_BARCODE_SCANNER("mlkit-barcode-scanner"),
    OFFLINE_MODE("offline-mode"),
    EMPTY_VESSELS("empty-vessels")
}
