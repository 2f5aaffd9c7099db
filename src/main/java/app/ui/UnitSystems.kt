/*
 * Picks display units from the session's measurement scheme. Metric gives liters, kilograms and
 * tonnes, and imperial gives US gallons, pounds and US short tons. Both lookups return null while
 * the session has no details.
 */
package app.ui

import app.features.FeatureFlag
import app.features.RegionalDetails
import app.features.UnitKind
import com.ixrozo.norvano.SessionManager

abstract class UnitSystems {
    companion object {

        fun getUnitFor(
            type: UnitKind
        ): FeatureFlag? {
            val details = SessionManager.sessionDetails ?: return null

            // Both whens are used as expressions, so the compiler requires every scheme and unit
            // kind to be covered; adding one means updating this code.
            return when(details) {
                RegionalDetails.MetricScheme.Metric ->
                    when(type) {
                        UnitKind.Volume -> FeatureFlag.Liters
                        UnitKind.Mass -> FeatureFlag.Kilograms
                    }
                RegionalDetails.MetricScheme.Imperial ->
                    when(type) {
                        UnitKind.Volume -> FeatureFlag.GallonsUS
                        UnitKind.Mass -> FeatureFlag.Pounds
                    }
            }
        }

        fun getHeavyMassUnit(): FeatureFlag? {
            val details = SessionManager.sessionDetails ?: return null
            return when(details) {
                RegionalDetails.MetricScheme.Metric ->
                    FeatureFlag.Tonnes
                RegionalDetails.MetricScheme.Imperial ->
                    FeatureFlag.ShortTonUS
            }
        }
    }
}
