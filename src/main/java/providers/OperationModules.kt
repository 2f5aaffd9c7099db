/*
 * Factories for the operation screens' helpers. Only the barcode parser depends on another object,
 * the preferences store; the analytics source and the barrel finder are built without arguments.
 */
package providers

import analytics.AnalyticsDataSource
import app.analytics.usecase.OperationAnalytics
import app.analytics4.OperationAnalyticsAdapter
import app.barcode.location.LocationBarcodeParser
import app.barrel.BarrelFinder
import app.model2.StepTimer
import app.prefs.PreferencesStore

/*
 * The providers of the operation screens' analytics, the storage-location barcode parser and the
 * barrel finder (DaggerAppComponent).
 */

object AnalyticsModule_ProvideAnalyticsDataSourceFactory {
    /**
     * An anonymous AnalyticsDataSource that forwards every OperationAnalytics call to an adapter
     * around a new StepTimer, so each call of this factory gets its own timer.
     */
    @JvmStatic
    fun provideAnalyticsDataSource(): AnalyticsDataSource =
        object : AnalyticsDataSource, OperationAnalytics by OperationAnalyticsAdapter(StepTimer()) {}
}

object LocationBarcodeModule_ProvideLocationBarcodeParserFactory {
    @JvmStatic
    fun provideLocationBarcodeParser(preferencesStore: PreferencesStore): LocationBarcodeParser = LocationBarcodeParser(preferencesStore)
}

object BarrelFinderModule_ProvideBarrelFinderFactory {
    @JvmStatic
    fun provideBarrelFinder(): BarrelFinder = BarrelFinder()
}
