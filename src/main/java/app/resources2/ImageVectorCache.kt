package app.resources2

import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.ui.graphics.vector.ImageVector
import java.lang.ref.WeakReference

/**
 * Cache of image vectors keyed by theme and resource id. Entries are held weakly and dropped
 * when a configuration change affects their [ImageVectorEntry.configFlags].
 */
internal class ImageVectorCache {
    data class Key(val theme: Resources.Theme, val id: Int)

    data class ImageVectorEntry(val imageVector: ImageVector, val configFlags: Int)

    private val cache = HashMap<Key, WeakReference<ImageVectorEntry>>()

    fun clear() {
        cache.clear()
    }

    /**
     * Returns null both when the key is absent and when the entry was already collected.
     */
    fun get(key: ImageVectorCache.Key): ImageVectorCache.ImageVectorEntry? {
        return cache[key]?.get()
    }

    /**
     * Drops entries whose value was already collected, and entries whose configFlags are affected
     * by the given configuration changes.
     */
    fun prune(configChanges: Int) {
        val entries = cache.iterator()
        while (entries.hasNext()) {
            val ref = entries.next().value.get()
            if (ref == null ||
                Configuration.needNewResources(configChanges, ref.configFlags)
            ) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the map.
                entries.remove()
            }
        }
    }

    fun put(
        key: Key,
        entry: ImageVectorCache.ImageVectorEntry
    ) {
        cache[key] = WeakReference(entry)
    }
}
