/*
 * Adapts a bottom-sheet number picker click to View.OnClickListener. It holds the binding, the
 * picker, the index, the values and the selection callback, and forwards them with the clicked
 * view to DialogHelper.DialogBuilder.onNumberPickerClick. The shared BooleanRef lets that handler
 * report a change back to the caller.
 */
package com.ixrozo.norvano

import android.view.View
import android.widget.NumberPicker
import app.ui.binding.FieldPickerBinding
import kotlin.jvm.internal.Ref

class NumberPickerClickListener (
    val binding: FieldPickerBinding,
    val wasChanged: Ref.BooleanRef,
    val bottomSheet: com.google.android.material.bottomsheet.BottomSheetDialog,
    val numberPicker: NumberPicker,
    val index: Int,
    val onValueSelected: ((Int)->Unit),
    val values: Array<String>
): View.OnClickListener {
    override fun onClick(view: View) = DialogHelper.DialogBuilder.onNumberPickerClick(binding, wasChanged, bottomSheet, numberPicker, index, onValueSelected, values, view)
}
