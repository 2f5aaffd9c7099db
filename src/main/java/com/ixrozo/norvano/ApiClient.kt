/*
 * Wraps the app's HTTP JSON API as one shared object built on Fuel. The public methods pick a
 * path, parameters and a parser, then pass them to get or post, which go through getJson,
 * postJson, getBinary or uploadFile. Those build the Accept header and, for authenticated calls,
 * an Authorization header of the form "Token <authToken>", and they resolve relative paths against
 * baseUrl, basePath and "/v6/". Responses go to jsonResponseHandler or binaryResponseHandler,
 * which first run any callbacks stored in cache for the request. They then either give the parsed
 * result to the caller or turn the failure into an ApiError through handleErrorResponse,
 * handleFailure and handleResult, and recordFailure reports it on the event bus. authToken,
 * baseUrl and basePath are shared state set by login or restoreSession and cleared by
 * clearSessionState; until they are set, authenticated and relative requests fail at once with
 * NoConnectionError.
 */
package com.ixrozo.norvano

import app.model.note.NoteAttachmentModel
import app.model.note.NotesPayload
import stock.history.HistoryItems
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.UploadRequest
import com.github.kittinunf.result.Result
import java.lang.ref.WeakReference
import app.features.LoginResponse
import app.model2.DeferredResult
import org.json.JSONArray
import org.json.JSONObject
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.isClientError
import com.github.kittinunf.fuel.core.isServerError
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.fuel.json.responseJson
import dagger.hilt.android.EntryPointAccessors
import okhttp3.HttpUrl.Companion.toHttpUrl
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.result.ApiResult2
import app.operation.AdditionOperation
import app.stock2.StockAdjustmentOperation
import app.mirevel.model.MireVelOperation
import app.history.model.BlockHistoryDetails
import norvano.block.BlockRecord
import bottling.BottlingOperation
import app.job.ConfirmedExceptions
import di.ApiClientEntryPoint
import events.AppEvent
import events.EventBus
import app.ferment.FermentOperation
import images.UrlLoader
import bridenia.LabAnalysisTicket
import bridenia.LabAnalysisTicket.Companion.toLabAnalysisTicket
import app.ui.CustomerCodeResolver
import app.form.ProductLossRecord
import app.model2.ApiResponse
import app.model2.SearchResults2
import app.model2.FieldModel
import app.model2.ReassignmentPayload
import app.model2.CallbackAsyncTask
import app.model2.VineyardBlock
import app.model2.FieldInput
import app.model2.Booking
import app.model2.FilterState
import app.model2.DownloadableFile
import app.model2.ExtractionSubmitModel
import app.model2.FileUploadResult
import android.content.Context
import android.net.ConnectivityManager
import app.model2.Extraction
import app.model2.ProductFieldPair
import app.model2.CustomerInputType
import app.model2.JsonParser
import app.model2.SearchResults
import app.model2.ProductMetric
import app.model2.NoteItem
import app.model2.Task
import app.model2.ProductBatch
import app.model2.ProductFieldValue
import app.model2.QuickSearchResults
import app.receival.Receival
import app.model2.BookingList
import app.model2.Operation2
import app.model2.SimpleSearchResultsResponse
import app.model2.ExtractionDetailsProcess2
import app.model2.TagModel
import app.model2.TaggedWine
import app.model2.UploadableFile
import app.model2.JobSubmission
import app.model.site.Place2
import operation.press.PressOperation
import telneRel.source.TelneRelOperation
import app.dipping.ToppingOperation
import app.barrel4.TransferOperation
import util.UrlUtils
import app.loadup.AddVesselModel
import app.loadup.WineLoadupOperation
import workorder.WorkOrderFilters
import workorder.WorkOrderList
import workorder.WorkOrderModel
import app.stock.Stock
import app.stock.StockListResponse
import app.distribution.Distributions
import app.stock2.Areas
import app.job.JobResponse
import app.model2.ProductBatch2
import app.model2.BatchItem
import app.model2.NotePage
import app.model2.Item
import app.model2.JobModel
import app.features.SessionResponse
import app.loadup.VesselListResponse
import app.loadup.VesselSummaryResponse
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import com.ixrozo.norvano.activity.MainActivity
import java.io.File
import java.net.CookieHandler
import java.net.CookieManager
import java.net.MalformedURLException
import java.net.URL
import java.util.Date

/**
 * There is a single instance for the process, so the token, base URL, path and callback cache
 * below are seen by every caller and by every request in flight.
 */
object ApiClient {

    private val identityTransform: (String) -> CharSequence = { it }

    /**
     * Resolves the customer code (or URL) to a server, then posts the credentials to that server's
     * versioned login endpoint without a token. On success it stores the token, base URL, user,
     * privileges and profile flags, calls onLoggedIn and completes with null. Every failure path
     * completes with an error instead, so the completion runs exactly once per call.
     */
    fun login(
        username: String?,
        password: String?,
        customerCode: String,
        endOtherSessions: Boolean,
        completion: DeferredResult,
        onLoggedIn: ((LoginResponse?) -> Unit)?
    ) {
        // Held weakly so the lookup callback does not keep the client alive; if it is gone, or no
        // server URL comes back, the completion gets the lookup error or NoDataError.
        val weakSelf = WeakReference(this)
        // serverUrl is a String only when the lookup produced one; for a plain API URL input the
        // callback runs synchronously with the input itself.
        resolveApiUrl(customerCode) { serverUrl: Any?, lookupError: ApiError? ->
            val client = weakSelf.get()
            if (client != null && lookupError == null && serverUrl is String) {
                // The endOtherSessions key is sent only when it is true, so a false value gives a
                // body with just "username" and "password".
                val params = if (endOtherSessions) {
                    mapOf(
                        "username" to (username as Any),
                        "password" to (password as Any),
                        "endOtherSessions" to endOtherSessions
                    )
                } else {
                    mapOf(
                        "username" to (username as Any),
                        "password" to (password as Any)
                    )
                }
                // An absolute URL is used because baseUrl is not set yet at this point. For a
                // server URL ending in "/app" the target is "…/app/v6/login". The override
                // "/v6/login" keeps the host out of failure reports, and authenticated is false
                // because no token exists yet.
                client.postJson(
                    RequestPath.AbsoluteUrlPath(serverUrl + apiVersionPath + "login"),
                    params,
                    apiVersionPath + "login",
                    { it: JSONObject -> it },
                    false
                ) { json: Any?, error: ApiError? ->
                    val token = (json as? JSONObject)?.opt("authToken")?.takeIf { it != JSONObject.NULL } as? String
                    if (json is JSONObject && token != null && error == null) {
                        // The token is assigned before the client's base URL is set, so later
                        // requests go to this server and carry it.
                        authToken = token
                        client.setBaseUrl(serverUrl)
                        urlLoader.setBaseUrl("https://" + serverUrl.toHttpUrl().host)
                        // These values are persisted so that restoreSession can rebuild the same
                        // state on a later start; a null username is stored as an empty string.
                        App.appContext.prefs.setAuthToken(token)
                        App.appContext.prefs.setBaseUrl(serverUrl)
                        App.appContext.prefs.setUserAndCustomerCode(username.orEmpty(), customerCode)
                        val userDetails = json.opt("userDetails")?.takeIf { it != JSONObject.NULL } as? JSONObject
                        val displayName = userDetails?.opt("displayName")?.takeIf { it != JSONObject.NULL } as? String
                        val privilegesArray = userDetails?.opt("privileges")?.takeIf { it != JSONObject.NULL } as? JSONArray
                        // Only string entries of the privileges array are kept
                        val privileges = privilegesArray?.let { array ->
                            val list = ArrayList<String>()
                            // Entries are read with opt, so a number or nested object at some
                            // index yields null and is skipped; ["a", 3, "b"] gives the set {a,
                            // b}.
                            for (index in 0 until array.length()) {
                                val privilege = array.opt(index) as? String
                                if (privilege != null) {
                                    list.add(privilege)
                                }
                            }
                            // Converting to a set drops duplicate privilege names, so ["a", "a"]
                            // is stored as {a}.
                            list.toSet()
                        }
                        // privileges is null when userDetails or its privileges array is absent or
                        // JSON null.
                        App.appContext.prefs.setPrivileges(privileges)
                        App.appContext.prefs.setDisplayName(displayName ?: "")
                        App.appContext.prefs.setCompanyName(
                            json.opt("companyName")?.takeIf { it != JSONObject.NULL } as? String ?: ""
                        )
                        App.appContext.prefs.setContextName(
                            json.opt("contextName")?.takeIf { it != JSONObject.NULL } as? String
                        )
                        // A missing, null or non-boolean demoMode value is stored as false.
                        App.appContext.prefs.setDemoMode(
                            json.opt("demoMode")?.takeIf { it != JSONObject.NULL } as? Boolean ?: false
                        )
                        val result = LoginResponse.parse(json)
                        onLoggedIn?.invoke(result)
                        // A null completion value means the login succeeded.
                        completion.complete(null)
                        // Returning here keeps the failure completion below from running a second
                        // time.
                        return@postJson
                    }
                    // Reached when the login request failed or its body had no usable token; with
                    // no HTTP error, NoDataError is reported.
                    completion.complete(error ?: AppError.NoDataError())
                }
                // Returning here keeps the lookup-failure completion below from also running after
                // the login request was started.
                return@resolveApiUrl
            }
            // Reached when the client is gone, the lookup failed or it produced no string; the
            // lookup error is used if there is one.
            completion.complete(lookupError ?: AppError.NoDataError())
        }
    }

    /**
     * Attaches the given file parts to an existing upload request, reports progress as a fraction,
     * and routes the raw response through jsonResponseHandler. Every part's file is deleted after
     * the handler returns, whatever the outcome, so callers must pass files that may be removed.
     */
    fun upload(
        request: UploadRequest,
        endpoint: RequestPath,
        parts: List<FileDataPart>,
        parser: (JSONObject) -> Any?,
        onProgress: (Float) -> Unit,
        callback: (Any?, ApiError?) -> Unit
    ) {
        // Each part is added through its own lambda, in list order.
        for (part in parts) {
            request.add { _: Request -> part }
        }
        // Progress is reported as a fraction; an empty body counts as complete
        request.requestProgress { readBytes: Long, totalBytes: Long ->
            if (totalBytes == 0L) {
                onProgress(1.0f)
            } else {
                onProgress(readBytes.toFloat() / totalBytes)
            }
        }
        // The raw response variant is used because jsonResponseHandler parses the bytes itself.
        request.response { sentRequest: Request, response: Response, result: Result<ByteArray, FuelError> ->
            val info = endpoint.toTrackable()
            // The caller's callback runs inside the handler before the files below are deleted.
            jsonResponseHandler(WeakReference(this), parser, info, callback).invoke(sentRequest, response, result)
            // The uploaded files are removed once the response has been handled
            for (part in parts) {
                part.file.delete()
            }
        }
    }

