/*
 * Holds shared ICU date, time and duration formatters in a companion object. The locale-dependent
 * ones start with the default locale, and reloadForLocale replaces them using
 * SessionManager.locale; the val formatters are built once. Loading the companion also starts a
 * background task that runs CurrentDateLambda and discards the result.
 */
package com.ixrozo.norvano

import app.model2.CallbackAsyncTask
import com.ibm.icu.text.DateFormat
import com.ibm.icu.text.MeasureFormat
import com.ibm.icu.text.SimpleDateFormat
import com.ibm.icu.util.Measure
import com.ibm.icu.util.MeasureUnit
import java.util.Locale

abstract class DateFormats {

    companion object DurationFormatter2 {

        val monthDayFormat: DateFormat = DateFormat.getInstanceForSkeleton("dMMM")
        val yearFormat: DateFormat = DateFormat.getInstanceForSkeleton("yyyy")
        private val dateTimeFormat = DateFormat.getInstanceForSkeleton("EEE d MMM, h:mm a")
        /**
         * Pinned to a POSIX US locale, so the HH:mm output does not change with the user's locale.
         */
        val timePosixFormat = SimpleDateFormat("HH:mm", Locale("en", "US", "POSIX"))
        val time24Format: DateFormat = DateFormat.getInstanceForSkeleton("HH:mm")
        val time12Format: DateFormat = DateFormat.getInstanceForSkeleton("h:mm a")
        private val compactFormat: DateFormat = DateFormat.getInstanceForSkeleton("yyMMddHHmmss")

        /**
         * The private setters leave reloadForLocale as the only place these are replaced.
         */
        var dateShort: DateFormat = DateFormat.getDateInstance(1)
            private set
        var dateDefault: DateFormat = DateFormat.getDateTimeInstance(2, 3)
            private set
        private var dateStyle2: DateFormat = DateFormat.getDateInstance(2)
        var dateStyle3: DateFormat = DateFormat.getDateInstance(3)
            private set

        var relativeTimeFormat: MeasureFormat =
            MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.SHORT)
            private set

        init {
            CallbackAsyncTask(NoOpConsumerLambda).execute(CurrentDateLambda)
        }

        /**
         * Truncates to whole seconds, splits off whole hours, then whole minutes, and drops the
         * leftover seconds. For 5,430,000 ms there are 5430 s, which gives 1 hour with 1830 s
         * left, so 30 minutes, and both measures are formatted. When minutes are zero only the
         * hour measure is shown, so 59 seconds prints zero hours.
         */
        fun formatDuration(ms: Long): String {
            var runningTotal = ms / 1000L
            val hours = if (runningTotal >= 3600) {
                val h = runningTotal / 3600L
                runningTotal -= 3600L * h
                h
            } else 0L
            val minutes = if (runningTotal >= 60) runningTotal / 60L else 0L
            return if (minutes == 0L) {
                relativeTimeFormat.formatMeasures(Measure(hours, MeasureUnit.HOUR))
            } else {
                relativeTimeFormat.formatMeasures(
                    Measure(hours, MeasureUnit.HOUR),
                    Measure(minutes, MeasureUnit.MINUTE)
                )
            }
        }

        fun reloadForLocale() {
            val locale = SessionManager.locale
            dateShort = DateFormat.getDateInstance(1, locale)
            dateDefault = DateFormat.getDateTimeInstance(2, 3, locale)
            dateStyle2 = DateFormat.getDateInstance(2, locale)
            dateStyle3 = DateFormat.getDateInstance(3, locale)
            relativeTimeFormat = MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.SHORT)
        }
    }
}
