package com.ixrozo.norvano.fragments.press

import android.content.Context
import app.barrel3.Barrel
import app.barrel3.VolumeRange
import app.model2.FieldModel
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DipResult
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The names the destination page gives what it uses. A dip range: its stages, their volumes and the unit. */
internal val DipResult.preDip get() = pre
internal val DipResult.postDip get() = post
internal val DipResult.unitLabel get() = unit
internal val DipResult.DipResultState.displayValue get() = volume

internal fun Barrel.isStandardVessel(): Boolean = isStandardVessel

internal fun FieldModel.isValueEmpty(): Boolean = isEmpty

/** A fill state starts from what the vessel already holds. */
internal fun VolumeRange.applyContentVolume(volume: Double) {
    start = volume
}

/** Asks which batch a vessel takes: the vessel's, the transfer's, or another one (help). */
internal fun DialogHelper.DialogBuilder.createChoiceDialog(
    context: Context?, title: String, body: CharSequence, acceptTitle: String, cancelTitle: String, helpTitle: String,
    acceptClickListener: () -> Unit, cancelClickListener: () -> Unit, helpClickListener: () -> Unit,
): BottomSheetDialog? = context?.let {
    choiceSheet(it, title, body, choice0 = acceptTitle, choice1 = cancelTitle, choice2 = helpTitle,
        action0 = acceptClickListener, action1 = cancelClickListener, action2 = helpClickListener)
}

/** Asks a yes/no question with [body] as its text. */
internal fun DialogHelper.DialogBuilder.createConfirmDialog(
    context: Context?, title: String, yes: String, no: String, body: CharSequence,
    acceptClickListener: () -> Unit, cancelClickListener: () -> Unit,
): BottomSheetDialog? = context?.let {
    confirmDenySheet(it, title, yes, no, body, confirmAction = acceptClickListener, denyAction = cancelClickListener)
}
