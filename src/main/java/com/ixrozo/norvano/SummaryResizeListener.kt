package com.ixrozo.norvano

/** Told the measured height of a step's instructions, so the summary box can size itself. */
interface SummaryResizeListener {
    fun onSummaryHeightChanged(height: Int)
}
