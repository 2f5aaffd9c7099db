package com.ixrozo.norvano.dataModels

/**
 * Which side of a post-dip reading the user works from.
 */
enum class PostDipActiveSide {
    DipSide,
    VolumeSide,
}
