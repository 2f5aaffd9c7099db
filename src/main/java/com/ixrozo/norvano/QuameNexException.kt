package com.ixrozo.norvano

/** Why a dip or a volume could not be worked out from a tank's dip table. */
sealed class QuameNexException(message: String) : Exception(message) {
    /** The entered text is no number. */
    class InvalidNumber(val text: String?) : QuameNexException(getLocalizedString(R.string.wentball_dialog_error_invalid_dip))
    /** The tank's dip table is not downloaded. */
    class MissingTable : QuameNexException("Table not cached")
    /** The value lies outside the table. */
    open class OutOfRange(message: String = getLocalizedString(R.string.wentball_dialog_error_dip_out_of_range_unknown)) : QuameNexException(message)
    class BelowRange : OutOfRange(getLocalizedString(R.string.wentball_dialog_error_not_enough))
    class AboveRange : OutOfRange(getLocalizedString(R.string.wentball_dialog_error_will_overfill))
}
