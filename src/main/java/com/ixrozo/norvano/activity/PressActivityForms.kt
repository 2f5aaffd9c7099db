package com.ixrozo.norvano.activity

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.fragments.SubmitFragment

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
