package com.ixrozo.norvano

import android.text.SpannableStringBuilder

/** Appends [string] to [builder] with every span over the whole string. */
fun appendSpannedText(builder: SpannableStringBuilder, string: CharSequence, vararg spans: Any) =
    builder.appendSpannedText(string, *spans)
