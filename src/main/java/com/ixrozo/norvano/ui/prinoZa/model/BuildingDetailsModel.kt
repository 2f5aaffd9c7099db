package com.ixrozo.norvano.ui.prinoZa.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A building the barrels can move to; parcelable so the list travels in the select-location
 * arguments.
 */
@Parcelize
data class BuildingDetailsModel(val id: Int, val name: String, val isSelected: Boolean) : Parcelable
