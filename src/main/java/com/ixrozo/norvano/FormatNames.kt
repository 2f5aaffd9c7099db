package com.ixrozo.norvano

import android.content.Context
import com.ibm.icu.number.NumberFormatter
import java.math.RoundingMode

/* The names the callers use for formatNumberWithRounding, withLeadingSpace and postWithDelay. */

fun formatDecimal(value: Double, maxDecimals: Int = 2, minDecimals: Int = 0, mode: RoundingMode = RoundingMode.HALF_EVEN,
                  isGroupingUsed: Boolean = false, signMode: NumberFormatter.SignDisplay = NumberFormatter.SignDisplay.AUTO) =
    formatNumberWithRounding(value, maxDecimals, minDecimals, mode, isGroupingUsed, signMode)

fun formatNumber(value: Double, maxDecimals: Int = 2, minDecimals: Int = 0, mode: RoundingMode = RoundingMode.HALF_EVEN,
                 isGroupingUsed: Boolean = false, signMode: NumberFormatter.SignDisplay = NumberFormatter.SignDisplay.AUTO) =
    formatNumberWithRounding(value, maxDecimals, minDecimals, mode, isGroupingUsed, signMode)

fun formatAmount(value: Double, maxDecimals: Int = 2, minDecimals: Int = 0, mode: RoundingMode = RoundingMode.HALF_EVEN,
                 isGroupingUsed: Boolean = false, signMode: NumberFormatter.SignDisplay = NumberFormatter.SignDisplay.AUTO) =
    formatNumberWithRounding(value, maxDecimals, minDecimals, mode, isGroupingUsed, signMode)

fun String.prefixWithSpace() = withLeadingSpace()

fun String.suffixWithSpace() = withTrailingSpace()

fun postWithContextDelay(delay: Float, block: () -> Unit) = postWithDelay(delay, block)

fun Context.postWithContextDelay(delay: Float, block: () -> Unit) = postWithDelay(delay, block)
