/*
 * A text span that applies a given typeface to both the draw paint and the measure paint, and does
 * nothing when the typeface is null.
 */
package com.ixrozo.norvano

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(
    private val typeface: Typeface?
) : TypefaceSpan("") {

    private fun applyTypeface(paint: Paint, typeface: Typeface) {
        val existingStyle = paint.typeface?.style ?: 0
        // Style bits the paint already has but the new typeface lacks are emulated, so a bold
        // paint with a regular typeface gets fake bold and a skew stands in for italic.
        val styleDiff = existingStyle and typeface.style.inv()
        if (styleDiff and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (styleDiff and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }

    override fun updateDrawState(ds: TextPaint) {
        typeface?.let { applyTypeface(ds, it) }
    }

    override fun updateMeasureState(paint: TextPaint) {
        typeface?.let { applyTypeface(paint, it) }
    }
}