    /**
     * Checks connectivity before building the request. When offline it reports OfflineError
     * without creating a request and without calling onRequest. Otherwise onRequest receives the
     * handle from uploadFile, which is null when uploadFile failed early.
     */
    fun uploadPayload(
        endpoint: RequestPath.RelativePath,
        payload: UploadableFile,
        onRequest: (Any?) -> Unit,
        onProgress: (Float) -> Unit,
        completion: (Any?, ApiError?) -> Unit
    ) {
        checkAvailability { available: Boolean ->
            if (available) {
                // uploadFile reports progress as a Double; it is narrowed to Float for onProgress.
                onRequest(
                    uploadFile(
                        endpoint,
                        payload,
                        { it: JSONObject -> FileUploadResult.parse(it) },
                        progressHandler = { onProgress(it.toFloat()) },
                        callback = completion
                    )
                )
            } else {
                completion(null, AppError.OfflineError())
            }
        }
    }

    private const val cookiesEnabled = true
    private const val debugEnabled = true
    /**
     * When true, resetCookies installs a fresh cookie manager after clearing the old one.
     */
    private const val clearCookiesOnLogout = true
    private const val apiVersion = 6
    /**
     * Built from apiVersion, giving "/v6/"; resolveUrl, describeUrlForLog and the login and logout
     * paths all use it.
     */
    internal val apiVersionPath = "/v$apiVersion/"

    /**
     * Keys are requests or their feature objects, values are callbacks run when that request's
     * response arrives. This object only reads the map in runCachedCallbacks; entries are added
     * and removed through getCache by other code.
     */
    private var cache: MutableMap<Any?, MutableList<() -> Unit>> = LinkedHashMap()
    /**
     * Scheme and host part of the server URL; while null, relative paths cannot be resolved and
     * fail with NoConnectionError.
     */
    private var baseUrl: String? = null
    /**
     * Null means there is no session; authenticated requests send it as "Token <value>".
     */
    private var authToken: String? = null
    /**
     * Path part of the server URL (for example "/app"), inserted between baseUrl and the API
     * version for relative paths.
     */
    private var basePath: String = ""

    // Loader used for image fetching against the current API host.
    private val urlLoader: UrlLoader

    /**
     * Runs on first access to ApiClient, so App.appContext() must be ready by then.
     */
    init {
        try {
            // A SecurityException here leaves no default cookie handler installed, so requests run
            // without cookies.
            setCookieManager(true)
        } catch (e: SecurityException) {
        }
        // The Android release is added to the User-Agent sent with each request.
        val release = Build.VERSION.RELEASE
        val defaultHeaders = mapOf(
            HttpHeader.UserAgent.value to "Cellarbook 1.33.2 (1150); Android $release",
            HttpHeader.AcceptEncoding.value to "gzip"
        )
        // These headers are set on the shared FuelManager, so they also apply to Fuel requests
        // made outside this object.
        FuelManager.instance.baseHeaders = defaultHeaders
        // Each outgoing Fuel request passes through RequestTimeoutConfigurer before it is sent.
        FuelManager.instance.addRequestInterceptor { next -> { request -> next(RequestTimeoutConfigurer.applyTimeouts(request)) } }
        // The loader comes from the Hilt entry point on the application, so the Hilt graph must
        // already be built.
        urlLoader = EntryPointAccessors.fromApplication(App.appContext(), ApiClientEntryPoint::class.java).urlLoader()
    }

    /**
     * A request path together with an optional name used when reporting failures.
     */
    data class TrackableUrlPath(
        val path: RequestPath,
        val analyticsOverride: String?
    )

    /**
     * The three kinds differ only in how resolveUrl builds the final URL and how describeUrlForLog
     * names a failed request.
     */
    sealed class RequestPath {
        /** A complete URL used as is. */
        class AbsoluteUrlPath(val path: String) : RequestPath()

        /** A complete URL on another host; failures are reported by host. */
        class HostUrlPath(val path: String) : RequestPath()

        /**
         * A path on the API server. Paths starting with "/" are appended to the host,
         * others to the base path and API version.
         */
        class RelativePath(val path: String) : RequestPath()

        /**
         * The override, when given, replaces the derived name in failure reports.
         */
        fun toTrackable(analyticsOverride: String? = null): TrackableUrlPath {
            return TrackableUrlPath(this, analyticsOverride)
        }
    }

    /**
     * The path is "blocks/<section value>/<id>"; a result that is not a VineyardBlock reaches the
     * callback as null.
     */
    fun getBlockTab(id: Int, blockTab: VineyardBlock.Section = VineyardBlock.Section.Summary, callback: (VineyardBlock?, ApiError?) -> Unit): CancellableRequest? {
        return get("blocks/" + blockTab.value + "/" + id, null, { VineyardBlock.parse(it) }) { result, error -> callback(result as? VineyardBlock, error) }
    }

    /**
     * Forwards result and error unchanged; it only adapts a typed callback to the shape get
     * expects.
     */
    private fun stockFieldsCallback(callback: (Any?, ApiError?) -> Unit): (Any?, ApiError?) -> Unit =
        { result, error -> callback(result, error) }

    /**
     * Posts the tag list for one item to "tags/<kind key>/<action>". The id is stored under the
     * kind's own id key, so its name varies with the tag kind.
     */
    private fun updateTags(
        id: Int,
        tagType: TagModel.TagKind,
        action: String,
        tags: List<TagModel>,
        callback: (TaggedWine?, ApiError?) -> Unit
    ): CancellableRequest? {
        // The action already ends in "/" (see addTags and removeTags), giving for example
        // "tags/<kind key>/add/".
        val path = "tags/" + tagType.key + "/" + action
        val params = LinkedHashMap<String, Any?>()
        params[tagType.idKey] = id
        // Each tag becomes a JSONObject built from its map, so the body holds an array of objects
        // rather than strings.
        val tagObjects = tags.map { JSONObject(it.toMap()) }
        val tagArray = JSONArray()
        for (tagObject in tagObjects) {
            tagArray.put(tagObject)
        }
        params["tags"] = tagArray
        return post(path, params, { TaggedWine(it) }) { result, error ->
            callback(result as? TaggedWine, error)
        }
    }

    /**
     * Clears cookies, the in-memory token and the base URL first, so that requests started after
     * this fail at once with NoConnectionError. It then announces the logout and resets
     * SessionManager. Finally it blanks the stored base URL and token and turns off
     * remember-login, so that restoreSession on a later start redirects to login.
     */
    private fun clearSessionState() {
        resetCookies()
        authToken = null
        setBaseUrl(null)
        EventBus.instance.post(AppEvent.LoggedOut)
        SessionManager.reset()
        PrefsStore.setBaseUrl(PrefsStore.getPreferences(App.appContext()), "")
        PrefsStore.setAuthToken(PrefsStore.getPreferences(App.appContext()), "")
        PrefsStore.setRememberLogin(PrefsStore.getPreferences(App.appContext()), false)
        PrefsStore.setSessionActive(App.instance(), false)
    }

    /**
     * Shared by the block and parcel variants; the parameters choose what the extraction starts
     * from.
     */
    private fun startExtractionWith(params: Map<String, Any?>, callback: (Extraction?, ApiError?) -> Unit): CancellableRequest? {
        return get("extraction/start", params, { Extraction.fromJson(it) }) { result, error -> callback(result as? Extraction, error) }
    }

    /**
     * Handles a 401 response: only redirects to login when a session exists.
     */
    private fun handleUnauthorized(message: String?) {
        // With no token there is no session to clear, so no redirect happens.
        if (authToken == null) {
            return
        }
        redirectToLogin(message)
    }

    /**
     * Splits the URL into the host part and its path, which is appended before the API version.
     */
    internal fun setBaseUrl(url: String?) {
        // For "<scheme>://<host>/app" basePath becomes "/app" and baseUrl "<scheme>://<host>". A
        // URL with no path gives basePath "" and keeps the URL whole.
        val parsed = try {
            URL(url)
        } catch (e: MalformedURLException) {
            null
        }
        if (url != null && parsed != null) {
            val path = parsed.path
            basePath = path
            baseUrl = url.removeSuffix(path)
            return
        }
        // Reached for null or unparseable input: baseUrl takes the value as given (possibly null)
        // and basePath is emptied.
        baseUrl = url
        basePath = ""
    }

