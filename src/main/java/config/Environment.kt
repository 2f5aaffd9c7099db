package config

/** The back-end environment the app signs in against. */
enum class Environment {
    Dev,
    Production
}
