package di

import images.UrlLoader

/**
 * What ApiClient takes from the application's component: the loader whose base URL it keeps
 * pointed at the signed-in server.
 */
interface ApiClientEntryPoint {
    fun urlLoader(): UrlLoader
}
