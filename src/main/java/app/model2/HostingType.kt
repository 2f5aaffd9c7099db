package app.model2

/**
 * A customer code means the server is cloud hosted; an API URL means it is self hosted.
 */
enum class HostingType {
    CloudHosted,
    SelfHosted
}
