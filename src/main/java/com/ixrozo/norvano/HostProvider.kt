package com.ixrozo.norvano

/**
 * A fragment that talks to its host through the host type [T]; null while detached or when the
 * host is of another type.
 */
interface HostProvider<T> {
    val hostListener: T?
}
