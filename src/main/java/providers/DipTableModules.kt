package providers

import app.quameNex.DipRepository
import app.quameNex.QuameNexRepository

/*
 * The provider of the dip calculator's repository that DaggerAppComponent calls: dip tables are
 * read from the app's cache of them (com.ixrozo.norvano.QuameNexRepository).
 */

object DipTableModule_ProvideDipRepositoryFactory {
    @JvmStatic
    fun provideDipRepository(): DipRepository = QuameNexRepository(com.ixrozo.norvano.QuameNexRepository)
}
