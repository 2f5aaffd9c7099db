package com.ixrozo.norvano.activity

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.norvano.DialogHelper

/** The single-choice picker; [positive] gets the chosen index and text. */
fun DialogHelper.DialogBuilder.showSingleChoice(
    context: Context,
    title: String,
    items: Array<String>,
    selectedItem: Int,
    positive: (Pair<Int, String>) -> Unit
): BottomSheetDialog = showPickListDialog(context, title, items, selectedItem, positive)
