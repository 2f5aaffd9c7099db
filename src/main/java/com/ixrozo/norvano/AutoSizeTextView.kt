package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

/**
 * A text view that shrinks its text to fit its bounds instead of cutting it off.
 */
open class AutoSizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /** Whether the text shrinks to fit; off, the text keeps the size it is given. */
    var autoResize: Boolean = true
        set(value) {
            field = value
            TextViewCompat.setAutoSizeTextTypeWithDefaults(
                this,
                if (value) TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM else TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
            )
        }

    init {
        autoResize = true
    }

    /** The largest and the smallest size, in sp, that the text may take as it shrinks to fit. */
    fun setTextStyle(maxSizeSp: Int, minSizeSp: Int) = TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
        this, minSizeSp, maxSizeSp, 1, android.util.TypedValue.COMPLEX_UNIT_SP
    )
}