    /**
     * An existing default handler is kept when enabling, so its cookies survive; disabling removes
     * the default handler entirely.
     */
    private fun setCookieManager(enabled: Boolean) {
        if (enabled) {
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(CookieManager())
            }
        } else {
            CookieHandler.setDefault(null)
        }
    }

    /**
     * Turns a parsed server status into what the failure path shows. A warning needs both a
     * message and a non-empty exception list to become a confirmation; otherwise it counts as no
     * warning. An error without a message also counts as no warning.
     */
    private fun toResponseStatus(result: ApiResponse): ValidationResult = when (result.status) {
        ResultStatus.Success -> ValidationResult.NoWarning
        ResultStatus.Warning -> {
            val message = result.message
            val warnings = result.exceptionList
            if (!message.isNullOrEmpty() && !warnings.isNullOrEmpty()) {
                ValidationResult.ConfirmationWarning(message, warnings)
            } else {
                ValidationResult.NoWarning
            }
        }
        ResultStatus.Error -> {
            val message = result.message
            if (message != null) {
                ValidationResult.Error(message)
            } else {
                ValidationResult.NoWarning
            }
        }
    }

    /**
     * A body that ApiResponse cannot parse yields NoWarning rather than an error status.
     */
    private fun parseResponseStatus(json: JSONObject): ValidationResult {
        val result = ApiResponse.parse(json) ?: return ValidationResult.NoWarning
        return toResponseStatus(result)
    }

    /**
     * Parser for calls whose result is only the status envelope.
     */
    private fun statusParser(): (JSONObject) -> Any? = { ApiResponse.parse(it) }

    /**
     * Builds and reports the ApiError for a response that was not handled as success. A 4xx or 5xx
     * status becomes HttpError carrying any status read from the body. Other responses become
     * RawBodyError, RawParseError, the mapped Fuel error or NoConnectionError. Each branch calls
     * the callback once and then records the failure.
     */
    private fun handleFailure(
        response: Response,
        json: FuelJson?,
        error: FuelError?,
        isJson: Boolean,
        trackable: TrackableUrlPath,
        callback: (Any?, ApiError?) -> Unit
    ) {
        val statusCode = response.statusCode
        val jsonObject = if (json != null) {
            try {
                // obj() can fail when the body is, for example, a JSON array; that is treated as
                // having no object.
                json.obj()
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        if ((response.isClientError || response.isServerError)) {
            // The server's own message is preferred; without a JSON object, a plain-text body is
            // used as the error message.
            val status = if (jsonObject != null) {
                parseResponseStatus(jsonObject)
            } else {
                val contentType = response.headers[HttpHeader.ContentType.value]?.firstOrNull()
                if (contentType == MediaType.TextPlain.value) {
                    val text = try {
                        String(response.data, Charsets.UTF_8)
                    } catch (e: Exception) {
                        null
                    }
                    // An empty or unreadable text body gives NoWarning, so the HttpError then
                    // carries only the status code.
                    if (!text.isNullOrEmpty()) ValidationResult.Error(text) else ValidationResult.NoWarning
                } else {
                    ValidationResult.NoWarning
                }
            }
            val apiError: ApiError
            // With a session, a 401 first clears the session and opens the login screen, then
            // goes to the callback. Without a session, the 401 goes to the callback like any
            // other HTTP error.
            if (statusCode == 401 && hasAuthToken()) {
                handleUnauthorized(status.message)
                apiError = AppError.HttpError(statusCode, status)
                callback(null, apiError)
            } else {
                apiError = AppError.HttpError(statusCode, status)
                callback(null, apiError)
            }
            // Recorded after the callback, in both the 401 and other branches.
            recordFailure(apiError, trackable)
            return
        }
        val apiError: ApiError
        // Reached when the status is not 4xx or 5xx, for example a 200 whose body was not a JSON
        // object; FuelJson content is passed on raw.
        if (json != null) {
            apiError = AppError.RawBodyError(json.content)
        } else {
            val body = response.body()
            // A body closed meanwhile (the request was cancelled) reads as none.
            val length = runCatching { body.length }.getOrNull()
            // A readable, non-empty body is returned as RawParseError with its text, which reports
            // it separately from network failures.
            if (runCatching { !body.isEmpty() }.getOrDefault(false) && length != null && length > 0L) {
                val parseError = AppError.RawParseError(runCatching { String(response.data, Charsets.UTF_8) }.getOrDefault(""))
                callback(null, parseError)
                recordFailure(parseError, trackable)
                return
            }
            // With no body at all, the Fuel error is mapped if there is one; otherwise the request
            // is treated as having had no connection.
            apiError = if (error != null) ApiError.fromException(error) else AppError.NoConnectionError()
        }
        callback(null, apiError)
        recordFailure(apiError, trackable)
    }

    /**
     * Suspends until getJson's callback runs and returns the raw JSONObject, since the parser is
     * identity. An ApiError resumes the coroutine with an exception, so callers see failures as
     * thrown errors.
     */
    private suspend fun fetchJson(
        path: RequestPath,
        analyticsOverride: String? = null,
        authenticated: Boolean = true
    ): Any? = suspendCoroutine { continuation: kotlin.coroutines.Continuation<Any?> ->
        getJson(path, analyticsOverride, null, { it }, authenticated) { result, error ->
            continuation.resumeWith(if (error == null) kotlin.Result.success(result) else kotlin.Result.failure(error))
        }
    }

    /**
     * JSON error bodies are read in the background before the failure is reported.
     */
    private fun handleErrorResponse(
        response: Response,
        error: FuelError?,
        isJson: Boolean,
        trackable: TrackableUrlPath,
        callback: (Any?, ApiError?) -> Unit
    ) {
        // Only a Content-Type equal to the JSON media type has its body parsed; any other type
        // goes straight to handleFailure without JSON.
        val headers = response.headers
        val contentTypeHeader = HttpHeader.ContentType
        if (headers.containsKey(contentTypeHeader.value) &&
            response.headers[contentTypeHeader.value]?.firstOrNull() == MediaType.Json.value
        ) {
            // The first handler receives the parsed FuelJson; the second reports the failure
            // without a body.
            CallbackAsyncTask(
                { json -> handleFailure(response, json as? FuelJson, error, isJson, trackable, callback) },
                { handleFailure(response, null, error, isJson, trackable, callback) }
            ).execute({ FuelJson(String(response.data, Charsets.UTF_8)) })
        } else {
            handleFailure(response, null, error, isJson, trackable, callback)
        }
    }

    /**
     * Runs the callbacks that whenRemoved cached for the request and for its features (the
     * cancellable handle that callers hold is one of them), once its response has arrived.
     */
    private fun runCachedCallbacks(request: Request) {
        // A set is used so a callback list is not run twice when the request is also one of its
        // own feature values.
        val keys = mutableSetOf<Any?>(request)
        keys.addAll(request.enabledFeatures.values)
        for (key in keys) {
            // The list is copied before iterating, so callbacks may change the cached list while
            // it runs; entries are not removed here.
            cache[key]?.toList()?.forEach { it.invoke() }
        }
    }

    /**
     * Cached callbacks run first; an error status goes to the error path, otherwise the raw bytes
     * go to the parser.
     */
    private fun binaryResponseHandler(
        reference: WeakReference<ApiClient>,
        parser: (ByteArray) -> Any?,
        trackable: TrackableUrlPath,
        callback: (Any?, ApiError?) -> Unit
    ): (Request, Response, Any?) -> Unit = { request, response, _ ->
        runCachedCallbacks(request)
        if ((response.isClientError || response.isServerError)) {
            handleErrorResponse(response, null, false, trackable, callback)
        } else {
            callback(parser(response.data), null)
        }
    }

    /**
     * Cached callbacks run first. An error status, or a success status whose body is not a JSON
     * object, goes to the error path with the Fuel error taken from the result. A body whose
     * status is "OK" or "Success" goes to the parser. Any other body is read as an ApiResponse and
     * goes to handleResult.
     */
    private fun jsonResponseHandler(
        reference: WeakReference<ApiClient>,
        parser: (JSONObject) -> Any?,
        trackable: TrackableUrlPath,
        callback: (Any?, ApiError?) -> Unit
    ): (Request, Response, Any?) -> Unit = { request, response, result ->
        runCachedCallbacks(request)
        val json = if ((response.isClientError || response.isServerError)) {
            null
        } else {
            try {
                JSONObject(String(response.data, Charsets.UTF_8))
            } catch (e: Exception) {
                null
            }
        }
        when {
            json == null -> handleErrorResponse(response, (result as? Result<*, *>)?.component2() as? FuelError, true, trackable, callback)
            // For example a body with "status":"OK" reaches the caller's parser, and its return
            // value becomes the callback result.
            isSuccessResponse(json) -> callback(parser(json), null)
            else -> handleResult(ApiResponse.parse(json), null, trackable, callback)
        }
    }

    /**
     * Maps a parsed status envelope to the callback. Success passes the result alone. Warning and
     * Error pass the result together with an error, so callers can show the message and still read
     * the body. A missing result gives NoDataError, which is not recorded.
     */
    private fun handleResult(
        result: ApiResponse?,
        error: ApiError?,
        trackable: TrackableUrlPath,
        callback: (Any?, ApiError?) -> Unit
    ) {
        if (result != null && error == null) {
            // A missing server message falls back to a localized string from the app's resources.
            val message = result.message ?: getLocalizedString(2131951911)
            when (result.status) {
                ResultStatus.Success -> {
                    callback(result, null)
                }
                ResultStatus.Warning -> {
                    // A warning with a suggested date asks for another operation date; any other
                    // lists the exception codes to confirm.
                    val date = result.suggestedOperationDate
                    val warning = if (date != null) AppError.ErrorWithMillis(message, date) else AppError.MultiError(message, result.exceptionList ?: emptyList())
                    // The result is passed as well as the warning, so the caller can resend with
                    // the suggested date or with the listed exceptions confirmed.
                    callback(result, warning)
                    recordFailure(warning, trackable)
                }
                ResultStatus.Error -> {
                    val failure = AppError.ServerError(message)
                    callback(result, failure)
                    recordFailure(failure, trackable)
                }
            }
            return
        }
        callback(null, error ?: AppError.NoDataError())
    }

    /**
     * Clears the session and opens the main screen with the session invalidation flag.
     */
    private fun redirectToLogin(message: String?) {
        val context = App.appContext()
        clearSessionState()
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed because the application context is not an activity; CLEAR_TOP
            // drops screens above an existing main screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("serverInvalidation", true)
            putExtra("UNAUTHORIZED_MESSAGE", message)
        }
        context.startActivity(intent)
    }

    /**
     * post with the callback passed through unchanged; used by the save, edit and reverse
     * operations.
     */
    private fun postOperation(
        path: String,
        params: Map<String, Any?>,
        parser: (JSONObject) -> Any?,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        return post(path, params, parser) { result, error -> callback(result, error) }
    }

    /**
     * Same flow as getJson, but it asks for binary data and hands the raw bytes to the parser. A
     * missing token or unresolvable path calls the callback synchronously and returns null.
     */
    private fun getBinary(
        path: RequestPath,
        parameters: Map<String, Any?>? = null,
        parser: (ByteArray) -> Any?,
        authenticated: Boolean = true,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        val headers = LinkedHashMap<String, Any>()
        headers[HttpHeader.Accept.value] = MediaType.BinaryData.value
        val trackable = path.toTrackable()
        if (authenticated) {
            val token = authToken
            if (token == null) {
                val error = AppError.NoConnectionError()
                callback(null, error)
                recordFailure(error, trackable)
                return null
            }
            headers[HttpHeader.Authorization.value] = "Token $token"
        }
        val url = try {
            resolveUrl(path)
        } catch (e: Exception) {
            callback(null, ApiError.fromException(e))
            return null
        }
        // Parameters are sent as query pairs; null sends none.
        return Fuel.get(url, parameters?.toList()).header(headers)
            .response(binaryResponseHandler(WeakReference(ApiClient), parser, trackable, callback))
    }

    /**
     * Accepts either an API URL or a customer code; a customer code is looked up first.
     */
    private fun resolveApiUrl(input: String, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // Accepts either an API URL or a customer code. An API URL is returned synchronously with
        // no request and a null handle. A customer code triggers an unauthenticated lookup whose
        // parser returns the apiLocation string.
        return when (CustomerCodeResolver.detectInputType(input)) {
            CustomerInputType.ApiURL -> {
                callback(input, null)
                null
            }
            CustomerInputType.CustomerCode -> {
                // The lookup host is a setting (the system property norvano.lookupHost), so that a
                // run can point it at another server.
                val lookupHost = System.getProperty("norvano.lookupHost", "https://go.cellarbook.example")
                val url = try {
                    URL(lookupHost)
                } catch (e: MalformedURLException) {
                    null
                }
                if (url != null) {
                    // appendPath encodes the customer code as a path segment, giving "<lookup
                    // host>/<code>/locateAPI.jsp".
                    val uri = Uri.parse(lookupHost).buildUpon().appendPath(input)
                        .appendPath("locateAPI.jsp").build()
                    getJson(
                        RequestPath.HostUrlPath(uri.toString()),
                        parser = apiLocationParser("apiLocation"),
                        authenticated = false,
                        callback = callback
                    )
                } else {
                    // A lookup host that is not a valid URL gives NoDataError without any request.
                    callback(null, AppError.NoDataError())
                    null
                }
            }
        }
    }

    /**
     * Posts a RequestFailed event unless the error is UnspecifiedError or the request cannot be
     * described.
     */
    private fun recordFailure(error: ApiError, trackable: TrackableUrlPath) {
        if (error !is AppError.UnspecifiedError) {
            val description = describeUrlForLog(trackable)
            if (description != null) {
                EventBus.instance.post(AppEvent.RequestFailed(error, description))
            }
        }
    }

    /**
     * optString yields an empty string when the key is missing.
     */
    private fun apiLocationParser(key: String): (JSONObject) -> Any? = { json -> json.optString(key) }

    /**
     * Sends parameters as a JSON body with JSON Accept and Content-Type. A missing token or an
     * unresolvable path calls the callback synchronously and returns null, so callers must handle
     * the callback before they get a handle. Only the token case is recorded as a failure.
     */
    internal fun postJson(
        path: RequestPath,
        parameters: Map<String, Any?>?,
        analyticsOverride: String? = null,
        parser: (JSONObject) -> Any?,
        authenticated: Boolean = true,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        val headers = LinkedHashMap<String, Any>()
        val acceptHeader = HttpHeader.Accept.value
        val json = MediaType.Json
        headers[acceptHeader] = json.value
        headers[HttpHeader.ContentType.value] = json.value
        val trackable = path.toTrackable(analyticsOverride)
        if (authenticated) {
            val token = authToken
            if (token == null) {
                val error = AppError.NoConnectionError()
                callback(null, error)
                recordFailure(error, trackable)
                return null
            }
            headers[HttpHeader.Authorization.value] = "Token $token"
        }
        val url = try {
            // For a relative path this throws NoConnectionError while baseUrl is null; it is
            // turned into an ApiError here.
            resolveUrl(path)
        } catch (e: Exception) {
            callback(null, ApiError.fromException(e))
            return null
        }
        // Null parameters send "{}"; nested JSONObject and JSONArray values are written as JSON,
        // not as strings.
        val body = JSONObject(parameters ?: emptyMap<String, Any?>()).toString()
        return Fuel.post(url).body(body).header(headers).responseJson(
            jsonResponseHandler(WeakReference(ApiClient), parser, trackable, callback)
        )
    }

    /**
     * Relative, authenticated POST with no analytics override.
     */
    private fun post(
        path: String,
        params: Map<String, Any?>,
        parser: (JSONObject) -> Any?,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        return postJson(RequestPath.RelativePath(path), params, parser = parser, callback = callback)
    }

    /**
     * Same checks and failure order as postJson, but parameters are sent as URL query pairs
     * instead of a body.
     */
    private fun getJson(
        path: RequestPath,
        analyticsOverride: String? = null,
        parameters: Map<String, Any?>? = null,
        parser: (JSONObject) -> Any?,
        authenticated: Boolean = true,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        val headers = LinkedHashMap<String, Any>()
        headers[HttpHeader.Accept.value] = MediaType.Json.value
        if (authenticated) {
            val token = authToken
            if (token == null) {
                val error = AppError.NoConnectionError()
                callback(null, error)
                recordFailure(error, path.toTrackable(analyticsOverride))
                return null
            }
            headers[HttpHeader.Authorization.value] = "Token $token"
        }
        val url = try {
            resolveUrl(path)
        } catch (e: Exception) {
            callback(null, ApiError.fromException(e))
            return null
        }
        return url.httpGet(parameters?.toList()).header(headers).responseJson(
            jsonResponseHandler(WeakReference(ApiClient), parser, path.toTrackable(analyticsOverride), callback)
        )
    }

    /**
     * Only a string status of exactly "OK" or "Success" counts; a missing, null or non-string
     * status, or "ok", does not.
     */
    private fun isSuccessResponse(jsonObject: JSONObject?): Boolean {
        if (jsonObject == null) {
            return false
        }
        val value = jsonObject.opt("status")
        val status = if (value != null && value != JSONObject.NULL) value as? String else null
        if (status == null) {
            return false
        }
        return status == "OK" || status == "Success"
    }

    /**
     * Relative, authenticated GET with optional query parameters.
     */
    private fun get(
        path: String,
        params: Map<String, Any?>? = null,
        parser: (JSONObject) -> Any?,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        return getJson(RequestPath.RelativePath(path), parameters = params, parser = parser, callback = callback)
    }

    /**
     * With basePath "/app", "products" resolves to baseUrl + "/app/v6/products", while "/files/a"
     * resolves to baseUrl + "/files/a", skipping both the base path and the version.
     */
    private fun resolveUrl(path: RequestPath): String = when (path) {
        is RequestPath.RelativePath -> {
            val base = baseUrl ?: throw AppError.NoConnectionError()
            if (path.path.startsWith("/")) {
                base + path.path
            } else {
                base + basePath + apiVersionPath + path.path
            }
        }
        is RequestPath.AbsoluteUrlPath -> path.path
        is RequestPath.HostUrlPath -> path.path
    }

    /**
     * Short description of a request for failure reports, with the auth token masked.
     */
    private fun describeUrlForLog(trackable: TrackableUrlPath): String? {
        // An explicit override always wins over the derived name.
        val analyticsOverride = trackable.analyticsOverride
        if (analyticsOverride != null) {
            return analyticsOverride
        }
        val description: String? = when (val path = trackable.path) {
            is RequestPath.RelativePath -> {
                if (path.path.startsWith("/")) {
                    // A path that starts with the base path loses it, so "/app/v6/x" with basePath
                    // "/app" is reported as "/v6/x".
                    path.path.removePrefix(basePath)
                } else {
                    apiVersionPath + path.path
                }
            }
            is RequestPath.AbsoluteUrlPath -> {
                val url = try {
                    URL(path.path)
                } catch (e: Exception) {
                    null
                }
                if (url != null) relativeUrlPath(url) else null
            }
            is RequestPath.HostUrlPath -> {
                val url = try {
                    URL(path.path)
                } catch (e: Exception) {
                    null
                }
                // Other hosts are reported by host only, so their paths and queries are left out
                // of failure reports.
                if (url != null) url.host ?: "${url.path}" else null
            }
        }
        val token = authToken
        if (description != null && token != null && description.contains(token)) {
            // For example "/v6/logout/<token>" is reported as "/v6/logout/{auth_token_removed}".
            return description.replace(token, "{auth_token_removed}")
        }
        return description
    }

    /**
     * Builds one multipart request with every field written to its own temporary file.
     */
    private fun uploadFile(
        path: RequestPath,
        file: UploadableFile,
        parser: (JSONObject) -> Any?,
        authenticated: Boolean = true,
        progressHandler: (Double) -> Unit,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        // Failures before any file is written (unresolvable path, missing data, missing token)
        // call the callback synchronously and return null, so no temp files are left behind in
        // those cases.
        val url = try {
            resolveUrl(path)
        } catch (e: Exception) {
            callback(null, ApiError.fromException(e))
            return null
        }
        val fileData = file.data
        if (fileData == null) {
            callback(null, AppError.RejectedError("File data is not provided"))
            return null
        }
        val headers = LinkedHashMap<String, Any>()
        headers[HttpHeader.Accept.value] = MediaType.Json.value
        if (authenticated) {
            val token = authToken
            if (token == null) {
                val error = AppError.NoConnectionError()
                callback(null, error)
                recordFailure(error, path.toTrackable())
                return null
            }
            headers[HttpHeader.Authorization.value] = "Token $token"
        }
        // Each text field is written to its own temp file because every multipart part here is
        // built from a file.
        val nameFile = File.createTempFile("fileName", ".tmp").apply { writeText(file.name, Charsets.UTF_8) }
        val namePart = FileDataPart(nameFile, "fileName", contentType = "text/plain")
        val typeFile = File.createTempFile("fileType", ".tmp").apply { writeText(file.uploadType.value, Charsets.UTF_8) }
        val typePart = FileDataPart(typeFile, "fileType", contentType = "text/plain")
        val contextFile = File.createTempFile("fileContext", ".tmp").apply { writeText(file.owner.code, Charsets.UTF_8) }
        val contextPart = FileDataPart(contextFile, "fileContext", contentType = "text/plain")
        val dataFile = File.createTempFile("fileData", ".tmp").apply { writeBytes(fileData) }
        val parts = mutableListOf(
            namePart,
            typePart,
            contextPart,
            FileDataPart(dataFile, "fileData", contentType = "image/jpeg")
        )
        // Location parts are added only when the session allows geolocation and both coordinates
        // exist; an address is sent only together with them.
        if (SessionManager.hasFileGeolocation()) {
            val latitude = file.location?.latitude?.toString()
            val longitude = file.location?.longitude?.toString()
            if (latitude != null && longitude != null) {
                val latitudeFile = File.createTempFile("latitude", ".tmp").apply { writeText(latitude, Charsets.UTF_8) }
                parts.add(FileDataPart(latitudeFile, "latitude", contentType = "text/plain"))
                val longitudeFile = File.createTempFile("longitude", ".tmp").apply { writeText(longitude, Charsets.UTF_8) }
                parts.add(FileDataPart(longitudeFile, "longitude", contentType = "text/plain"))
                val address = file.location?.address
                if (address != null) {
                    val addressFile = File.createTempFile("formattedAddress", ".tmp").apply { writeText(address, Charsets.UTF_8) }
                    parts.add(FileDataPart(addressFile, "formattedAddress", contentType = "text/plain"))
                }
            }
        }
        val thumbData = file.thumb
        if (thumbData != null) {
            val thumbFile = File.createTempFile("thumbData", ".tmp").apply { writeBytes(thumbData) }
            // The thumbnail part is sent with no explicit content type.
            parts.add(FileDataPart(thumbFile, "thumbData"))
        }
        val request: UploadRequest = Fuel.upload(url)
        for (part in parts) {
            request.add { part }
        }
        request.header(headers)
        // Progress is the fraction of bytes sent so far.
        request.requestProgress { readBytes, totalBytes -> progressHandler(readBytes.toDouble() / totalBytes) }
        val handler = jsonResponseHandler(WeakReference(ApiClient), parser, path.toTrackable(), callback)
        // The JSON handler runs first, then every temp file, including data and thumbnail, is
        // deleted whatever the outcome.
        return request.responseJson { sentRequest: Request, response: Response, result: Result<FuelJson, FuelError> ->
            handler(sentRequest, response, result)
            // The temp files are removed once the response has been handled
            for (part in parts) {
                part.file.delete()
            }
        }
    }

    /**
     * Path of the URL relative to the base path, with the auth token masked.
     */
    private fun relativeUrlPath(url: URL): String {
        // Finds the base path anywhere in the URL path, ignoring case, and keeps what follows it.
        // With basePath "/app", "/app/v6/login" gives "/v6/login". Without a base URL, base path
        // or match, it gives host + path instead.
        val urlPath = url.path
        val relevantHost = UrlUtils.relevantHost(url)
        val basePath = basePath
        val index = urlPath.indexOf(basePath, ignoreCase = true)
        var relativePath = if (relevantHost != null && baseUrl != null && basePath.isNotEmpty() && index != -1) {
            urlPath.substring(index + basePath.length)
        } else {
            url.host + url.path
        }
        val token = authToken
        if (!token.isNullOrEmpty()) {
            // The token is searched in the whole URL, but only the reported path is rewritten.
            if (url.toString().contains(token)) {
                relativePath = relativePath.replace(token, "{auth_token_removed}")
            }
        }
        return relativePath
    }

    /**
     * The token is part of the path, so the "/v6/logout" override keeps it out of failure reports.
     * Cookies are reset when the response arrives, success or not. Without a token only cookies
     * are reset, and onComplete is not called.
     */
    private fun logout(onComplete: ((ApiError?) -> Unit)?) {
        val token = authToken
        if (token != null) {
            getJson(
                RequestPath.RelativePath("logout/$token"),
                apiVersionPath + "logout",
                parser = { ApiResponse.parse(it) },
                callback = { _, error ->
                    resetCookies()
                    onComplete?.invoke(error)
                }
            )
        } else {
            resetCookies()
        }
    }

    /**
     * Reports whether the device has an active network, so an upload can fail at once when offline.
     */
    private fun checkAvailability(callback: (Boolean) -> Unit) {
        // A null active network, or no connectivity service, reports unavailable.
        val connectivity = App.appContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        callback(connectivity?.activeNetwork != null)
    }

    /**
     * Base URL joined with the base path, without the API version; null before a base URL is set.
     */
    private fun getBaseUrlWithPath(): String? {
        val base = baseUrl ?: return null
        return base + basePath
    }

    /**
     * Removes every stored cookie, drops the default handler, then installs a fresh manager
     * because clearCookiesOnLogout is true. A SecurityException leaves cookies disabled.
     */
    private fun resetCookies() {
        val cm = CookieHandler.getDefault() as? CookieManager
        cm?.cookieStore?.removeAll()
        CookieHandler.setDefault(null)
        try {
            setCookieManager(clearCookiesOnLogout)
        } catch (e: SecurityException) {
        }
    }

    fun getBarrelGroupDetails(id: String, callback: (FieldModel?, ApiError?) -> Unit): CancellableRequest? {
        // basePath is empty or starts with "/", so this path starts with "/" and resolveUrl
        // appends it straight to baseUrl; with basePath "/app" the request goes to baseUrl +
        // "/app/v6/barrelgroups/details/<id>".
        return get("$basePath/v6/barrelgroups/details/$id", null, { FieldModel(it) }) { result, error -> callback(result as? FieldModel, error) }
    }

    /**
     * Restores the stored session, or redirects to login when no token is stored.
     */
    fun restoreSession() {
        // Restores the stored session, or redirects to login when no token is stored.
        val context = App.appContext()
        val savedBaseUrl = PrefsStore.getBaseUrl(PrefsStore.getPreferences(context))
        val savedToken = PrefsStore.getAuthToken(PrefsStore.getPreferences(context))
        if (savedToken.isEmpty()) {
            redirectToLogin(null)
            return
        }
        // The base URL is set before the token, matching login; both are needed before
        // authenticated relative calls.
        setBaseUrl(savedBaseUrl)
        authToken = savedToken
        // The loader gets scheme and host only, as in login.
        urlLoader.setBaseUrl("https://" + savedBaseUrl.toHttpUrl().host)
    }

    fun getByPath(path: String, callback: (VineyardBlock?, ApiError?) -> Unit): CancellableRequest? {
        return get(path, null, { VineyardBlock.parse(it) }) { result, error -> callback(result as? VineyardBlock, error) }
    }

    fun getById(id: Int, endpoint: String, callback: (BlockHistoryDetails?, ApiError?) -> Unit): CancellableRequest? {
        // The id is sent as a query parameter on the given endpoint, not in the path.
        return get(endpoint, mapOf("id" to id), { BlockHistoryDetails.fromJson(it) }) { result, error -> callback(result as? BlockHistoryDetails, error) }
    }

    fun reverseBlockSample(processId: Int?, metricId: Int, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // A null processId sends nothing, calls no callback and returns null.
        if (processId != null) {
            val metric = mapOf("processId" to processId, "metricId" to metricId)
            val metrics = JSONArray().put(JSONObject(metric))
            // The body holds one metric entry identifying the recorded value to reverse.
            return postOperation("block-sample/reverse", mapOf("metrics" to metrics), { ApiResponse.parse(it) }, callback)
        }
        return null
    }

    /**
     * The parser reads the "workOrder" object of the body; "prefetchOK" is sent as the string
     * "true".
     */
    fun getWorkorderByBarcode(barcode: String, callback: (WorkOrderModel?, ApiError?) -> Unit): CancellableRequest? {
        return get(
            "workorders",
            mapOf("code" to barcode, "prefetchOK" to "true"),
            { WorkOrderModel(it.getJSONObject("workOrder")) }
        ) { result, error -> callback(result as? WorkOrderModel, error) }
    }

    fun getBlockFromSearch(searchResult: ExtractionDetailsProcess2, callback: (VineyardBlock?, ApiError?) -> Unit): CancellableRequest? {
        val endpoint = searchResult.endpoint
        // Without an endpoint the callback gets RejectedError synchronously and no request is
        // made.
        if (endpoint == null) {
            callback(null, AppError.RejectedError("Block has no endpoint"))
            return null
        }
        return get(endpoint, null, { VineyardBlock.parse(it) }) { result, error -> callback(result as? VineyardBlock, error) }
    }

    fun getDetailsAt(url: String, callback: (Operation2?, ApiError?) -> Unit): CancellableRequest? {
        return get(url, null, { Operation2.fromJson(it) }) { result, error -> callback(result as? Operation2, error) }
    }

    fun reverseAnalysis(product: ProductBatch, processId: Int?, metricId: Int, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        if (processId != null) {
            val metric = mapOf("processId" to processId, "metricId" to metricId)
            val metrics = JSONArray().put(JSONObject(metric))
            return postOperation(
                "analysis/reverse",
                mapOf("productId" to product.id, "metrics" to metrics),
                { ApiResponse.parse(it) },
                callback
            )
        }
        return null
    }

    fun getBookingsByBarcode(barcode: String, callback: (Booking?, ApiError?) -> Unit): CancellableRequest? {
        return get("bookings", mapOf("code" to barcode), { Booking.fromJson(it) }) { result, error -> callback(result as? Booking, error) }
    }

    fun getStockDistributions(stockId: Int, callback: (Distributions?, ApiError?) -> Unit): CancellableRequest? {
        return get("mrp/stock/$stockId/distributions", null, { Distributions.parse(it) }) { result, error -> callback(result as? Distributions, error) }
    }

    fun reverseMrpActions(actionId: Int, exceptions: Set<Any?>?, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        val params = mutableMapOf<String, Any?>("actionId" to actionId)
        // A null set omits exceptionList; an empty set sends an empty array.
        if (exceptions != null) {
            val exceptionArray = JSONArray()
            for (exception in exceptions) {
                exceptionArray.put(exception)
            }
            params["exceptionList"] = exceptionArray
        }
        return postOperation("mrp/actions/reverse", params, { ApiResponse.parse(it) }, callback)
    }

    fun getListAt(url: String, callback: (TankData?, ApiError?) -> Unit): CancellableRequest? {
        return get(url, null, { TankData.fromJson(it) }) { result, error -> callback(result as? TankData, error) }
    }

    fun createBlockAssessment(blockHistoryDetails: BlockHistoryDetails, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // The block reference is added as a nested object holding only the id.
        val params = blockHistoryDetails.toMap()
        params["block"] = mapOf("id" to blockHistoryDetails.blockId)
        return postOperation("block-assessments/create", params, { app.model2.BlockAssessmentCreated.parse(it) }, callback)
    }

    fun hasAuthToken(): Boolean {
        // An empty token counts as no session, like null.
        return !authToken.isNullOrEmpty()
    }

    fun saveBooking(booking: Booking, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("bookings/save", booking.toMap(), { ApiResponse.parse(it) }, callback)
    }

    fun getProductComposition(product: ProductBatch, callback: (BatchItem?, ApiError?) -> Unit): CancellableRequest? {
        val compositionEndpoint = product.compositionEndpoint
        // Without a composition endpoint the callback gets RejectedError synchronously.
        if (compositionEndpoint == null) {
            callback(null, AppError.RejectedError("Product has no composition endpoint"))
            return null
        }
        // customComposition is always requested as true here.
        return get(compositionEndpoint, mapOf("customComposition" to true), { BatchItem.parse(it) }) { result, error -> callback(result as? BatchItem, error) }
    }

    fun getAtPathIfPresent(path: String?, callback: (Extraction?, ApiError?) -> Unit): CancellableRequest? {
        // A null path returns null without calling the callback.
        if (path == null) {
            return null
        }
        return get(path, null, { Extraction.fromJson(it) }) { result, error -> callback(result as? Extraction, error) }
    }

    fun saveDeliveryDocket(docketDeliveryOperation: Receival, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("deliverydocket/save", docketDeliveryOperation.toMap(), { ApiResponse.parse(it) }, callback)
    }

    fun countBookings(callback: (BookingList?, ApiError?) -> Unit): CancellableRequest? {
        // The saved filters are added after countOnly, so a filter with the same key would replace
        // it.
        val params = mutableMapOf<String, Any?>("countOnly" to "true")
        params.putAll(FilterState.loadSaved().toQueryMap())
        return get("bookings/list", params, { BookingList(it) }) { result, error -> callback(result as? BookingList, error) }
    }

    fun getLabRequest(barcode: String, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // The parser reads the "labRequest" object, which optJSONObject returns as null when
        // absent.
        return get("lab-request", mapOf("barcode" to barcode), { it.optJSONObject("labRequest").toLabAnalysisTicket() }, callback)
    }

    fun saveExtraction(extraction: ExtractionSubmitModel, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("extraction/save", extraction.map, { ApiResponse.parse(it) }, callback)
    }

    fun countWorkorders(callback: (WorkOrderList?, ApiError?) -> Unit): CancellableRequest? {
        val params = mutableMapOf<String, Any?>("countOnly" to "true")
        // Same scheme as countBookings, using the stored work order filters.
        params.putAll(WorkOrderFilters.load().toQueryMap())
        return get("workorders/list", params, { WorkOrderList(it) }) { result, error -> callback(result as? WorkOrderList, error) }
    }

    fun getStockNotes(stockId: Int, maxResults: Int, callback: (Stock?, ApiError?) -> Unit): CancellableRequest? {
        // The "expand" value chooses which part of the stock item is returned; the page size goes
        // in "maxResult".
        return get(
            "mrp/stock/$stockId",
            mapOf("expand" to "notes", "maxResult" to maxResults.toString()),
            { Stock.fromJson(it) }
        ) { result, error -> callback(result as? Stock, error) }
    }

    fun saveLabRequest(labAnalysisTicket: LabAnalysisTicket, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("lab-request/save", labAnalysisTicket.toMap(), { ApiResponse.parse(it) }, callback)
    }

    fun startAddition(product: ProductBatch, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return get("addition/start", mapOf("productId" to product.id), { AdditionOperation.fromJson(it) }, callback)
    }

    /**
     * Exposes the callback map read by runCachedCallbacks; callers add and remove entries for
     * their own requests.
     */
    fun getCache(): MutableMap<Any?, MutableList<() -> Unit>> = cache

    fun saveMireVel(mireVelOperation: MireVelOperation, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("mirevel/save", mireVelOperation.toMap(), { ApiResponse.parse(it) }, callback)
    }

    fun createBarrel(addVesselModel: AddVesselModel, callback: (VesselListResponse?, ApiError?) -> Unit): CancellableRequest? {
        return post("barrel/create", addVesselModel.toMap(), { VesselListResponse.parse(it) }) { result, error -> callback(result as? VesselListResponse, error) }
    }

    fun getProductJobs(product: ProductBatch, callback: (JobResponse?, ApiError?) -> Unit): CancellableRequest? {
        return get("product-jobs/" + product.id, null, { JobResponse.parse(it) }) { result, error -> callback(result as? JobResponse, error) }
    }

    fun telneRel(telneRel: TelneRelOperation, callback: (StockListResponse?, ApiError?) -> Unit): CancellableRequest? {
        // Stock moves post to "mrp/move" and are read back as a stock list.
        return postOperation("mrp/move", telneRel.toJsonMap(), { StockListResponse(it) }) { result, error -> callback(result as? StockListResponse, error) }
    }

    fun startBooking(blockId: Int?, date: Date? = null, callback: (Booking?, ApiError?) -> Unit): CancellableRequest? {
        // blockId is optional; without it the request starts a booking with no block.
        val params = blockId?.let { mutableMapOf<String, Any?>("blockId" to it) } ?: LinkedHashMap()
        if (date != null) {
            // The date is sent as epoch milliseconds under "dateValue".
            params["dateValue"] = date.time
        }
        return get("bookings/start", params, { Booking.fromJson(it) }) { result, error -> callback(result as? Booking, error) }
    }

    fun getRecordAt(url: String, callback: (Booking?, ApiError?) -> Unit): CancellableRequest? {
        return get(url, null, { Booking.fromJson(it) }) { result, error -> callback(result as? Booking, error) }
    }

    /**
     * With a note, its id is sent so the server updates that note; without one, the same endpoint
     * creates a new note. Attachments become an array of objects built from each task's metadata.
     * containerId is sent only when given.
     */
    fun updateProductNote(
        product: ProductBatch,
        note: NoteItem?,
        detail: String,
        attachments: List<Task>,
        containerId: Int? = null,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        val productId = "productId" to product.id
        val params: MutableMap<String, Any?>
        if (note != null) {
            val attachmentObjects = attachments.map { JSONObject(it.metadata) }
            val attachmentArray = JSONArray()
            for (attachmentObject in attachmentObjects) {
                attachmentArray.put(attachmentObject)
            }
            params = mutableMapOf(productId, "id" to note.id, "details" to detail, "attachments" to attachmentArray)
        } else {
            val attachmentObjects = attachments.map { JSONObject(it.metadata) }
            val attachmentArray = JSONArray()
            for (attachmentObject in attachmentObjects) {
                attachmentArray.put(attachmentObject)
            }
            params = mutableMapOf(productId, "details" to detail, "attachments" to attachmentArray)
        }
        if (containerId != null) {
            params["containerId"] = containerId
        }
        return post("product-notes/update/", params, { ApiResponse.parse(it) }) { result, error ->
            callback(result, error)
        }
    }

    /**
     * Joins baseUrl and the path with no base path or version; getThumbnail uses it only to check
     * that a base URL exists.
     */
    fun buildUrl(path: String?): String? {
        val base = baseUrl
        if (base != null && path != null) {
            return base + path
        }
        return null
    }

    fun startBottling(product: ProductBatch, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return get("bottling/start", mapOf("productId" to product.id), { BottlingOperation.fromJson(it) }, callback)
    }

    internal fun getCurrentSession(callback: (SessionResponse?, ApiError?) -> Unit): CancellableRequest? {
        return get("login/current-session-details", null, { SessionResponse.fromJson(it) }) { result, error -> callback(result as? SessionResponse, error) }
    }

    fun saveStockNote(
        stockId: Int,
        noteId: Int?,
        detail: String,
        attachments: List<Task>,
        callback: (NoteAttachmentModel?, ApiError?) -> Unit
    ): CancellableRequest? {
        // A null noteId posts a new note; otherwise the text is posted as an update to that note.
        val path = if (noteId == null) {
            "mrp/stock/$stockId/notes"
        } else {
            "mrp/stock/$stockId/notes/$noteId/updates"
        }
        val attachmentObjects = attachments.map { JSONObject(it.metadata) }
        val attachmentArray = JSONArray()
        for (attachmentObject in attachmentObjects) {
            attachmentArray.put(attachmentObject)
        }
        return post(
            path,
            mapOf("detail" to detail, "attachments" to attachmentArray),
            { NoteAttachmentModel.fromJson(it) }
        ) { result, error ->
            callback(result as? NoteAttachmentModel, error)
        }
    }

    fun startBulkDispatch(product: ProductBatch, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return get("bulkdispatch/start", mapOf("productId" to product.id), { BottlingOperation.fromJson(it) }, callback)
    }

    fun getStockAtPath(path: String?, callback: (Stock?, ApiError?) -> Unit): CancellableRequest? {
        // Without a path the callback gets RejectedError synchronously and no request is made.
        if (path == null) {
            callback(null, AppError.RejectedError("Stock has no endpoint"))
            return null
        }
        return get(path, mapOf("expand" to "fields"), { Stock.fromJson(it) }, stockFieldsCallback{ result, error -> callback(result as? Stock, error) })
    }

    fun submitReceival(receival: Operation2, submitType: ActionType, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // The submit type's value picks the endpoint, giving "intake/<value>".
        return postOperation("intake/" + submitType.value, receival.toJson(), { ApiResponse.parse(it) }, callback)
    }

    fun startBlockExtraction(block: VineyardBlock, callback: (Extraction?, ApiError?) -> Unit): CancellableRequest? {
        return startExtractionWith(mutableMapOf("blockId" to block.blockId), callback)
    }

    fun getStock(id: String, callback: (Stock?, ApiError?) -> Unit): CancellableRequest? {
        return get("mrp/stock/$id", mapOf("expand" to "fields"), { Stock.fromJson(it) }) { result, error -> callback(result as? Stock, error) }
    }

    fun adjustStock(operation: StockAdjustmentOperation, callback: (StockListResponse?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("mrp/adjust", operation.toMap(), { StockListResponse(it) }) { result, error -> callback(result as? StockListResponse, error) }
    }

    fun startParcelExtraction(parcels: List<String?>, callback: (Extraction?, ApiError?) -> Unit): CancellableRequest? {
        // Null entries are dropped and the rest are sent as an array under "parcelId".
        val parcelIds = parcels.filterNotNull().toTypedArray()
        return startExtractionWith(mutableMapOf("parcelId" to parcelIds), callback)
    }

    fun getStockComponents(stockId: Int, callback: (Stock?, ApiError?) -> Unit): CancellableRequest? {
        return get("mrp/stock/$stockId", mapOf("expand" to "rawComponents"), { Stock.fromJson(it) }) { result, error -> callback(result as? Stock, error) }
    }

    fun listDynaAreas(id: Int, callback: (Areas?, ApiError?) -> Unit): CancellableRequest? {
        return get("dyna/areas/list", mapOf("id" to id), { Areas.fromJson(it) }) { result, error -> callback(result as? Areas, error) }
    }

    fun getStockWithDistributions(stockId: Int, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return get("mrp/stock/$stockId", mapOf("expand" to "distributions"), { ApiResponse.parse(it) }, callback)
    }

    fun startExtraction(callback: (Extraction?, ApiError?) -> Unit): CancellableRequest? {
        return get("extraction/start", emptyMap(), { Extraction.fromJson(it) }) { result, error -> callback(result as? Extraction, error) }
    }

    fun getStockHistory(stockId: Int, maxResults: Int, callback: (Stock?, ApiError?) -> Unit): CancellableRequest? {
        return get(
            "mrp/stock/$stockId",
            mapOf("expand" to "historyItems", "maxResult" to maxResults.toString()),
            { Stock.fromJson(it) }
        ) { result, error -> callback(result as? Stock, error) }
    }

    fun addProductNote(
        product: ProductBatch,
        detail: String,
        attachments: List<Task>,
        containerId: Int?,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        return updateProductNote(product, null, detail, attachments, containerId, callback)
    }

    fun getStockFields(stockId: Int, callback: (Stock?, ApiError?) -> Unit): CancellableRequest? {
        return get("mrp/stock/$stockId", mapOf("expand" to "fields"), { Stock.fromJson(it) }, stockFieldsCallback{ result, error -> callback(result as? Stock, error) })
    }

    fun startPress(product: ProductBatch, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return get("press/start", mapOf("productId" to product.id), { PressOperation.fromJson(it) }, callback)
    }

    /**
     * Without a next-page path the callback gets RejectedError("No more results") at once.
     */
    fun getNextPage(path: String?, callback: (HistoryItems?, ApiError?) -> Unit): CancellableRequest? {
        if (path == null) {
            callback(null, AppError.RejectedError("No more results"))
            return null
        }
        // The next page is the stock item again, expanded with the following history items.
        return get(path, null, { Stock.fromJson(it)?.historyItems }) { result, error -> callback(result as? HistoryItems, error) }
    }

    /**
     * Sends a paged search to "search/list" and lets the given parser read the body. "first" and
     * "max" default to 0 and 10; startsWith and exactMatch are sent only when set. Filters are
     * added last, so a filter named "max" would replace the page size.
     */
    fun <T> searchList(
        startsWith: String?,
        mapType: JsonParser<T>,
        first: Int = 0,
        max: Int = 10,
        type: String?,
        exactMatch: Boolean = false,
        filters: Map<String, Any?>? = null,
        callback: (T?, ApiError?) -> Unit
    ): CancellableRequest? {
        val params = mutableMapOf<String, Any?>("type" to (type as Any), "first" to first, "max" to max)
        if (startsWith != null) {
            params["startsWith"] = startsWith
        }
        if (exactMatch) {
            params["exactMatch"] = "true"
        }
        if (filters != null) {
            for ((key, value) in filters) {
                params[key] = value
            }
        }
        // The caller's parser reads the body, not ApiResponse.
        @Suppress("UNCHECKED_CAST")
        return get("search/list", params, { json -> mapType.parse(json) }) { result, error -> callback(result as T?, error) }
    }

    fun startIntake(
        blockId: Int?,
        bookingId: Int? = null,
        mode: Operation2.OperationMode?,
        callback: (Operation2?, ApiError?) -> Unit
    ): CancellableRequest? {
        // An Unknown mode starts nothing, calls no callback and returns null.
        val unknownMode = Operation2.OperationMode.Unknown
        if (mode == unknownMode) {
            return null
        }
        val params = LinkedHashMap<String, Any?>()
        // Each of blockId, mode and bookingId is sent only when present; all three may be absent.
        if (blockId != null) {
            params["blockId"] = blockId
        }
        if (mode != null && mode != unknownMode) {
            params["mode"] = mode.value
        }
        if (bookingId != null) {
            params["bookingId"] = bookingId
        }
        return get("intake/start", params, { Operation2.fromJson(it) }) { result, error -> callback(result as? Operation2, error) }
    }

    fun getNextResults(path: String?, callback: (NotesPayload?, ApiError?) -> Unit): CancellableRequest? {
        if (path == null) {
            callback(null, AppError.RejectedError("No more results"))
            return null
        }
        // The next page is the stock item again, expanded with the following notes.
        return get(path, null, { Stock.fromJson(it)?.notes }) { result, error -> callback(result as? NotesPayload, error) }
    }

    fun getStockBulkInfo(stockId: Int, callback: (Stock?, ApiError?) -> Unit): CancellableRequest? {
        return get("mrp/stock/$stockId", mapOf("expand" to "bulkInfo"), { Stock.fromJson(it) }) { result, error -> callback(result as? Stock, error) }
    }

    fun fetchNextResults(results: SimpleSearchResultsResponse, callback: (SimpleSearchResultsResponse?, ApiError?) -> Unit): CancellableRequest? {
        val endpoint = results.nextURLPath2
        // A response with no next-page path ends paging with RejectedError.
        if (endpoint == null) {
            callback(null, AppError.RejectedError("No more results"))
            return null
        }
        return get(endpoint, null, { SimpleSearchResultsResponse.parse(it) }) { result, error -> callback(result as? SimpleSearchResultsResponse, error) }
    }

    fun createTank(addVesselModel: AddVesselModel, callback: (VesselSummaryResponse?, ApiError?) -> Unit): CancellableRequest? {
        return post("tank/create", addVesselModel.toMap(), { VesselSummaryResponse.parse(it) }) { result, error -> callback(result as? VesselSummaryResponse, error) }
    }

    fun startMireVel(productId: Int, callback: (Any?, ApiError?) -> Unit): Request? {
        return get("mirevel/start", mapOf("productId" to productId), { MireVelOperation.fromJson(it) }, callback)
    }

    fun startTopping(product: ProductBatch, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return get("topping/start", mapOf("productId" to product.id), { ToppingOperation.parse(it) }, callback)
    }

    fun startDeliveryDocket(id: Int, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        val params = LinkedHashMap<String, Any?>()
        params["id"] = id
        return get("deliverydocket/start", params, { app.receival.Receival.fromJson(it) }, callback)
    }

    fun startTransfer(product: ProductBatch, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return get("transfer/start", mapOf("productId" to product.id), { TransferOperation.fromJson(it) }, callback)
    }

    fun getWorkorderAt(path: String?, callback: (WorkOrderModel?, ApiError?) -> Unit): CancellableRequest? {
        // A null path returns null without calling the callback.
        if (path == null) {
            return null
        }
        return get(path, mapOf("prefetchOK" to "true"), { WorkOrderModel(it.getJSONObject("workOrder")) }) { result, error -> callback(result as? WorkOrderModel, error) }
    }

    internal fun updateBlockLocation(blockId: Int, placeUpdate: Place2.PlaceUpdate, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        val params = mutableMapOf<String, Any?>("blockId" to blockId)
        // The place payload is merged after blockId, so a key of the same name in it would replace
        // the id.
        params.putAll(placeUpdate.payload)
        return postOperation("blocks/updateLocation", params, { ApiResponse.parse(it) }, callback)
    }

    fun startProductImport(callback: (WineLoadupOperation?, ApiError?) -> Unit): CancellableRequest? {
        return get("product-import/start", null, { WineLoadupOperation.fromJson(it) }) { result, error -> callback(result as? WineLoadupOperation, error) }
    }

    fun saveBlock(addBlockOperation: BlockRecord, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("blocks/save", addBlockOperation.toMap(), { ApiResponse.parse(it) }, callback)
    }

    fun assignWorkorder(assignJob: ReassignmentPayload, callback: (workorder.ApiResponse?, ApiError?) -> Unit): CancellableRequest? {
        return post("workorders/assign", assignJob.toMap(), { workorder.ApiResponse(it) }) { result, error -> callback(result as? workorder.ApiResponse, error) }
    }

    fun saveCorrection(correctionOperation: ConfirmedExceptions, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("correction/save", correctionOperation.toMap(), { ApiResponse.parse(it) }, callback)
    }

    fun saveFermentActivity(fermentOperation: FermentOperation, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("ferment-activity/save", fermentOperation.toMap(), { ApiResponse.parse(it) }, callback)
    }

    suspend fun getBlockAssessment(id: Int?): Any? {
        // Returns the raw JSONObject, or throws the ApiError on failure.
        return fetchJson(RequestPath.RelativePath("block-assessments/$id"))
    }

    fun updateBlockAssessment(block: VineyardBlock, updateModel: FieldInput, callback: (ResultStatus?, ApiError?) -> Unit): CancellableRequest? {
        // The field name and value go in one field entry, inside a one-element array.
        val field = mapOf("fieldId" to (updateModel.fieldName as Any), "value" to (updateModel.value as Any))
        val fieldObject = JSONObject(field)
        val fields = JSONArray().put(fieldObject)
        return postOperation(
            "blocks/assessment",
            mapOf("blockId" to block.blockId, "fields" to fields),
            { ApiResponse.parse(it) }
        ) { result, error -> callback((result as? ApiResponse)?.status, error) }
    }

    /** Reads a product note back: loading, then the note as JSON text or the failure. */
    fun getProductNotes(id: Int?): Flow<ApiResult2<String>> = flow {
        // Emits loading true before the call and false after it, then either the note's JSON text
        // or the thrown error.
        emit(ApiResult2.SyncSuccess(true))
        val note = runCatching { fetchJson(RequestPath.RelativePath("product-notes/$id")) }
        emit(ApiResult2.SyncSuccess(false))
        emit(note.fold({ ApiResult2.Success(it.toString()) }, { ApiResult2.Failure(it) }))
    }

    fun updateProductField(product: ProductBatch, field: ProductFieldValue, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // The field's type and id go in one entry inside "updateFields".
        val property = mapOf("propertyType" to (field.type as Any), "propertyId" to field.id)
        val propertyObject = JSONObject(property)
        val updateFields = JSONArray().put(propertyObject)
        return postOperation(
            "product-update",
            mapOf("productId" to product.id, "updateFields" to updateFields),
            { ApiResponse.parse(it) },
            callback
        )
    }

    fun deleteReceival(receival: Operation2, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // Deletion is a GET carrying the receival's id parameters.
        return get("intake/delete", receival.toIdMap(), { ApiResponse.parse(it) }) { result, error ->
            callback(result, error)
        }
    }

    fun submitWorkorder(submit: JobSubmission, callback: (JobResponse?, ApiError?) -> Unit): CancellableRequest? {
        return post("workorders/submit", submit.toMap(), { JobResponse.parse(it) }) { result, error -> callback(result as? JobResponse, error) }
    }

    suspend fun getMrpStockNote(stockId: Int?, noteId: Int?): Any? {
        return fetchJson(RequestPath.RelativePath("mrp/stock/$stockId/notes/$noteId"))
    }

    fun addTags(id: Int, tagType: TagModel.TagKind, tags: List<TagModel>, callback: (TaggedWine?, ApiError?) -> Unit): CancellableRequest? {
        // The trailing slash belongs to the action segment of the tags path.
        return updateTags(id, tagType, "add/", tags, callback)
    }

    fun savePress(pressOperation: PressOperation, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // Null keys become "" because the body needs string keys; a null key and an existing ""
        // key collapse to one entry.
        return postOperation("press/save", pressOperation.toJson().mapKeys { it.key.orEmpty() }, { ApiResponse.parse(it) }, callback)
    }

    fun getEntryAt(url: String, callback: (JobModel?, ApiError?) -> Unit): CancellableRequest? {
        // The parser reads the "jobDetails" object of the body.
        return get(url, null, { JobModel(it.getJSONObject("jobDetails")) }) { result, error -> callback(result as? JobModel, error) }
    }

    fun listBookings(filters: FilterState, callback: (BookingList?, ApiError?) -> Unit): CancellableRequest? {
        val params = LinkedHashMap<String, Any?>()
        // The filters are copied into a new map before being sent as query parameters.
        params.putAll(filters.toQueryMap())
        return get("bookings/list", params, { BookingList(it) }) { result, error -> callback(result as? BookingList, error) }
    }

    fun updateLanguage(language: String, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // The language is sent under "localeIdentifier".
        return post("user/update-language", mapOf("localeIdentifier" to language), { ApiResponse.parse(it) }, callback)
    }

    fun listWorkorders(filters: WorkOrderFilters, callback: (WorkOrderList?, ApiError?) -> Unit): CancellableRequest? {
        return get("workorders/list", filters.toQueryMap(), { WorkOrderList(it) }) { result, error -> callback(result as? WorkOrderList, error) }
    }

    fun saveBlockSample(
        value: String,
        metric: ProductMetric,
        block: VineyardBlock,
        date: Long?,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        // One metric entry holds the metric id and the value exactly as entered, as a string.
        val metricObject = JSONObject(mapOf("metricId" to metric.id, "value" to value))
        val params = LinkedHashMap<String, Any?>()
        params["blockId"] = block.blockId
        // The year is the block's sampling vintage.
        params["year"] = block.samplingSeasonVintage
        params["metrics"] = JSONArray().put(metricObject)
        // The date is sent only when given.
        if (date != null) {
            params["date"] = date
        }
        return postOperation("block-sample", params, { ApiResponse.parse(it) }, callback)
    }

    fun saveAnalysis(
        value: String,
        metric: ProductMetric,
        product: ProductBatch,
        date: Long?,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        // Same shape as saveBlockSample, but keyed by product instead of block and without a year.
        val metricObject = JSONObject(mapOf("metricId" to metric.id, "value" to value))
        val params = LinkedHashMap<String, Any?>()
        params["productId"] = product.id
        params["metrics"] = JSONArray().put(metricObject)
        if (date != null) {
            params["date"] = date
        }
        return postOperation("analysis", params, { ApiResponse.parse(it) }, callback)
    }

    fun saveAddition(additionOperation: AdditionOperation, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("addition/save", additionOperation.toMap(), { ApiResponse.parse(it) }, callback)
    }

    fun getThumbnail(
        url: String,
        resolutionType: ImageVariant = ImageVariant.FullSize,
        callback: (Bitmap?, ApiError?) -> Unit
    ): CancellableRequest? {
        // The check only needs a base URL to exist; the URL is then resolved as a relative path.
        if (buildUrl(url) == null) {
            callback(null, AppError.RejectedError("thumbnail endpoint is not valid"))
            return null
        }
        return getBinary(
            RequestPath.RelativePath(url),
            parser = { data -> BitmapFactory.decodeByteArray(data, 0, data.size) },
            callback = { result, error -> callback(result as? Bitmap, error) }
        )
    }

    /**
     * Resolves the customer code and sets the base URL from it; no credentials are sent.
     * onComplete receives the lookup error, or null when a server was found.
     */
    fun login(
        customerCode: String,
        username: String,
        password: String,
        rememberMe: Boolean,
        onComplete: (ApiError?) -> Unit
    ): DeferredResult {
        val request = DeferredResult()
        val reference = WeakReference(this)
        resolveApiUrl(customerCode) { apiUrl, error ->
            val client = reference.get()
            if (client != null && apiUrl is String) {
                // Only the base URL changes here; the token stays as it was.
                client.setBaseUrl(apiUrl)
            }
            onComplete(error)
        }
        return request
    }

    fun saveBottling(bottlingOperation: BottlingOperation, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("bottling/save", bottlingOperation.toMap(), { ApiResponse.parse(it) }, callback)
    }

    fun clearSession() {
        // logout builds its request synchronously, with the current token, before
        // clearSessionState clears that token and the base URL.
        logout(null)
        clearSessionState()
    }

    fun saveBulkDispatch(bottlingOperation: BottlingOperation, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("bulkdispatch/save", bottlingOperation.toMap(), { ApiResponse.parse(it) }, callback)
    }

    fun getProductNoteList(product: ProductBatch, callback: (NotePage?, ApiError?) -> Unit): CancellableRequest? {
        val notesEndpoint = product.notesEndpoint
        // Without a notes endpoint the callback gets RejectedError synchronously.
        if (notesEndpoint == null) {
            callback(null, AppError.RejectedError("Product has no notes endpoint"))
            return null
        }
        return get(notesEndpoint, null, { NotePage(it) }) { result, error -> callback(result as? NotePage, error) }
    }

    fun saveTopping(toppingOperation: ToppingOperation, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("topping/save", toppingOperation.toJson(), { ApiResponse.parse(it) }, callback)
    }

    fun getItemAt(url: String, callback: (Item?, ApiError?) -> Unit): CancellableRequest? {
        return get(url, null, { Item.fromJson(it) }) { result, error -> callback(result as? Item, error) }
    }

    fun saveTransfer(transferOperation: TransferOperation, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("transfer/save", transferOperation.toJson(), { ApiResponse.parse(it) }, callback)
    }

    fun startFermentActivity(product: ProductBatch, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return get("ferment-activity/start", mapOf("productId" to product.id), { FermentOperation.fromJson(it) }, callback)
    }

    fun saveMeasurement(adjustment: ProductLossRecord, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("measure", adjustment.toMap(), { ApiResponse.parse(it) }, callback)
    }

    internal fun fetchCurrentSession(completion: (SessionResponse?, ApiError?) -> Unit): CancellableRequest? {
        // Same request and parsing as getCurrentSession; only the callback name differs.
        return get("login/current-session-details", null, { SessionResponse.fromJson(it) }) { result, error -> completion(result as? SessionResponse, error) }
    }

    fun saveWineLoadup(wineLoadupOperation: WineLoadupOperation, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        return postOperation("product-import/save", wineLoadupOperation.toMap(), { ApiResponse.parse(it) }, callback)
    }

    fun removeTags(id: Int, tagType: TagModel.TagKind, tags: List<TagModel>, callback: (TaggedWine?, ApiError?) -> Unit): CancellableRequest? {
        return updateTags(id, tagType, "remove/", tags, callback)
    }

    fun searchProductByBarcode(barcode: String, callback: (ProductBatch?, ApiError?) -> Unit): CancellableRequest? {
        // Looks up a product by barcode as a query parameter; non-ProductBatch results reach the
        // callback as null.
        return get("products", mapOf("barcode" to barcode), { ProductBatch.fromJson(it) }, productCallback{ result, error -> callback(result as? ProductBatch, error) })
    }

    fun updateBlockAssessmentDetails(blockHistoryDetails: BlockHistoryDetails, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        val params = blockHistoryDetails.toMap()
        params["block"] = mapOf("id" to blockHistoryDetails.blockId)
        return postOperation("block-assessments/update", params, { ApiResponse.parse(it) }, callback)
    }

    fun getBlockSampleNextYear(requestedYear: Int?, forBlock: VineyardBlock, callback: (ApiError?) -> Unit): CancellableRequest? {
        // The callback receives only the error; a null error means the request succeeded.
        return post(
            "blocks/sampleNextYear",
            mapOf("requestedYear" to requestedYear),
            { ApiResponse.parse(it) }
        ) { _, error ->
            callback(error)
        }
    }

    fun searchProduct(searchResult: ExtractionDetailsProcess2, callback: (ProductBatch?, ApiError?) -> Unit): CancellableRequest? {
        val endpoint = searchResult.endpoint
        if (endpoint == null) {
            callback(null, AppError.RejectedError("Product has no endpoint"))
            return null
        }
        return get(endpoint, null, { ProductBatch.fromJson(it) }, productCallback{ result, error -> callback(result as? ProductBatch, error) })
    }

    fun editBlockSample(processId: Int?, metricId: Int, value: String, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // A null processId sends nothing and calls no callback.
        if (processId != null) {
            val metric = mapOf("processId" to processId, "metricId" to metricId, "value" to value)
            val metrics = JSONArray().put(JSONObject(metric))
            return postOperation("block-sample/edit", mapOf("metrics" to metrics), { ApiResponse.parse(it) }, callback)
        }
        return null
    }

    fun startBlocks(callback: (BlockRecord?, ApiError?) -> Unit): CancellableRequest? {
        return get("blocks/start", null, { BlockRecord.fromJson(it) }) { result, error -> callback(result as? BlockRecord, error) }
    }

    fun quickSearchList(
        text: String,
        first: Int = 0,
        max: Int = 10,
        typeList: List<String>? = listOf("Wine", "Vessel"),
        exactMatch: Boolean = false,
        callback: (QuickSearchResults?, ApiError?) -> Unit
    ): CancellableRequest? {
        // first and max are sent as strings here, unlike searchList.
        val params = mutableMapOf<String, Any?>("startsWith" to text, "first" to first.toString(), "max" to max.toString())
        if (typeList != null) {
            // The default list is sent as "Wine,Vessel"; a null list omits typeList.
            params["typeList"] = typeList.joinToString(",") { it }
        }
        if (exactMatch) {
            params["exactMatch"] = "true"
        }
        return get("quicksearch/list", params, { QuickSearchResults.fromJson(it) }) { result, error -> callback(result as? QuickSearchResults, error) }
    }

    fun updateFileMetadata(file: DownloadableFile, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        // The file's metadata map is sent as the JSON body as it stands.
        return post("file/update-metadata", file.metadata, { ApiResponse.parse(it) }, callback)
    }

    fun getAnalysis(product: ProductBatch, callback: (ProductBatch2?, ApiError?) -> Unit): CancellableRequest? {
        val analysisEndpoint = product.analysisEndpoint
        // Without an analysis endpoint the callback gets RejectedError synchronously.
        if (analysisEndpoint == null) {
            callback(null, AppError.RejectedError("Product has no analysis endpoint"))
            return null
        }
        return get(analysisEndpoint, null, { ProductBatch2.parse(it) }) { result, error -> callback(result as? ProductBatch2, error) }
    }

    fun editAnalysis(
        product: ProductBatch,
        processId: Int?,
        metricId: Int,
        value: String,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        // Like editBlockSample, a null processId sends nothing and returns null.
        if (processId != null) {
            val metric = mapOf("processId" to processId, "metricId" to metricId, "value" to value)
            val metrics = JSONArray().put(JSONObject(metric))
            return postOperation(
                "analysis/edit",
                mapOf("productId" to product.id, "metrics" to metrics),
                { ApiResponse.parse(it) },
                callback
            )
        }
        return null
    }

    fun searchFields(field: ProductFieldPair, callback: (SearchResults?, ApiError?) -> Unit): CancellableRequest? {
        // max 0 and no startsWith; the field's editable type selects what is listed.
        return searchList(null, SearchResults, max = 0, type = field.editableFieldType, callback = callback)
    }

    fun fetchNextSearch(results: QuickSearchResults, callback: (QuickSearchResults?, ApiError?) -> Unit): CancellableRequest? {
        // Paging stops with RejectedError when the results carry no next path.
        val endpoint = results.nextURLPath2
        if (endpoint == null) {
            callback(null, AppError.RejectedError("No more results"))
            return null
        }
        return get(endpoint, null, { QuickSearchResults.fromJson(it) }) { result, error -> callback(result as? QuickSearchResults, error) }
    }

    fun listMetrics(
        text: String? = null,
        first: Int? = null,
        max: Int? = null,
        callback: (Any?, ApiError?) -> Unit
    ): CancellableRequest? {
        // Only the arguments that are not null are sent.
        val params = LinkedHashMap<String, Any?>()
        if (text != null) {
            params["startsWith"] = text
        }
        if (first != null) {
            params["first"] = first
        }
        if (max != null) {
            params["max"] = max
        }
        return get("metrics/list", params, { SearchResults2.fromJson(it) }, callback)
    }

    /**
     * Uploads the file; thumbnails that are not loaded yet are loaded first.
     */
    fun uploadFileAsync(
        file: UploadableFile,
        requestCreationHandler: (CancellableRequest?) -> Unit,
        progressHandler: (Double) -> Unit,
        callback: (Any?, ApiError?) -> Unit
    ) {
        val resource = RequestPath.RelativePath("file/upload")
        // With both thumbnail and data present the upload starts at once. Otherwise the file's own
        // upload step runs first and the request is created in its completion.
        if (file.thumb != null && file.data != null) {
            requestCreationHandler(
                uploadFile(resource, file, { FileUploadResult.parse(it) }, progressHandler = progressHandler, callback = callback)
            )
        } else {
            file.upload {
                // requestCreationHandler receives the handle, or null when uploadFile failed
                // early.
                requestCreationHandler(
                    uploadFile(resource, file, { FileUploadResult.parse(it) }, progressHandler = progressHandler, callback = callback)
                )
            }
        }
    }

    fun getProductNotesData(product: ProductBatch, callback: (Any?, ApiError?) -> Unit): CancellableRequest? {
        val path = product.notesEndpoint
        // Without a notes endpoint the callback gets RejectedError synchronously.
        if (path == null) {
            callback(null, AppError.RejectedError("Product has no notes endpoint"))
            return null
        }
        return get(path, null, { ApiResponse.parse(it) }, callback)
    }

    /**
     * Resolves the server for the customer code, then hands the URL or lookup error to
     * PasswordResetRequester, which completes the returned DeferredResult.
     */
    fun resolveUser(userIdentifier: String, customerCode: String): DeferredResult {
        val request = DeferredResult()
        // The server found for the customer code (or the URL itself) receives the reset request.
        resolveApiUrl(customerCode) { apiUrl, error ->
            PasswordResetRequester(request, this, userIdentifier).onResult(apiUrl as? String, error)
        }
        return request
    }

    /**
     * Forwards result and error unchanged, adapting a typed product callback to get's shape.
     */
    fun productCallback(callback: (Any?, ApiError?) -> Unit): (Any?, ApiError?) -> Unit =
        { result, error -> callback(result, error) }
}
