package com.ixrozo.norvano

import org.json.JSONObject

/**
 * One row of a dip table: the volume a tank holds at a dip tick.
 */
class VolumeLevel(val tick: Double, val volume: Double) {
    companion object {
        /**
         * A row without a numeric tick or volume gives null.
         */
        fun fromJson(data: JSONObject): VolumeLevel? {
            val tick = (data.opt("tick") as? Number)?.toDouble() ?: return null
            val volume = (data.opt("volume") as? Number)?.toDouble() ?: return null
            return VolumeLevel(tick, volume)
        }
    }
}
