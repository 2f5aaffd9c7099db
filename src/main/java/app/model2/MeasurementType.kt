package app.model2

import com.ixrozo.norvano.R

enum class MeasurementType {
    Measured, Calculated, Other;

    val label : String
        get() = when (this) {
            MeasurementType.Measured -> R.string.measured.R()
            MeasurementType.Calculated -> R.string.calculated.R()
            else -> ""
        }


    companion object {
        /**
         * Matching is exact and case-sensitive; anything else, including lowercase, maps to Other,
         * whose label is empty.
         */
        fun fromText(text: String): MeasurementType {
            return if (text == "MEASURED") {
                MeasurementType.Measured
            } else if (text == "CALCULATED") {
                MeasurementType.Calculated
            } else {
                MeasurementType.Other
            }
        }
    }
}
