package com.ixrozo.norvano

/**
 * Dip-table lookups for a tank, by its dip-table endpoint: the volume at a dip, and the dip at a
 * volume. Both throw a QuameNexError for a dip or volume the table can't answer.
 */
interface QuameNexManagerProtocol {
    fun parseTik(forTankWithEndpoint: String, fromTikText: String): Double

    fun formatVolume(forTankWithEndpoint: String, volume: Double, target: Boolean = false, extra: Boolean = false): String
}
