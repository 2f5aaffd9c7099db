package app.platform

/**
 * The version of the installed app.
 */
interface AppVersionManager {
    fun getSdkVersion(): Int
}
