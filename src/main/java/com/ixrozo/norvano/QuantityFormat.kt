package com.ixrozo.norvano

import com.ibm.icu.number.NumberFormatter

/**
 * A stock quantity to the unit's precision: trailing zeros kept unless trimZeros, thousands
 * grouped when shown as a label, and the sign as asked.
 */
fun Double.formatQuantity(
    precision: Int,
    trimZeros: Boolean = false,
    showLabel: Boolean = false,
    signDisplay: NumberFormatter.SignDisplay = NumberFormatter.SignDisplay.AUTO
): String = formatNumberWithRounding(
    this,
    maxDecimals = precision,
    minDecimals = if (trimZeros) 0 else precision,
    isGroupingUsed = showLabel,
    signMode = signDisplay
)
