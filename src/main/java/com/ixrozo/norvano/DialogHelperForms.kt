package com.ixrozo.norvano

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.model2.PickListItem
import com.google.android.material.bottomsheet.BottomSheetDialog

// The dialogs under the names and argument orders the vessel pages call them by.

/** The field picker with no "none" row; a custom option hands the sheet to [onCustomOption]. */
fun DialogHelper.DialogBuilder.showPickerDialog(context: Context, title: String, items: Array<String>, selectedIndex: Int,
                                                pickListItem: PickListItem?, selectAction: (Pair<Int, String>) -> Unit,
                                                cancelable: Boolean, onCustomOption: (BottomSheetDialog) -> Unit,
                                                allowCustomOption: Boolean): BottomSheetDialog =
    fieldPickerDialog(context, title, items, selectedIndex, pickListItem, selectAction, nullable = false,
        onCreate = onCustomOption, triggerOnCreate = allowCustomOption).apply { setCancelable(cancelable) }

fun DialogHelper.DialogBuilder.showConfirm(context: Context, title: String, message: CharSequence, confirm: String, deny: String,
                                           isPattern: Boolean, confirmAction: () -> Unit, denyAction: () -> Unit): BottomSheetDialog =
    confirmDenySheet(context, title, confirm, deny, message, isPattern, confirmAction, denyAction)

/** A warning with its confirm text (OK when null); [cancelable] says whether dismissing it confirms too. */
fun DialogHelper.DialogBuilder.showWarning(context: Context, title: String, message: CharSequence, confirm: String?,
                                           cancelable: Boolean, onConfirm: () -> Unit): AlertDialog =
    confirmDialog(context, title, message, confirm ?: ViewEffectsUtils.getStringResource(R.string.ok), cancelable, onConfirm)
