package com.ixrozo.norvano.fragments.wineLoadUpFragments

import app.main.HostActivity
import app.main.OperationActivity

/** Closes the host's open live search, if any. */
fun HostActivity.closeSearch() {
    (this as? OperationActivity<*>)?.openLiveSearch()
}
