package com.ixrozo.norvano.fragments

import app.model2.RateFieldGroup

/** The additive groups, as the press screen reads and saves them. */
val NewAdditiveFragment.fieldGroups: List<RateFieldGroup> get() = rateGroups()

fun NewAdditiveFragment.getItemCount(): Int = rateGroups().size

/** Rebuilds the rows once the page exists (their amounts follow the host's quantity), then runs [block]. */
fun NewAdditiveFragment.resetWith(block: () -> Unit) = whenReady {
    resetItemsAndRefresh(rateGroups())
    block()
}
