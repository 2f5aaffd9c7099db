/*
 * Hands a click on a bottom sheet picker's button to DialogHelper.DialogBuilder.confirmPicker,
 * passing along the values, callback, changed flag, dialog, picker, binding and field view it was
 * built with.
 */
package com.ixrozo.norvano

import android.view.View
import android.widget.NumberPicker
import app.ui.binding.FieldPickerBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.norvano.customViews.CustomFieldView
import kotlin.jvm.internal.Ref

class BottomSheetPickerClickListener(
    val values: Array<String>,
    val onConfirm: (() -> Unit),
    val changed: Ref.BooleanRef,
    val bottomSheet: BottomSheetDialog,
    val picker: NumberPicker,
    val binding: FieldPickerBinding,
    val fieldView: CustomFieldView
): View.OnClickListener {
    override fun onClick(v: View) {
        // The clicked view is passed through as view, so confirmPicker knows which button fired.
        DialogHelper.DialogBuilder.confirmPicker(
            values = values,
            onConfirm = onConfirm,
            changed = changed,
            bottomSheet = bottomSheet,
            picker = picker,
            binding = binding,
            fieldView = fieldView,
            view = v,
        )
    }
}
