package com.ixrozo.norvano

import android.text.InputFilter
import android.text.Spanned

class DecimalInputFilter : InputFilter {

  override fun filter(
      source: CharSequence?,
      start: Int,
      end: Int,
      dest: Spanned?,
      dstart: Int,
      dend: Int
  ): CharSequence? {

    // Returning null accepts the change as typed.
    if (source == null) {
      return null
    }

    // The resulting field content is tested, not only the inserted text.
    val toTest = StringBuilder(dest ?: "")
        .replace(dstart, dend, source.subSequence(start, end).toString())
        .toString()

    // Plain doubles
    if (toTest.toDoubleOrNull() != null) {
      return null
    }

    // Single - sign
    if (toTest == "-") {
      return null
    }

    // Deletions
    if (source.length == 0) {
      return null
    }

    // No match, keep the existing text
    return dest?.subSequence(dstart, dend)
  }
}
