/*
 * Gives a fragment a field and its vessel list, and is told which position was selected.
 */
package com.ixrozo.norvano.fragments.common

import app.model2.FieldModel

interface IVesselFieldFragmentListener {
    val field: FieldModel?
    val vessels: List<*>?
    val vesselName: String?
    fun onVesselSelected(position: Int)
}
