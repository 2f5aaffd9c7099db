package app.data

/** The feature flags under the name some callers reach them by. */
val FeatureFlags.instance: FeatureFlags get() = this
