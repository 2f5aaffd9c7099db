/*
 * Maps the exact texts MEASURED and CALCULATED to enum values and sends any other text, including
 * other letter case, to Other.
 */
package app.model2

import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString

enum class MeasurementType {
    Measured, Calculated, Other;

    /**
     * A localized label is looked up on each read; Other has no label and gives an empty string.
     */
    val label : String
        get() = when (this) {
            MeasurementType.Measured -> getLocalizedString(R.string.measured)
            MeasurementType.Calculated -> getLocalizedString(R.string.calculated)
            else -> ""
        }


    companion object {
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
