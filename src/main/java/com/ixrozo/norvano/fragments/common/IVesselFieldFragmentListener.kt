package com.ixrozo.norvano.fragments.common

import app.model2.FieldModel

/**
 * All getters are nullable, so callers must handle a missing field, vessel list or name.
 */
interface IVesselFieldFragmentListener {
    fun getField(): FieldModel?
    fun getVessels(): List<*>?
    fun getVesselName(): String?
    fun onVesselSelected(position: Int)
}
