package network

import com.github.kittinunf.fuel.core.requests.CancellableRequest

/** A request in flight that can be cancelled. */
typealias CancellableCall = CancellableRequest
