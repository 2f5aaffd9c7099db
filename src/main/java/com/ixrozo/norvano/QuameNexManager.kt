package com.ixrozo.norvano

/**
 * A job's dip tables as the steps screen asks for them, by the tank's dip-table endpoint: makes
 * sure a table is downloaded, and turns dips into volumes and back through QuameNexRepository,
 * with its failures told as QuameNexException.
 */
object QuameNexManager {

    /** Downloads the table unless it is cached; the callback hears whether it is there now. */
    fun checkQuameNex(endpoint: String, callback: (Boolean) -> Unit) {
        QuameNexRepository.fetchIfMissing(endpoint, callback)
    }

    fun unitFor(endpoint: String): String? = QuameNexRepository.getUnit(endpoint)

    /** The dip at [volume]; [isDifference] marks a volume worked out from a transfer (a target). */
    fun dipForVolume(endpoint: String, volume: Double, isDifference: Boolean = false): String =
        lookUp(volume.toString()) { QuameNexRepository.formatVolume(endpoint, volume, isDifference) }

    fun volumeForDip(endpoint: String, dip: String): Double =
        lookUp(dip) { QuameNexRepository.parseTik(endpoint, dip) }

    private fun <T> lookUp(text: String, lookup: () -> T): T =
        try {
            lookup()
        } catch (error: QuameNexError.InvalidDipError) {
            throw QuameNexException.InvalidNumber(text)
        } catch (error: QuameNexError) {
            throw QuameNexException.OutOfRange(error.description)
        } catch (error: Error) {
            // An endpoint that doesn't parse, or a table that isn't downloaded.
            throw QuameNexException.MissingTable()
        }
}
