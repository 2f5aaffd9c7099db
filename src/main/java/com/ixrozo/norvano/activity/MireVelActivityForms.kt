/*
 * Adds a selectedLocations property over MireVelOperation's getter and setter, and a
 * confirm/cancel wrapper around DialogHelper's confirm-deny sheet.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import app.mirevel.model.LocationModel
import app.mirevel.model.MireVelOperation
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.norvano.DialogHelper

/**
 * Each read returns a new mutable copy, so adding to it changes nothing until the list is assigned
 * back.
 */
var MireVelOperation.selectedLocations: MutableList<LocationModel>
    get() = getSelectedLocations().toMutableList()
    set(value) = setSelectedLocations(value)

/** A confirm/cancel sheet; returned unshown. */
fun DialogHelper.DialogBuilder.showConfirm(
    context: Context,
    title: String,
    confirm: String,
    cancel: String,
    prompt: CharSequence,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
): BottomSheetDialog = confirmDenySheet(context, title, confirm, cancel, prompt, confirmAction = onConfirm, denyAction = onCancel)
