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
 * The Retrofit client of the vessel and barrel-move APIs. Their paths start with the customer
 * code ("{customerCode}/api/v7/..."), so each call goes to the origin of the stored server
 * address, read when the call is made: a new sign-in needs no new client.
 */
class HttpClient(
    private val preferencesStore: PreferencesStore,
    private val sessionManager: SessionManager,
    apiInterceptor: ApiInterceptor
) {
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val server = preferencesStore.getDeviceId().toHttpUrlOrNull()
            if (server == null) {
                chain.proceed(request)
            } else {
                val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
                chain.proceed(request.newBuilder().url(url).build())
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
