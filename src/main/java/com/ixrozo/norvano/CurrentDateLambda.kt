package com.ixrozo.norvano

import java.util.Date

internal object CurrentDateLambda : () -> Date {
    // Runs each date formatter once on the current date.
    override fun invoke(): Date =
        Date().apply {
            // Each result is discarded; hashCode only touches the value.
            formatDateDefault().hashCode()
            formatDateWeekday().hashCode()
            formatDateMonth().hashCode()
            formatDateMedium().hashCode()
            formatDateRelaxed().hashCode()
        }
}
