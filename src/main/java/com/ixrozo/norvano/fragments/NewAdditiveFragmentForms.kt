package com.ixrozo.norvano.fragments

fun NewAdditiveFragment.getItemCount(): Int = rateGroups().size

/** Rebuilds the rows once the page exists (their amounts follow the host's quantity), then runs [block]. */
fun NewAdditiveFragment.resetWith(block: () -> Unit) = whenReady {
    resetItemsAndRefresh(rateGroups())
    block()
}
