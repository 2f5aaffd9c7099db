/*
 * Holds one tank's description read from a JSONObject: id, name, contents, recorded volume, unit
 * names, tick and volume resolutions, capacity and dip levels. fromJson reads each key leniently
 * and fills in defaults instead of throwing when a key is missing or has the wrong type.
 */
package com.ixrozo.norvano

import org.json.JSONArray
import org.json.JSONObject

open class TankData(
    private val tankId: Int,
    private val tankName: String,
    private val tankContents: String?,
    private val recordedVolume: Double?,
    private val unit: String,
    val unitAbbreviation: String,
    private val tickResolution: Double,
    private val volumeResolution: Double,
    val tankCapacity: Double,
    val dipLevels: List<VolumeLevel>
) {
    companion object {
        /**
         * Each field falls back to its default after ?: when the key is missing or holds a value
         * of another type. A whole-number value parsed by org.json as Int is read as a Double.
         */
        fun fromJson(data: JSONObject): TankData {
            // A tankId that org.json parsed as a Long, or that is stored as a string, is not an
            // Int, so it falls back to -1.
            val tankId = data.opt("tankId") as? Int ?: -1
            // The name is read from the key defaultCheckedName.
            val tankName = data.opt("defaultCheckedName") as? String ?: ""
            // tankContents and recordedVolume stay null when they are missing; unlike the other
            // fields, they get no default.
            val tankContents = data.opt("tankContents") as? String
            val recordedVolume = (data.opt("recordedVolume") as? Number)?.toDouble()
            val unit = data.opt("unit") as? String ?: ""
            val unitAbbreviation = data.opt("unitAbbreviation") as? String ?: ""
            // Both resolutions default to 1.0 when missing, and the capacity below defaults to
            // 0.0.
            val tickResolution = (data.opt("tickResolution") as? Number)?.toDouble() ?: 1.0
            val volumeResolution = (data.opt("volumeResolution") as? Number)?.toDouble() ?: 1.0
            val tankCapacity = (data.opt("tankCapacity") as? Number)?.toDouble() ?: 0.0

            // A missing or non-array dipLevels gives an empty list. getJSONObject throws if an
            // element is not an object, and entries for which VolumeLevel.fromJson yields null are
            // dropped.
            val dipLevelsArray = data.opt("dipLevels") as? JSONArray
            val dipLevels = dipLevelsArray?.let {
                (0 until it.length()).mapNotNull { i ->
                    VolumeLevel.fromJson(it.getJSONObject(i))
                }
            } ?: emptyList()

            return TankData(tankId, tankName, tankContents, recordedVolume, unit, unitAbbreviation, tickResolution, volumeResolution, tankCapacity, dipLevels)
        }
    }
}
