package app.model2

import com.ixrozo.norvano.ApiClient
import network.Request

fun Request.whenRemoved(block: (Request) -> Unit) {
    ApiClient.cache.let { cache ->
        val list = cache[this] ?: mutableListOf()
        // When run, drops this request's cache entry, then calls block.
        list.add { ApiClient.cache.remove(this); block(this) }
        cache[this] = list
    }
}
