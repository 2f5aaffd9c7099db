package com.ixrozo.norvano.activity

import android.content.Context
import app.model2.FieldModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.fragments.SubmitFragment
import app.model2.PickListItem
import app.pager.PressPagerAdapter.PressPage
import operation.press.PressOperation

/** The press field of the operation, as the press screen reads it. */
val PressOperation.field: FieldModel? get() = press

val PressOperation.sourceVesselName: String get() = getSourceVesselName()

/** The tax classes a pressed vessel's wine can be given. */
val PressOperation.sourceOptions: List<PickListItem> get() = taxClassOptions

val PressPage.title: String get() = getTitle()

val PressPage.mode: Int get() = getMode()

/** The start errors under the name the operation screens throw them by. */
object ConfigStorage {
    object Errors {
        val ActivityInitException get() = DataHolder.ConfigStorageErrors.ActivityInitException
    }
}

/** Makes [options] the field's selection. */
fun FieldModel.setSelectedOptions(options: List<PickListItem>) {
    selectedValues = options
}

/** The single-choice picker; [positive] gets the chosen index and text. */
fun DialogHelper.DialogBuilder.showSingleChoice(
    context: Context,
    title: String,
    items: Array<String>,
    selectedItem: Int,
    positive: (Pair<Int, String>) -> Unit
): BottomSheetDialog = showPickListDialog(context, title, items, selectedItem, positive)

/** Ends the submit page with the save's error (none: success, then [completion]), confirming no exceptions. */
fun SubmitFragment.finishWithDefaults(error: AppError?, completion: (() -> Unit)? = null) =
    finish(error, completion = completion)
