/*
 * These factories turn the shared HTTP client into service interfaces, then wrap each service with
 * the preferences store into a repository. What each API factory returns is what the matching
 * repository factory takes.
 */
package providers

import app.barrel2.PrinoZaApi
import app.barrel2.PrinoZaRepository
import app.prefs.PreferencesStore
import app.vessel2.VesselApi
import app.vessel2.VesselRepository
import datasource.VesselDataSource
import httpclient.HttpClient

/*
 * The providers of the Retrofit APIs and their repositories that DaggerAppComponent calls.
 */

object VesselApiModule_ProvideVesselApiFactory {
    /**
     * Asks the client for an implementation of the VesselApi interface.
     */
    @JvmStatic
    fun provideVesselApi(httpClient: HttpClient): VesselApi = httpClient.create(VesselApi::class.java)
}

object VesselDataSourceModule_ProvideVesselDataSourceFactory {
    /**
     * Builds a VesselRepository but hands it out as a VesselDataSource, so callers depend only on
     * the data-source type.
     */
    @JvmStatic
    fun provideVesselDataSource(vesselApi: VesselApi, preferencesStore: PreferencesStore): VesselDataSource =
        VesselRepository(vesselApi, preferencesStore)
}

object MoveBarrelApiModule_ProvideMoveBarrelApiFactory {
    /**
     * Same client, another service interface: the move-barrels API that the repository factory
     * below wraps.
     */
    @JvmStatic
    fun providePrinoZaApi(httpClient: HttpClient): PrinoZaApi = httpClient.create(PrinoZaApi::class.java)
}

object MoveBarrelModule_ProvideMoveBarrelRepositoryFactory {
    @JvmStatic
    fun providePrinoZaRepository(prinoZaApi: PrinoZaApi, preferencesStore: PreferencesStore): PrinoZaRepository =
        PrinoZaRepository(prinoZaApi, preferencesStore)
}
