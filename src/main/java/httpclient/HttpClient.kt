package httpclient

import app.prefs.PreferencesStore
import app.retrofit.serialization.asConverterFactory
import com.ixrozo.norvano.SessionManager
import interceptor.ApiInterceptor
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * The Retrofit client of the vessel and barrel-move APIs. Their paths are
 * "{customerCode}/api/v6|v7/...": each call goes to the stored server address (the API URL, which
 * ends in the customer code and "/api") followed by the version path, read when the call is made,
 * so a new sign-in needs no new client. In self-hosted mode the stored customer code is that URL
 * itself, and the call still reaches it.
 */
class HttpClient(
    private val preferencesStore: PreferencesStore,
    private val sessionManager: SessionManager,
    apiInterceptor: ApiInterceptor
) {
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val path = request.url.encodedPath
            val versionPath = path.substring(path.lastIndexOf("/api/") + "/api/".length)
            val url = (preferencesStore.getDeviceId().trimEnd('/') + "/" + versionPath).toHttpUrlOrNull()
            if (url == null) {
                chain.proceed(request)
            } else {
                chain.proceed(request.newBuilder().url(url.newBuilder().encodedQuery(request.url.encodedQuery).build()).build())
            }
        }
        .addInterceptor(apiInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .client(okHttpClient)
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
