/*
 * Lists the session-level keys used as EventProperty; each entry's name returns its fixed
 * snake_case value, so the key string is the same whatever AnalyticsService asks for it.
 */
package app.analytics2

enum class SessionProperty(val value: String): EventProperty {
    ContextName(value = "context_name") {
        override fun name(provider: AnalyticsService): String = value
    },
    PackageType(value = "package_type") {
        override fun name(provider: AnalyticsService): String = value
    },
    SubscriptionState(value = "subscription_state") {
        override fun name(provider: AnalyticsService): String = value
    },
    ServerVersion(value = "server_version") {
        override fun name(provider: AnalyticsService): String = value
    },
    HostingType(value = "hosting_type") {
        override fun name(provider: AnalyticsService): String = value
    };
}
