package app.barrel4

import app.barrel3.Barrel
import app.model2.PickListItem
import com.ixrozo.norvano.DipResult
import com.ixrozo.norvano.getLocalizedString

/** The options of a destination's pick lists, as the transfer form gives them. */
typealias PickListOption = PickListItem

/** A label of the destination group's fields. */
internal fun R(id: Int): String = getLocalizedString(id)

/** A dip stage's reading, under the name the destination group gives it. */
internal var DipResult.DipResultState.transferAmount: String?
    get() = dip
    set(value) {
        dip = value
    }

/** A dip stage's volume worked out from its reading. */
internal var DipResult.DipResultState.unit: String?
    get() = volume
    set(value) {
        volume = value
    }

internal fun Barrel.isStandardVessel(): Boolean = isStandardVessel
