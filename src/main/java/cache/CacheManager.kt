package cache

import com.ixrozo.norvano.App
import java.io.File

/**
 * The app's cached files (downloaded attachments, thumbnails, photos taken for upload): clearing
 * deletes everything under the app's cache directory.
 */
class CacheManager private constructor(private val directory: File) {

    fun clear() {
        directory.listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        private val shared by lazy { CacheManager(App.appContext.cacheDir) }

        fun getInstance(): CacheManager = shared
    }
}
