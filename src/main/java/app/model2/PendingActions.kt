/*
 * Adds a callback to this handle's cache list that removes the handle's cache entry, then runs
 * block.
 */
package app.model2

import com.ixrozo.norvano.ApiClient
import network.RequestHandle

fun RequestHandle.whenRemoved(block: (RequestHandle) -> Unit) {
    ApiClient.getCache().let { cache ->
        val list = cache[this] ?: mutableListOf()
        list.add { ApiClient.getCache().remove(this); block(this) }
        cache[this] = list
    }
}
