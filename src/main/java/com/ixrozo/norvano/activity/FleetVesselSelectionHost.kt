/*
 * Lets a vessel-selection listener read the source vessels of the TransferOperation its
 * implementer supplies.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.fragments.common.IVesselSelectionOperationListener
import app.barrel4.TransferOperation

interface FleetVesselSelectionHost : IVesselSelectionOperationListener {
    val vesselUnits2: TransferOperation

    fun allVessels() = vesselUnits2.sourceVessels
}
