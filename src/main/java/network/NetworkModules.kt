/*
 * Each function here builds one network object from the objects passed to it. The parameters
 * chain: the preferences store feeds the token store, which joins the error reporter in the
 * interceptor, and the interceptor reaches the HTTP client with the preferences and session.
 */
package network

import app.auth.AuthTokenStore
import app.prefs.PreferencesStore
import com.ixrozo.norvano.SessionManager
import errors.ErrorReporter
import httpclient.HttpClient
import interceptor.ApiInterceptor

/*
 * The providers of the network graph that DaggerAppComponent calls.
 */

object AuthModule_ProvideAuthTokenStoreFactory {
    /**
     * The token store built here is the one the interceptor factory below takes, so it must exist
     * before an interceptor can be made.
     */
    @JvmStatic
    fun provideAuthTokenStore(preferencesStore: PreferencesStore): AuthTokenStore = AuthTokenStore(preferencesStore)
}

object ErrorReportingModule_ProvideErrorReporterFactory {
    @JvmStatic
    fun provideErrorReporter(): ErrorReporter = ErrorReporter()
}

object ApiInterceptorModule_ProvideApiInterceptorFactory {
    @JvmStatic
    fun provideApiInterceptor(authTokenStore: AuthTokenStore, errorReporter: ErrorReporter): ApiInterceptor =
        ApiInterceptor(authTokenStore, errorReporter)
}

object SessionModule_ProvideSessionManagerFactory {
    /**
     * Returns the SessionManager object itself, so every caller shares one session rather than
     * getting a new instance.
     */
    @JvmStatic
    fun provideSessionManager(): SessionManager = SessionManager
}

object HttpClientModule_ProvideHttpClientFactory {
    /**
     * Needs the interceptor, so the token store and error reporter must already be provided when
     * this runs.
     */
    @JvmStatic
    fun provideHttpClient(
        preferencesStore: PreferencesStore,
        sessionManager: SessionManager,
        apiInterceptor: ApiInterceptor
    ): HttpClient = HttpClient(preferencesStore, sessionManager, apiInterceptor)
}
