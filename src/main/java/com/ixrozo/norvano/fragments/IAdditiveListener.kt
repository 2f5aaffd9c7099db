package com.ixrozo.norvano.fragments

/**
 * The quantity may be null. The additives list is non-null but may be empty.
 */
interface IAdditiveListener {
    /** The current amount of additive. */
    val additiveQuantity: Double?

    /** The currently selected additives. */
    val additives : List<Any> get() = emptyList()
}
