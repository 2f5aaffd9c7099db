package com.ixrozo.norvano.model

/** Whether a dipped transfer fills the tank (In) or empties it (Out). */
sealed class TransferType {
    object In : TransferType()
    object Out : TransferType()

    companion object {
        /** Read from the field's dip type; null when it names neither direction. */
        fun fromType(type: String?): TransferType? = when {
            type == null -> null
            type.contains("out", ignoreCase = true) -> Out
            type.contains("in", ignoreCase = true) -> In
            else -> null
        }
    }
}
