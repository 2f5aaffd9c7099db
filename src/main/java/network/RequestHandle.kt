package network

import com.github.kittinunf.fuel.core.requests.CancellableRequest

/**
 * What ApiClient's calls return: the running request, which callers cancel, or wait on through
 * whenRemoved.
 */
typealias RequestHandle = CancellableRequest
