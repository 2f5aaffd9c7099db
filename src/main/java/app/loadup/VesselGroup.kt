/*
 * Groups vessel entries of one vessel type under a localized title and sums their current volumes,
 * labelled with an optional unit string. Totals are recomputed on each call, so volume edits made
 * through VesselEntry.setVolume show up without rebuilding the group.
 */
package app.loadup

import com.ixrozo.norvano.R
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatNumberWithRounding

class VesselGroup(private val position : Int,
                  private val vesselType: VesselType,
                  private val vessels:List<VesselEntry> = mutableListOf(),
                  private val label : String?) {


    /** A group that starts empty, its totals labelled with the volume unit. */
    constructor(position: Int, vesselType: VesselType, volumeUnit: String?) : this(position, vesselType, mutableListOf(), volumeUnit)

    /**
     * The when covers every VesselType, so adding a type requires a title branch here.
     */
    private val title = when (vesselType) {
        VesselType.Tank -> getString(R.string.vessel_type_tank)
        VesselType.BarrelKeyGlass -> getString(R.string.vessel_type_barrel)
    }

    fun getTitle() = title

    /**
     * Volumes 100.0 and 50.5 with label "L" give the string with 150.5 and "L", and a null label
     * gives an empty unit.
     */
    fun describeTotal() = getLocalizedString(R.string.volume_units_string,formatNumberWithRounding(vessels.sumOf { it.getVolume() }),
    label ?: "" )
    fun getPosition() = position
    fun getTotalVolume() = vessels.sumOf { it.getVolume() }
    fun getVesselType() = vesselType
    fun getVessels() = vessels

    enum class VesselType {
        Tank,
        BarrelKeyGlass
    }
}
