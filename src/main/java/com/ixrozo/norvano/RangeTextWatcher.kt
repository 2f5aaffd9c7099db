/*
 * Colors a weakly held EditText by whether its number lies within optional bounds, each of which
 * can be inclusive or exclusive. Nothing happens until setActive(true). After setFromUser(true),
 * the next qualifying edit replaces the field with its last character once and notifies the
 * callback.
 */
package com.ixrozo.norvano

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

class RangeTextWatcher(
    @ColorRes private val validColor: Int,
    @ColorRes private val invalidColor: Int,
    private val minValue: Double?,
    private val maxValue: Double?,
    private val minInclusive: Boolean = true,
    private val maxInclusive: Boolean = true,
    private val callback: Callback? = null
) : TextWatcher {

    private var active = false
    private var inputRef: WeakReference<EditText>? = null
    private var fromUser = false
    private var errorRef: WeakReference<TextView>? = null

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun setInputRef(inputRef: WeakReference<EditText>?) {
        this.inputRef = inputRef
    }

    fun setFromUser(fromUser: Boolean) {
        this.fromUser = fromUser
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s != null && active) {

            // A before value that differs from count means the edit replaced a different number of
            // characters than it inserted. For example, typing 7 after "5" (before 0, count 1)
            // leaves the field as just "7".
            if (fromUser && before != count && s.isNotEmpty()) {

                // Replace the content with the last typed character
                val lastChar = s.last()
                // The flag is cleared before setText, because setText fires onTextChanged again on
                // this watcher, and that second call must take the normal range check instead of
                // this branch.
                this.fromUser = false

                inputRef?.get()?.text?.clear()
                inputRef?.get()?.setText(lastChar.toString())
                // Places the cursor after the single remaining character.
                inputRef?.get()?.setSelection(1)

                callback?.onInputCleared()

                return
            }

            val validColor = ContextCompat.getColor(App.appContext(), validColor)
            val invalidColor = ContextCompat.getColor(App.appContext(), invalidColor)

            // Reset to valid first. The checks below only ever switch to invalid, so empty or
            // non-numeric text keeps the valid color.
            inputRef?.get()?.setTextColor(validColor)
            errorRef?.get()?.setTextColor(validColor)

            val asDouble = s.toString().toDoubleOrNull()
            if (asDouble != null) {

                if (minValue != null) {
                    // With minValue 1.0 and minInclusive false, 1.0 is invalid and 1.01 passes.
                    // With minInclusive true, 1.0 passes.
                    if (asDouble < minValue || (asDouble == minValue && !minInclusive)) {
                        inputRef?.get()?.setTextColor(invalidColor)
                        errorRef?.get()?.setTextColor(invalidColor)
                        return
                    }
                }

                if (maxValue != null) {
                    if (asDouble > maxValue || (asDouble == maxValue && !maxInclusive)) {
                        inputRef?.get()?.setTextColor(invalidColor)
                        errorRef?.get()?.setTextColor(invalidColor)
                        return
                    }
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // nothing
    }

    interface Callback {
        fun onInputCleared()
    }
}
