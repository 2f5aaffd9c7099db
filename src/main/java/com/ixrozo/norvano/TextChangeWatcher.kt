/*
 * Passes every edit of the watched field to a listener as the full current text together with that
 * view; the before and after callbacks do nothing.
 */
package com.ixrozo.norvano

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText

class TextChangeWatcher(private val view: AppCompatEditText, private val listener: TextChangeListener): TextWatcher {

    fun interface TextChangeListener {

        fun onTextEntered(view: AppCompatEditText, text: String)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // N/A optional
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // This runs for every change, setText included, so the listener sees each intermediate
        // value.
        listener.onTextEntered(view, s.toString())
    }

    override fun afterTextChanged(s: Editable) {
        // N/A optional
    }
}
