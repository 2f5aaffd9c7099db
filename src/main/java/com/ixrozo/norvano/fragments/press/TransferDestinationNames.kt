package com.ixrozo.norvano.fragments.press

import android.content.Context
import com.ixrozo.norvano.DialogHelper
import com.google.android.material.bottomsheet.BottomSheetDialog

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
