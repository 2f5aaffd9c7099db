package com.ixrozo.norvano.activity

import app.main.OperationActivity
import com.ixrozo.norvano.fragments.wineLoadUpFragments.CreateVesselForWineFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.WineCompositionFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.WineLoadUpDetailsFragment

// The load-up pages' summary parts under the names the load-up screen reads them by.
val WineLoadUpDetailsFragment.summaryRows get() = buildDetailItems()
val WineCompositionFragment.summaryRows get() = buildCompositionItems()

/** Tanks are the primary vessels; barrels, kegs and glasses the secondary ones. */
val CreateVesselForWineFragment.primaryVesselVolume: Double get() = getTankTotal()
val CreateVesselForWineFragment.primaryVesselCount: Int get() = getTankCount()
val CreateVesselForWineFragment.secondaryVesselVolume: Double get() = getOtherTotal()
val CreateVesselForWineFragment.secondaryVesselCount: Int get() = getOtherCount()

/** Moves the operation to the page of the given step. */
fun OperationActivity<*>.selectSegment(index: Int) = navigateToPage(index)
