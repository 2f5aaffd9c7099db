package com.ixrozo.norvano.fragments.wineLoadUpFragments

import android.view.ViewGroup
import app.main.HostActivity
import app.main.OperationActivity

// What the load-up pages ask of their host under the names they use.
val HostActivity.overlayContainer: ViewGroup get() = getOverlayViewGroup()

/** A vessel was picked or its add flow finished: the host tracks it as an action. */
fun HostActivity.onVesselFlowStart() = onActionTracked()

/** Closes the host's open live search, if any. */
fun HostActivity.closeSearch() {
    (this as? OperationActivity<*>)?.openLiveSearch()
}

/** A page asks its host to flag the page at [index]: the host moves there. */
fun app.main.FieldOperationValidator.highlightErrors(index: Int) = navigateToPage(index)

/** The vessel form's search closed: the host retitles its bar, as the base page does. */
fun HostActivity.onClearSearch() = refreshActionBarTitle()

/** The add-tank screen's intent factory under the name the load-up page calls it by. */
val com.ixrozo.norvano.activity.WineLoadUpAddTankActivity.IntentFactory.launcher get() = this

val app.model2.StatusResponse.message: String? get() = getMessage()
