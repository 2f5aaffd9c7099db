package com.ixrozo.norvano.model

/** The side of a dip row that the user enters: the dip itself, or a volume. */
enum class InputSide(val raw: String) {
    DipSide("dip"),
    VolumeSide("volume");

    companion object {
        fun fromRaw(raw: String?): InputSide? = entries.firstOrNull { it.raw == raw }
    }
}
