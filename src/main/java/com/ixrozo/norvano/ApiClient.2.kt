package com.ixrozo.norvano

import A4.A_2
import A4.y_2

import app.operation.AdditionOperation
import adjustment.StockAdjustOperation
import app.mirevel.model.MireVelOperation
import app.history.model.BlockHistoryDetails
import blocks.AddBlockOperation
import bottling.BottlingOperation
import correction.CorrectionOperation
import delivery.DocketDeliveryOperation
import di.ApiClientEntryPoint
import events.AppEvent
import events.EventBus
import events.SessionData
import app.ferment.FermentOperation
import images.UrlLoader
import bridenia.LabAnalysisTicket
import login.LoginInputParser
import measurement.MeasurementAdjustment
import model.ApiResult
import model.AssignJob
import model.BackgroundTask
import model.Block
import model.BlockFieldUpdate
import app.model2.Booking
import model.BookingFilters
import app.model2.DownloadableFile
import model.Extraction
import model.FieldDefinition
import model.FieldOptionsMapType
import model.LoginInputType
import model.MapType
import model.Metric
import model.Note
import model.NoteAttachment
import model.Parcel
import model.PendingRequest
import model.Product
import model.PropertyField
import app.model2.QuickSearchResults
import app.receival.Receival
import model.SearchListResults
import model.SearchResult
import model.Tag
import app.model2.UploadableFile
import model.WorkorderSubmission
import places.PlaceUpdateModel
import operation.press.PressOperation
import stock.MoveStock
import app.dipping.ToppingOperation
import app.barrel4.TransferOperation
import util.UrlUtils
import app.loadup.AddVesselModel
import app.loadup.WineLoadupOperation
import workorders.WorkorderFilters

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import com.ixrozo.norvano.activity.MainActivity

import java.io.File
import java.lang.ref.WeakReference
import java.net.CookieHandler
import java.net.CookieManager
import java.net.MalformedURLException
import java.net.URL
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/**
 * Process-wide client that holds the server address, base path and auth token for the session.
 * Every request builder reads these fields when it is called, so a request built before login or
 * logout keeps the values it saw then.
 */
object ApiClient {
    private const val cookiesEnabled = true
    private const val debugEnabled = true
    private const val clearCookiesOnLogout = true
    private const val apiVersion = 6
    private val apiVersionPath = "/v$apiVersion/"

    /**
     * Insertion-ordered map that callers reach through getCache. The map itself is handed out, so
     * callers can change it.
     */
    private var cache: MutableMap<Any?, Any?> = LinkedHashMap()
    private var baseUrl: String? = null
    private var authToken: String? = null
    private var basePath: String = ""

    // Loader used for image fetching against the current API host.
    private val urlLoader: UrlLoader

    /**
     * Runs once, on first use of the object, before any request can be built.
     */
    init {
        try {
            // Installs a cookie handler only if none is set. A SecurityException is ignored, and
            // the client then works without one.
            setCookieManager(true)
        } catch (e: SecurityException) {
        }
        // The OS release goes into the User-Agent header sent with every request.
        val release = Build.VERSION.RELEASE
        val defaultHeaders = mapOf(
            HttpHeader.UserAgent.value to "Cellarbook 1.33.2 (1150); Android $release",
            HttpHeader.AcceptEncoding.value to "gzip"
        )
        val manager = A4.p_2.t
        manager.a().s(defaultHeaders)
        manager.a().e { next -> { request -> next(request) } }
        urlLoader = xa.b_2.a(App.appContext(), ApiClientEntryPoint::class.java).urlLoader()
    }

    /**
     * A request path together with an optional name used when reporting failures.
     */
    data class TrackableUrlPath(
        val path: RequestPath,
        val analyticsOverride: String?
    )

    /**
     * Says how resolveUrl turns a path into a URL and how describeUrlForLog names it in failure
     * reports.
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
         * With a null override, describeUrlForLog builds the report name from the path.
         */
        fun toTrackable(analyticsOverride: String? = null): TrackableUrlPath {
            return TrackableUrlPath(this, analyticsOverride)
        }
    }

    fun getBlockTab(id: Int, blockTab: Block.Tab = Block.Tab.Summary, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("blocks/" + blockTab.path + "/" + id, null, { ApiResult.fromJson(it) }, callback)
    }

    private fun stockFieldsCallback(callback: (Any?, ApiError?) -> Unit): (Any?, ApiError?) -> Unit =
        { result, error -> callback(result, error) }

    /**
     * The action carries its own trailing slash. For example, addTags gives "tags/<type
     * path>/add/".
     */
    private fun updateTags(
        id: Int,
        tagType: Tag.Type,
        action: String,
        tags: List<Tag>,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        // Failures are reported under this path.
        val path = "tags/" + tagType.path + "/" + action
        val trackable = RequestPath.RelativePath(path).toTrackable()
        val params = LinkedHashMap<String, Any?>()
        params[tagType.idKey] = id
        val tagObjects = tags.map { JSONObject(it.toParameters()) }
        val tagArray = JSONArray()
        for (tagObject in tagObjects) {
            tagArray.put(tagObject)
        }
        // Each tag goes in as its own JSON object, so the body has {"<idKey>": id, "tags": [
        // {...}, ... ]}.
        params["tags"] = tagArray
        return post(path, params, { ApiResult.fromJson(it) }) { result, error ->
            if (error != null) {
                recordFailure(error, trackable)
            }
            callback(result, error)
        }
    }

    /**
     * Clears the session both in memory and in stored preferences, so restoreSession finds an
     * empty token and sends the user to login.
     */
    private fun clearSessionState() {
        // Cookies are dropped first, so no later request can reuse the old server session.
        resetCookies()
        authToken = null
        setBaseUrl(null)
        // LoggedOut is posted before SessionData is cleared, so listeners can still read the old
        // session data.
        EventBus.instance.post(AppEvent.LoggedOut)
        SessionData.clear()
        Preferences.setBaseUrl(Preferences.of(App.appContext()), "")
        Preferences.setAuthToken(Preferences.of(App.appContext()), "")
        Preferences.setRememberLogin(Preferences.of(App.appContext()), false)
        Preferences.setSessionActive(App.instance(), false)
    }

    private fun startExtractionWith(params: Map<String, Any?>, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("extraction/start", params, { ApiResult.fromJson(it) }, callback)
    }

    /**
     * Handles a 401 response: only redirects to login when a session exists.
     */
    private fun handleUnauthorized(message: String?) {
        if (authToken == null) {
            return
        }
        redirectToLogin(message)
    }

    /**
     * Splits the URL into the host part and its path, which is appended before the API version.
     */
    private fun setBaseUrl(url: String?) {
        // A null or unparseable URL leaves parsed null and takes the fallback below.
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
        // The value is kept as given, and its base path is empty.
        baseUrl = url
        basePath = ""
    }

    /**
     * When enabled, an existing handler is kept. Clearing its cookies is left to resetCookies.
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
     * Maps a parsed result to a status for HTTP errors. A warning needs both a message and at
     * least one warning, and an error needs a message. Anything else counts as Ok.
     */
    private fun toResponseStatus(result: ApiResult): ResponseStatus = when (result.status) {
        ResultStatus.Success -> ResponseStatus.Ok
        ResultStatus.Warning -> {
            val message = result.message
            val warnings = result.warnings
            if (!message.isNullOrEmpty() && !warnings.isNullOrEmpty()) {
                ResponseStatus.Warning(message, warnings)
            } else {
                ResponseStatus.Ok
            }
        }
        ResultStatus.Error -> {
            val message = result.message
            if (message != null) {
                val errorCode = result.errorCode
                // The error code is kept when the server sends one, so callers can tell coded
                // errors apart.
                if (errorCode != null) ResponseStatus.ErrorWithCode(message, errorCode) else ResponseStatus.Error(message)
            } else {
                ResponseStatus.Ok
            }
        }
    }

    /**
     * A body that does not parse as an ApiResult gives Ok. The HTTP status code still marks the
     * failure.
     */
    private fun parseResponseStatus(json: JSONObject): ResponseStatus {
        val result = ApiResult.fromJson(json) ?: return ResponseStatus.Ok
        return toResponseStatus(result)
    }

    private fun statusParser(): (JSONObject) -> Any? = { ApiResult.fromJson(it) }

    /**
     * Builds the ApiError for a response that did not pass the normal success path, and reports
     * it. json is the already parsed body, or null when it is missing or was not JSON.
     */
    private fun handleFailure(
        response: A_2,
        json: E4.a_2?,
        error: A4.o_2?,
        isJson: Boolean,
        trackable: TrackableUrlPath,
        callback: (Any?, ApiError?) -> Unit
    ) {
        val statusCode = response.f()
        // If the body cannot be read, it is treated as absent. The status then falls back to the
        // Content-Type check below.
        val jsonObject = if (json != null) {
            try {
                json.b()
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        if (A4.C_2.a(response)) {
            val status = if (jsonObject != null) {
                parseResponseStatus(jsonObject)
            } else {
                // Only the first Content-Type value is compared, and it must equal text/plain
                // exactly.
                val contentType = response.d()[HttpHeader.ContentType.value]?.firstOrNull()
                if (contentType == ContentType.TextPlain.value) {
                    val text = try {
                        String(response.c(), Charsets.UTF_8)
                    } catch (e: Exception) {
                        null
                    }
                    // A plain-text body becomes the error message. An empty or unreadable body
                    // gives Ok.
                    if (!text.isNullOrEmpty()) ResponseStatus.Error(text) else ResponseStatus.Ok
                } else {
                    ResponseStatus.Ok
                }
            }
            val apiError: ApiError
            // With a session, a 401 does not call the callback. The session is cleared and the
            // login screen opens instead. Without a session, the 401 goes to the callback like any
            // other HTTP error.
            if (statusCode == 401 && hasAuthToken()) {
                handleUnauthorized(status.message)
                apiError = ApiError.Unauthorized(status.message)
            } else {
                apiError = ApiError.HttpError(statusCode, status)
                callback(null, apiError)
            }
            // The failure is reported after the callback, and Cancelled errors are never reported.
            recordFailure(apiError, trackable)
            return
        }
        val apiError: ApiError
        if (json != null) {
            // A body that parsed but did not match the expected handling is passed on as an
            // unexpected response.
            apiError = ApiError.UnexpectedResponse(json.a())
        } else {
            val body = response.a()
            val length = body.a()
            if (!body.isEmpty() && length != null && length > 0L) {
                ApiError.MalformedResponse()
                return
            }
            // With no body, the error comes from the transport error, and isJson tells it which
            // parse was expected.
            apiError = ApiError.fromFuelError(error, isJson)
        }
        callback(null, apiError)
        recordFailure(apiError, trackable)
    }

    /**
     * Suspending form of getJson. The parsed JSON is returned as is, and an ApiError is thrown on
     * failure. An early return from getJson still calls the callback, so the coroutine always
     * resumes.
     */
    private suspend fun fetchJson(
        path: RequestPath,
        analyticsOverride: String? = null,
        authenticated: Boolean = true
    ): Any? = cb.f_2.m { continuation: kotlin.coroutines.Continuation<Any?> ->
        getJson(path, analyticsOverride, null, { it }, authenticated) { result, error ->
            continuation.resumeWith(if (error == null) Result.success(result) else Result.failure(error))
        }
    }

    /**
     * JSON error bodies are read in the background before the failure is reported.
     */
    private fun handleErrorResponse(
        response: A_2,
        error: A4.o_2?,
        isJson: Boolean,
        trackable: TrackableUrlPath,
        callback: (Any?, ApiError?) -> Unit
    ) {
        // The body is parsed only when the first Content-Type value equals the JSON type exactly.
        // Any other type skips the parse.
        val headers = response.d()
        val contentTypeHeader = HttpHeader.ContentType
        if (headers.containsKey(contentTypeHeader.value) &&
            response.d()[contentTypeHeader.value]?.firstOrNull() == ContentType.Json.value
        ) {
            // The JSON body is parsed off the calling thread. Both outcomes end in handleFailure,
            // so the callback runs even when the parse fails.
            BackgroundTask(
                { json -> handleFailure(response, json as? E4.a_2, error, isJson, trackable, callback) },
                { _ -> handleFailure(response, null, error, isJson, trackable, callback) }
            ).execute({ E4.a_2(String(response.c(), Charsets.UTF_8)) })
        } else {
            handleFailure(response, null, error, isJson, trackable, callback)
        }
    }

    /**
     * On a success, the raw body bytes go to the parser. Other responses go to the error path with
     * isJson false.
     */
    private fun binaryResponseHandler(
        reference: WeakReference<ApiClient>,
        parser: (ByteArray) -> Any?,
        trackable: TrackableUrlPath,
        callback: (Any?, ApiError?) -> Unit
    ): (A4.v_2, A_2, Any?) -> Unit = { _, response, _ ->
        if (A4.C_2.a(response)) {
            handleErrorResponse(response, null, false, trackable, callback)
        } else {
            callback(parser(response.c()), null)
        }
    }

    /**
     * A body that cannot be read as a JSONObject is handled as a failure, even when the HTTP
     * exchange succeeded.
     */
    private fun jsonResponseHandler(
        reference: WeakReference<ApiClient>,
        parser: (JSONObject) -> Any?,
        trackable: TrackableUrlPath,
        callback: (Any?, ApiError?) -> Unit
    ): (A4.v_2, A_2, Any?) -> Unit = { _, response, _ ->
        val json = if (A4.C_2.a(response)) {
            null
        } else {
            try {
                JSONObject(String(response.c(), Charsets.UTF_8))
            } catch (e: Exception) {
                null
            }
        }
        when {
            json == null -> handleErrorResponse(response, null, true, trackable, callback)
            // Only "OK" or "Success" in "status" skip ApiResult handling. Other statuses go to
            // handleResult, which turns warnings and errors into ApiErrors.
            isSuccessResponse(json) -> callback(parser(json), null)
            else -> handleResult(ApiResult.fromJson(json), null, trackable, callback)
        }
    }

    /**
     * Reports a parsed result to the callback. On a warning or error, the callback gets both the
     * result and the error, so screens can still show returned data.
     */
    private fun handleResult(
        result: ApiResult?,
        error: ApiError?,
        trackable: TrackableUrlPath,
        callback: (Any?, ApiError?) -> Unit
    ) {
        if (result != null && error == null) {
            // Falls back to a generic string resource when the server sends no message.
            val message = result.message ?: getLocalizedString(2131951911)
            when (result.status) {
                ResultStatus.Success -> {
                    callback(result, null)
                }
                ResultStatus.Warning -> {
                    val warning = ApiError.Warning(message, result.warnings ?: emptyList())
                    // The callback runs before the failure is reported, so the UI is not held up
                    // by the EventBus post.
                    callback(result, warning)
                    recordFailure(warning, trackable)
                }
                ResultStatus.Error -> {
                    val errorCode = result.errorCode
                    val failure = if (errorCode != null) {
                        ApiError.ServerErrorWithCode(message, errorCode)
                    } else {
                        ApiError.ServerError(message)
                    }
                    callback(result, failure)
                    recordFailure(failure, trackable)
                }
            }
            return
        }
        // A missing result with no error still reaches the callback, as a GenericError.
        callback(null, error ?: ApiError.GenericError())
    }

    /**
     * Clears the session and opens the main screen with the session invalidation flag.
     */
    private fun redirectToLogin(message: String?) {
        val context = App.appContext()
        clearSessionState()
        // The intent is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        // CLEAR_TOP removes any screens above MainActivity.
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("serverInvalidation", true)
            putExtra("UNAUTHORIZED_MESSAGE", message)
        }
        context.startActivity(intent)
    }

    private fun postOperation(
        path: String,
        params: Map<String, Any?>,
        parser: (JSONObject) -> Any?,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        return post(path, params, parser) { result, error -> callback(result, error) }
    }

    /**
     * GET that hands the raw body bytes to the parser, for images and other binary content.
     */
    private fun getBinary(
        path: RequestPath,
        parameters: Map<String, Any?>? = null,
        parser: (ByteArray) -> Any?,
        authenticated: Boolean = true,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        val headers = LinkedHashMap<String, Any>()
        headers[HttpHeader.Accept.value] = ContentType.BinaryData.value
        val trackable = path.toTrackable()
        // The token is checked before the URL is built. Without a token, the callback gets
        // NoConnectionError, the error is reported, and no request is made.
        if (authenticated) {
            val token = authToken
            if (token == null) {
                val error = ApiError.NoConnectionError()
                callback(null, error)
                recordFailure(error, trackable)
                return null
            }
            headers[HttpHeader.Authorization.value] = "Token $token"
        }
        // With no baseUrl, a relative path throws here. The callback then gets the mapped error,
        // and nothing is reported.
        val url = try {
            resolveUrl(path)
        } catch (e: Exception) {
            callback(null, ApiError.fromException(e))
            return null
        }
        return z4.a_2.c.d(url, parameters?.toList()).j(headers)
            .h(binaryResponseHandler(WeakReference(ApiClient), parser, trackable, callback))
    }

    /**
     * Accepts either an API URL or a customer code; a customer code is looked up first.
     */
    private fun resolveApiUrl(input: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        // An API URL goes straight to the callback with no request and a null return. A customer
        // code needs a lookup request first.
        return when (LoginInputParser.parse(input)) {
            LoginInputType.ApiURL -> {
                callback(input, null)
                null
            }
            LoginInputType.CustomerCode -> {
                val url = try {
                    URL("https://go.cellarbook.example")
                } catch (e: MalformedURLException) {
                    null
                }
                if (url != null) {
                    // The customer code becomes a path segment, so it is escaped. For example,
                    // code "abc" gives ".../abc/locateAPI.jsp".
                    val uri = Uri.parse("https://go.cellarbook.example").buildUpon().appendPath(input)
                        .appendPath("locateAPI.jsp").build()
                    // No token is sent, because this runs before any session exists.
                    getJson(
                        RequestPath.HostUrlPath(uri.toString()),
                        parser = apiLocationParser("apiLocation"),
                        authenticated = false,
                        callback = callback
                    )
                } else {
                    callback(null, ApiError.GenericError())
                    null
                }
            }
        }
    }

    /**
     * Sends a RequestFailed event for every failure except Cancelled, as long as the request can
     * be described.
     */
    private fun recordFailure(error: ApiError, trackable: TrackableUrlPath) {
        if (error !is ApiError.Cancelled) {
            val description = describeUrlForLog(trackable)
            if (description != null) {
                EventBus.instance.post(AppEvent.RequestFailed(error, description))
            }
        }
    }

    /**
     * optString never returns null, so the callback always gets a String here.
     */
    private fun apiLocationParser(key: String): (JSONObject) -> Any? = { json -> json.optString(key) }

    /**
     * POST with a JSON body. The rules for a missing token and for URL errors match getJson.
     */
    private fun postJson(
        path: RequestPath,
        parameters: Map<String, Any?>?,
        analyticsOverride: String? = null,
        parser: (JSONObject) -> Any?,
        authenticated: Boolean = true,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        val headers = LinkedHashMap<String, Any>()
        val acceptHeader = HttpHeader.Accept.value
        val json = ContentType.Json
        headers[acceptHeader] = json.value
        headers[HttpHeader.ContentType.value] = json.value
        val trackable = path.toTrackable(analyticsOverride)
        if (authenticated) {
            val token = authToken
            if (token == null) {
                val error = ApiError.NoConnectionError()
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
        // Null parameters give the body "{}".
        val body = JSONObject(parameters ?: emptyMap<String, Any?>()).toString()
        return E4.b_2.b(
            A4.v_2.a_2.a(y_2.a_2.b(z4.a_2.c, url, null, 2, null), body, null, 2, null).j(headers),
            jsonResponseHandler(WeakReference(ApiClient), parser, trackable, callback)
        )
    }

    private fun post(
        path: String,
        params: Map<String, Any?>,
        parser: (JSONObject) -> Any?,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        return postJson(RequestPath.RelativePath(path), params, parser = parser, callback = callback)
    }

    /**
     * Shared GET for JSON endpoints. A non-null return is the request that was built, and a null
     * return means the callback has already run with the error.
     */
    private fun getJson(
        path: RequestPath,
        analyticsOverride: String? = null,
        parameters: Map<String, Any?>? = null,
        parser: (JSONObject) -> Any?,
        authenticated: Boolean = true,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        val headers = LinkedHashMap<String, Any>()
        headers[HttpHeader.Accept.value] = ContentType.Json.value
        if (authenticated) {
            val token = authToken
            if (token == null) {
                val error = ApiError.NoConnectionError()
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
        return E4.b_2.b(
            z4.b_2.a(url, parameters?.toList()).j(headers),
            jsonResponseHandler(WeakReference(ApiClient), parser, path.toTrackable(analyticsOverride), callback)
        )
    }

    /**
     * Only the exact strings "OK" and "Success" count. A missing, null or non-string status gives
     * false.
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

    private fun get(
        path: String,
        params: Map<String, Any?>? = null,
        parser: (JSONObject) -> Any?,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        return getJson(RequestPath.RelativePath(path), parameters = params, parser = parser, callback = callback)
    }

    /**
     * Relative paths need baseUrl. Absolute and host URLs are used unchanged.
     */
    private fun resolveUrl(path: RequestPath): String = when (path) {
        is RequestPath.RelativePath -> {
            val base = baseUrl ?: throw ApiError.NoConnectionError()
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
        // An override wins, so callers can keep values such as the logout token out of reports.
        val analyticsOverride = trackable.analyticsOverride
        if (analyticsOverride != null) {
            return analyticsOverride
        }
        val description: String? = when (val path = trackable.path) {
            is RequestPath.RelativePath -> {
                // For example, basePath "/app" and path "/app/v6/x" give "/v6/x".
                if (path.path.startsWith("/")) {
                    path.path.removePrefix(basePath)
                } else {
                    // For example, "blocks/5" is reported as "/v6/blocks/5".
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
                // Host URLs are reported by host only, so their paths and queries stay out of
                // reports.
                if (url != null) url.host ?: "${url.path}" else null
            }
        }
        // Any copy of the current token in the description is replaced before it is reported.
        val token = authToken
        if (description != null && token != null && description.contains(token)) {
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
    ): D4.b_2? {
        // The URL is resolved before the file data and token checks, so a missing baseUrl is the
        // first error reported.
        val url = try {
            resolveUrl(path)
        } catch (e: Exception) {
            callback(null, ApiError.fromException(e))
            return null
        }
        // Without file data, no request is made and no temp files are created.
        val fileData = file.fileData
        if (fileData == null) {
            callback(null, ApiError.RejectedError("File data is not provided"))
            return null
        }
        val headers = LinkedHashMap<String, Any>()
        headers[HttpHeader.Accept.value] = ContentType.Json.value
        if (authenticated) {
            val token = authToken
            if (token == null) {
                val error = ApiError.NoConnectionError()
                callback(null, error)
                recordFailure(error, path.toTrackable())
                return null
            }
            headers[HttpHeader.Authorization.value] = "Token $token"
        }
        // Each text field is written to its own temp file, because every part is built from a
        // file. The files hold UTF-8 text.
        val nameFile = File.createTempFile("fileName", ".tmp").apply { writeText(file.name, Charsets.UTF_8) }
        val namePart = A4.n_2(nameFile, "fileName", contentType = "text/plain")
        val typeFile = File.createTempFile("fileType", ".tmp").apply { writeText(file.fileType.value, Charsets.UTF_8) }
        val typePart = A4.n_2(typeFile, "fileType", contentType = "text/plain")
        val contextFile = File.createTempFile("fileContext", ".tmp").apply { writeText(file.fileContext.value, Charsets.UTF_8) }
        val contextPart = A4.n_2(contextFile, "fileContext", contentType = "text/plain")
        val dataFile = File.createTempFile("fileData", ".tmp").apply { writeBytes(fileData) }
        // The order is name, type, context and data. Optional location and thumbnail parts come
        // after them.
        val parts = mutableListOf(
            namePart,
            typePart,
            contextPart,
            A4.n_2(dataFile, "fileData", contentType = "image/jpeg")
        )
        // The coordinates are sent only as a pair. The address is added only when both coordinates
        // are present.
        if (file.includeLocation) {
            val latitude = file.location?.latitude?.toString()
            val longitude = file.location?.longitude?.toString()
            if (latitude != null && longitude != null) {
                val latitudeFile = File.createTempFile("latitude", ".tmp").apply { writeText(latitude, Charsets.UTF_8) }
                parts.add(A4.n_2(latitudeFile, "latitude", contentType = "text/plain"))
                val longitudeFile = File.createTempFile("longitude", ".tmp").apply { writeText(longitude, Charsets.UTF_8) }
                parts.add(A4.n_2(longitudeFile, "longitude", contentType = "text/plain"))
                val address = file.location?.formattedAddress
                if (address != null) {
                    val addressFile = File.createTempFile("formattedAddress", ".tmp").apply { writeText(address, Charsets.UTF_8) }
                    parts.add(A4.n_2(addressFile, "formattedAddress", contentType = "text/plain"))
                }
            }
        }
        val thumbData = file.thumbData
        if (thumbData != null) {
            val thumbFile = File.createTempFile("thumbData", ".tmp").apply { writeBytes(thumbData) }
            // The thumbnail part has no explicit content type, unlike the other parts.
            parts.add(A4.n_2(thumbFile, "thumbData"))
        }
        // Parts are added one by one, and headers are set after them, so the Authorization header
        // is on the final request.
        val request: D4.m_2 = y_2.a_2.c(z4.a_2.c, url, null, null, 6, null)
        for (part in parts) {
            request.z({ part })
        }
        request.j(headers)
        // Progress is a fraction. For example, 512 of 2048 bytes gives 0.25. A total of 0 gives a
        // non-finite value.
        request.E { readBytes, totalBytes -> progressHandler(readBytes.toDouble() / totalBytes) }
        return E4.b_2.b(request, jsonResponseHandler(WeakReference(ApiClient), parser, path.toTrackable(), callback))
    }

    /**
     * Path of the URL relative to the base path, with the auth token masked.
     */
    private fun relativeUrlPath(url: URL): String {
        // Relative form of a URL for failure reports. It strips everything up to the base path
        // when the base path appears in the URL.
        val urlPath = url.path
        val relevantHost = UrlUtils.relevantHost(url)
        val basePath = basePath
        // The match is case-insensitive and uses the first place the base path appears. For
        // example, path "/App/v6/x" with basePath "/app" gives "/v6/x".
        val index = urlPath.indexOf(basePath, ignoreCase = true)
        var relativePath = if (relevantHost != null && baseUrl != null && basePath.isNotEmpty() && index != -1) {
            urlPath.substring(index + basePath.length)
        } else {
            // When no session is set up or the base path is not found, the report uses host plus
            // path.
            url.host + url.path
        }
        val token = authToken
        // The check looks at the whole URL, but only the returned path is changed.
        if (!token.isNullOrEmpty()) {
            if (url.toString().contains(token)) {
                relativePath = relativePath.replace(token, "{auth_token_removed}")
            }
        }
        return relativePath
    }

    /**
     * The token goes into the path, so the override name "/v6/logout" keeps it out of failure
     * reports.
     */
    private fun logout(onComplete: ((ApiError?) -> Unit)?) {
        val token = authToken
        if (token != null) {
            getJson(
                RequestPath.RelativePath("logout/$token"),
                apiVersionPath + "logout",
                parser = { ApiResult.fromJson(it) },
                callback = { _, error ->
                    resetCookies()
                    onComplete?.invoke(error)
                }
            )
        } else {
            // Without a token, no request is sent and onComplete is not called.
            resetCookies()
        }
    }

    private fun getBaseUrlWithPath(): String? {
        val base = baseUrl ?: return null
        return base + basePath
    }

    /**
     * Removes all stored cookies, then installs a fresh handler because clearCookiesOnLogout is
     * true.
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

    fun getBarrelGroupDetails(id: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        // basePath is empty or starts with "/", so this path always starts with "/". That skips
        // the usual base path and version prefix in resolveUrl. For example,
        // "/app/v6/barrelgroups/details/7".
        return get("$basePath/v6/barrelgroups/details/$id", null, { ApiResult.fromJson(it) }, callback)
    }

    /**
     * Restores the stored session, or redirects to login when no token is stored.
     */
    fun restoreSession() {
        // Restores the URL and token saved in preferences. The login screen opens when no token is
        // stored.
        val context = App.appContext()
        val savedBaseUrl = Preferences.getBaseUrl(Preferences.of(context))
        val savedToken = Preferences.getAuthToken(Preferences.of(context))
        // An empty stored token means no session. redirectToLogin also clears the stored state.
        if (savedToken.isEmpty()) {
            redirectToLogin(null)
            return
        }
        setBaseUrl(savedBaseUrl)
        authToken = savedToken
        // The image loader is pointed at the HTTPS origin derived from the saved URL.
        urlLoader.setBaseUrl("https://" + ub.v_2.k.d(savedBaseUrl).j())
    }

    fun getByPath(path: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get(path, null, { ApiResult.fromJson(it) }, callback)
    }

    fun getById(id: Int, endpoint: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get(endpoint, mapOf("id" to id), { ApiResult.fromJson(it) }, callback)
    }

    fun reverseBlockSample(processId: Int?, metricId: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        // A null processId sends no request. It returns null and does not call the callback.
        if (processId != null) {
            val metric = mapOf("processId" to processId, "metricId" to metricId)
            val metrics = JSONArray().put(JSONObject(metric))
            return postOperation("block-sample/reverse", mapOf("metrics" to metrics), { ApiResult.fromJson(it) }, callback)
        }
        return null
    }

    fun getWorkorderByBarcode(barcode: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get(
            "workorders",
            mapOf("code" to barcode, "prefetchOK" to "true"),
            { ApiResult.fromJson(it) },
            callback
        )
    }

    fun getBlockFromSearch(searchResult: SearchResult, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val endpoint = searchResult.endpoint
        if (endpoint == null) {
            callback(null, ApiError.RejectedError("Block has no endpoint"))
            return null
        }
        return get(endpoint, null, { ApiResult.fromJson(it) }, callback)
    }

    fun getDetailsAt(url: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get(url, null, { ApiResult.fromJson(it) }, callback)
    }

    fun reverseAnalysis(product: Product, processId: Int?, metricId: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        if (processId != null) {
            val metric = mapOf("processId" to processId, "metricId" to metricId)
            val metrics = JSONArray().put(JSONObject(metric))
            return postOperation(
                "analysis/reverse",
                mapOf("productId" to product.id, "metrics" to metrics),
                { ApiResult.fromJson(it) },
                callback
            )
        }
        return null
    }

    fun getBookingsByBarcode(barcode: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("bookings", mapOf("code" to barcode), { ApiResult.fromJson(it) }, callback)
    }

    fun getStockDistributions(stockId: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("mrp/stock/$stockId/distributions", null, { ApiResult.fromJson(it) }, callback)
    }

    fun reverseMrpActions(actionId: Int, exceptions: Set<Any?>?, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val params = mutableMapOf<String, Any?>("actionId" to actionId)
        // The exception list is added only when exceptions is non-null. An empty set sends an
        // empty array.
        if (exceptions != null) {
            val exceptionArray = JSONArray()
            for (exception in exceptions) {
                exceptionArray.put(exception)
            }
            params["exceptionList"] = exceptionArray
        }
        return postOperation("mrp/actions/reverse", params, { ApiResult.fromJson(it) }, callback)
    }

    fun getListAt(url: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get(url, null, { ApiResult.fromJson(it) }, callback)
    }

    fun createBlockAssessment(blockHistoryDetails: BlockHistoryDetails, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val params = blockHistoryDetails.toParameters()
        params["block"] = mapOf("id" to blockHistoryDetails.blockId)
        return postOperation("block-assessments/create", params, { ApiResult.fromJson(it) }, callback)
    }

    fun hasAuthToken(): Boolean {
        return !authToken.isNullOrEmpty()
    }

    fun saveBooking(booking: Booking, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("bookings/save", booking.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun getProductComposition(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val compositionEndpoint = product.compositionEndpoint
        if (compositionEndpoint == null) {
            callback(null, ApiError.RejectedError("Product has no composition endpoint"))
            return null
        }
        return get(compositionEndpoint, mapOf("customComposition" to true), { ApiResult.fromJson(it) }, callback)
    }

    fun getAtPathIfPresent(path: String?, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        if (path == null) {
            return null
        }
        return get(path, null, { ApiResult.fromJson(it) }, callback)
    }

    fun saveDeliveryDocket(docketDeliveryOperation: DocketDeliveryOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("deliverydocket/save", docketDeliveryOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun countBookings(callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val params = mutableMapOf<String, Any?>("countOnly" to "true")
        // Filter keys are added after "countOnly", so a filter with the same key overrides it.
        params.putAll(BookingFilters.current().toParameters())
        return get("bookings/list", params, { ApiResult.fromJson(it) }, callback)
    }

    fun getLabRequest(barcode: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("lab-request", mapOf("barcode" to barcode), { ApiResult.fromJson(it) }, callback)
    }

    fun saveExtraction(extraction: Extraction, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("extraction/save", extraction.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun countWorkorders(callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val params = mutableMapOf<String, Any?>("countOnly" to "true")
        params.putAll(WorkorderFilters.current().toParameters())
        return get("workorders/list", params, { ApiResult.fromJson(it) }, callback)
    }

    fun getStockNotes(stockId: Int, maxResults: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get(
            "mrp/stock/$stockId",
            mapOf("expand" to "notes", "maxResult" to maxResults.toString()),
            { ApiResult.fromJson(it) },
            callback
        )
    }

    fun saveLabRequest(labAnalysisTicket: LabAnalysisTicket, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("lab-request/save", labAnalysisTicket.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun startAddition(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("addition/start", mapOf("productId" to product.id), { ApiResult.fromJson(it) }, callback)
    }

    /**
     * Returns the live map, so changes made by callers are seen by every other user.
     */
    fun getCache(): MutableMap<Any?, Any?> = cache

    fun saveMireVel(mireVelOperation: MireVelOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("mirevel/save", mireVelOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun createBarrel(addVesselModel: AddVesselModel, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return post("barrel/create", addVesselModel.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun getProductJobs(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("product-jobs/" + product.id, null, { ApiResult.fromJson(it) }, callback)
    }

    fun telneRel(telneRel: MoveStock, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("mrp/move", telneRel.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun startBooking(blockId: Int?, date: Date? = null, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        // A null blockId starts with an empty map, so the request carries only the date, or no
        // parameters at all.
        val params = blockId?.let { mutableMapOf<String, Any?>("blockId" to it) } ?: LinkedHashMap()
        if (date != null) {
            // The date is sent as milliseconds since the epoch.
            params["dateValue"] = date.time
        }
        return get("bookings/start", params, { ApiResult.fromJson(it) }, callback)
    }

    fun getRecordAt(url: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get(url, null, { ApiResult.fromJson(it) }, callback)
    }

    fun updateProductNote(
        product: Product,
        note: Note?,
        detail: String,
        attachments: List<NoteAttachment>,
        containerId: Int? = null,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        val productId = "productId" to product.id
        val params: MutableMap<String, Any?>
        // A given note sends its id, so the server updates that note. Without one, a new note is
        // created.
        if (note != null) {
            val attachmentObjects = attachments.map { JSONObject(it.toParameters()) }
            val attachmentArray = JSONArray()
            for (attachmentObject in attachmentObjects) {
                attachmentArray.put(attachmentObject)
            }
            params = mutableMapOf(productId, "id" to note.id, "details" to detail, "attachments" to attachmentArray)
        } else {
            val attachmentObjects = attachments.map { JSONObject(it.toParameters()) }
            val attachmentArray = JSONArray()
            for (attachmentObject in attachmentObjects) {
                attachmentArray.put(attachmentObject)
            }
            params = mutableMapOf(productId, "details" to detail, "attachments" to attachmentArray)
        }
        if (containerId != null) {
            params["containerId"] = containerId
        }
        // The path keeps its trailing slash.
        return post("product-notes/update/", params, { ApiResult.fromJson(it) }) { result, error ->
            callback(result, error)
        }
    }

    fun buildUrl(path: String?): String? {
        val base = baseUrl
        if (base != null && path != null) {
            return base + path
        }
        return null
    }

    fun startBottling(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("bottling/start", mapOf("productId" to product.id), { ApiResult.fromJson(it) }, callback)
    }

    fun getCurrentSession(callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("login/current-session-details", null, { ApiResult.fromJson(it) }, callback)
    }

    fun saveStockNote(
        stockId: Int,
        noteId: Int?,
        detail: String,
        attachments: List<NoteAttachment>,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        // With no noteId, a new note is created. Otherwise the update is posted under that note.
        val path = if (noteId == null) {
            "mrp/stock/$stockId/notes"
        } else {
            "mrp/stock/$stockId/notes/$noteId/updates"
        }
        val attachmentObjects = attachments.map { JSONObject(it.toParameters()) }
        val attachmentArray = JSONArray()
        for (attachmentObject in attachmentObjects) {
            attachmentArray.put(attachmentObject)
        }
        return post(
            path,
            mapOf("detail" to detail, "attachments" to attachmentArray),
            { ApiResult.fromJson(it) }
        ) { result, error ->
            callback(result, error)
        }
    }

    fun startBulkDispatch(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("bulkdispatch/start", mapOf("productId" to product.id), { ApiResult.fromJson(it) }, callback)
    }

    fun getStockAtPath(path: String?, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        if (path == null) {
            callback(null, ApiError.RejectedError("Stock has no endpoint"))
            return null
        }
        return get(path, mapOf("expand" to "fields"), { ApiResult.fromJson(it) }, stockFieldsCallback(callback))
    }

    fun submitReceival(receival: Receival, submitType: SubmitType, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("intake/" + submitType.value, receival.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun startBlockExtraction(block: Block, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return startExtractionWith(mutableMapOf("blockId" to block.id), callback)
    }

    fun getStock(id: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("mrp/stock/$id", mapOf("expand" to "fields"), { ApiResult.fromJson(it) }, callback)
    }

    fun adjustStock(operation: StockAdjustOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("mrp/adjust", operation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun startParcelExtraction(parcels: List<Parcel>, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val parcelIds = parcels.map { it.id }.toTypedArray()
        return startExtractionWith(mutableMapOf("parcelId" to parcelIds), callback)
    }

    fun getStockComponents(stockId: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("mrp/stock/$stockId", mapOf("expand" to "rawComponents"), { ApiResult.fromJson(it) }, callback)
    }

    fun listDynaAreas(id: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("dyna/areas/list", mapOf("id" to id), { ApiResult.fromJson(it) }, callback)
    }

    fun getStockWithDistributions(stockId: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("mrp/stock/$stockId", mapOf("expand" to "distributions"), { ApiResult.fromJson(it) }, callback)
    }

    fun startExtraction(callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("extraction/start", emptyMap(), { ApiResult.fromJson(it) }, callback)
    }

    fun getStockHistory(stockId: Int, maxResults: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get(
            "mrp/stock/$stockId",
            mapOf("expand" to "historyItems", "maxResult" to maxResults.toString()),
            { ApiResult.fromJson(it) },
            callback
        )
    }

    fun addProductNote(
        product: Product,
        detail: String,
        attachments: List<NoteAttachment>,
        containerId: Int?,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        return updateProductNote(product, null, detail, attachments, containerId, callback)
    }

    fun getStockFields(stockId: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("mrp/stock/$stockId", mapOf("expand" to "fields"), { ApiResult.fromJson(it) }, stockFieldsCallback(callback))
    }

    fun startPress(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("press/start", mapOf("productId" to product.id), { ApiResult.fromJson(it) }, callback)
    }

    fun getNextPage(path: String?, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        if (path == null) {
            callback(null, ApiError.RejectedError("No more results"))
            return null
        }
        return get(path, null, { ApiResult.fromJson(it) }, callback)
    }

    fun searchList(
        startsWith: String?,
        mapType: MapType,
        first: Int = 0,
        max: Int = 10,
        type: String?,
        exactMatch: Boolean = false,
        filters: Map<String, Any?>? = null,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        // Keys from filters are applied last, so they override type, first, max, startsWith and
        // exactMatch.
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
        // The caller's MapType parses the body, not ApiResult.
        return get("search/list", params, { json -> mapType.parse(json) }, callback)
    }

    fun startIntake(
        blockId: Int?,
        bookingId: Int? = null,
        mode: Receival.Mode?,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        val unknownMode = Receival.Mode.Unknown
        // An Unknown mode sends no request. It returns null and does not call the callback.
        if (mode == unknownMode) {
            return null
        }
        val params = LinkedHashMap<String, Any?>()
        if (blockId != null) {
            params["blockId"] = blockId
        }
        if (mode != null && mode != unknownMode) {
            params["mode"] = mode.value
        }
        if (bookingId != null) {
            params["bookingId"] = bookingId
        }
        return get("intake/start", params, { ApiResult.fromJson(it) }, callback)
    }

    fun getNextResults(path: String?, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        if (path == null) {
            callback(null, ApiError.RejectedError("No more results"))
            return null
        }
        return get(path, null, { ApiResult.fromJson(it) }, callback)
    }

    fun getStockBulkInfo(stockId: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("mrp/stock/$stockId", mapOf("expand" to "bulkInfo"), { ApiResult.fromJson(it) }, callback)
    }

    fun fetchNextResults(results: SearchListResults, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val endpoint = results.nextUrl
        if (endpoint == null) {
            callback(null, ApiError.RejectedError("No more results"))
            return null
        }
        return get(endpoint, null, { ApiResult.fromJson(it) }, callback)
    }

    fun createTank(addVesselModel: AddVesselModel, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return post("tank/create", addVesselModel.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun startMireVel(productId: Int, callback: (Any?, ApiError?) -> Unit): A4.v_2? {
        return get("mirevel/start", mapOf("productId" to productId), { ApiResult.fromJson(it) }, callback)
    }

    fun startTopping(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("topping/start", mapOf("productId" to product.id), { ApiResult.fromJson(it) }, callback)
    }

    fun startDeliveryDocket(id: Int, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val params = LinkedHashMap<String, Any?>()
        params["id"] = id
        return get("deliverydocket/start", params, { ApiResult.fromJson(it) }, callback)
    }

    fun startTransfer(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("transfer/start", mapOf("productId" to product.id), { ApiResult.fromJson(it) }, callback)
    }

    fun getWorkorderAt(path: String?, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        if (path == null) {
            return null
        }
        return get(path, mapOf("prefetchOK" to "true"), { ApiResult.fromJson(it) }, callback)
    }

    fun updateBlockLocation(blockId: Int, placeUpdate: PlaceUpdateModel.PlaceUpdate, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val params = mutableMapOf<String, Any?>("blockId" to blockId)
        params.putAll(placeUpdate.toParameters())
        return postOperation("blocks/updateLocation", params, { ApiResult.fromJson(it) }, callback)
    }

    fun startProductImport(callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("product-import/start", null, { ApiResult.fromJson(it) }, callback)
    }

    fun saveBlock(addBlockOperation: AddBlockOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("blocks/save", addBlockOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun assignWorkorder(assignJob: AssignJob, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return post("workorders/assign", assignJob.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun saveCorrection(correctionOperation: CorrectionOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("correction/save", correctionOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun saveFermentActivity(fermentOperation: FermentOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("ferment-activity/save", fermentOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    suspend fun getBlockAssessment(id: Int?): Any? {
        return fetchJson(RequestPath.RelativePath("block-assessments/$id"))
    }

    fun updateBlockAssessment(block: Block, updateModel: BlockFieldUpdate, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val field = mapOf("fieldId" to (updateModel.fieldId as Any), "value" to (updateModel.value as Any))
        val fieldObject = JSONObject(field)
        val fields = JSONArray().put(fieldObject)
        return postOperation(
            "blocks/assessment",
            mapOf("blockId" to block.id, "fields" to fields),
            { ApiResult.fromJson(it) },
            callback
        )
    }

    suspend fun getProductNotes(id: Int?): Any? {
        return fetchJson(RequestPath.RelativePath("product-notes/$id"))
    }

    fun updateProductField(product: Product, field: PropertyField, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val property = mapOf("propertyType" to (field.propertyType as Any), "propertyId" to field.propertyId)
        val propertyObject = JSONObject(property)
        val updateFields = JSONArray().put(propertyObject)
        return postOperation(
            "product-update",
            mapOf("productId" to product.id, "updateFields" to updateFields),
            { ApiResult.fromJson(it) },
            callback
        )
    }

    fun deleteReceival(receival: Receival, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val trackable = RequestPath.RelativePath("intake/delete").toTrackable()
        return get("intake/delete", receival.deleteParameters(), { ApiResult.fromJson(it) }) { result, error ->
            if (error != null) {
                recordFailure(error, trackable)
            }
            callback(result, error)
        }
    }

    fun submitWorkorder(submit: WorkorderSubmission, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return post("workorders/submit", submit.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    suspend fun getMrpStockNote(stockId: Int?, noteId: Int?): Any? {
        return fetchJson(RequestPath.RelativePath("mrp/stock/$stockId/notes/$noteId"))
    }

    fun addTags(id: Int, tagType: Tag.Type, tags: List<Tag>, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return updateTags(id, tagType, "add/", tags, callback)
    }

    fun savePress(pressOperation: PressOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("press/save", pressOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun getEntryAt(url: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get(url, null, { ApiResult.fromJson(it) }, callback)
    }

    fun listBookings(filters: BookingFilters, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val params = LinkedHashMap<String, Any?>()
        params.putAll(filters.toParameters())
        return get("bookings/list", params, { ApiResult.fromJson(it) }, callback)
    }

    fun updateLanguage(language: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return post("user/update-language", mapOf("localeIdentifier" to language), { ApiResult.fromJson(it) }, callback)
    }

    fun listWorkorders(filters: WorkorderFilters, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("workorders/list", filters.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun saveBlockSample(
        value: String,
        metric: Metric,
        block: Block,
        date: Long?,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        val metricObject = JSONObject(mapOf("metricId" to metric.id, "value" to value))
        val params = LinkedHashMap<String, Any?>()
        params["blockId"] = block.id
        // A year that is not numeric becomes null.
        params["year"] = metric.year.toIntOrNull()
        params["metrics"] = JSONArray().put(metricObject)
        if (date != null) {
            params["date"] = date
        }
        return postOperation("block-sample", params, { ApiResult.fromJson(it) }, callback)
    }

    fun saveAnalysis(
        value: String,
        metric: Metric,
        product: Product,
        date: Long?,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        val metricObject = JSONObject(mapOf("metricId" to metric.id, "value" to value))
        val params = LinkedHashMap<String, Any?>()
        params["productId"] = product.id
        params["metrics"] = JSONArray().put(metricObject)
        if (date != null) {
            params["date"] = date
        }
        return postOperation("analysis", params, { ApiResult.fromJson(it) }, callback)
    }

    fun saveAddition(additionOperation: AdditionOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("addition/save", additionOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun getThumbnail(
        url: String,
        resolutionType: ResolutionType = ResolutionType.FullSize,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        // This only checks that a base URL is set. The path itself is resolved as a relative API
        // path.
        if (buildUrl(url) == null) {
            callback(null, ApiError.RejectedError("thumbnail endpoint is not valid"))
            return null
        }
        return getBinary(
            RequestPath.RelativePath(url),
            parser = { data -> BitmapFactory.decodeByteArray(data, 0, data.size) },
            callback = callback
        )
    }

    /**
     * Resolves the server for the customer code and stores it as the base URL. onComplete gets the
     * lookup error, or null.
     */
    fun login(
        customerCode: String,
        username: String,
        password: String,
        rememberMe: Boolean,
        onComplete: (ApiError?) -> Unit
    ): PendingRequest {
        val request = PendingRequest()
        val reference = WeakReference(this)
        resolveApiUrl(customerCode) { apiUrl, error ->
            val client = reference.get()
            // The base URL is set only when the lookup returned a String.
            if (client != null && apiUrl is String) {
                client.setBaseUrl(apiUrl)
            }
            onComplete(error)
        }
        return request
    }

    fun saveBottling(bottlingOperation: BottlingOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("bottling/save", bottlingOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    /**
     * logout reads the token before clearSessionState removes it, so this order lets the server
     * logout go out with the current token.
     */
    fun clearSession() {
        logout(null)
        clearSessionState()
    }

    fun saveBulkDispatch(bottlingOperation: BottlingOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("bulkdispatch/save", bottlingOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun getProductNoteList(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val notesEndpoint = product.notesEndpoint
        if (notesEndpoint == null) {
            callback(null, ApiError.RejectedError("Product has no notes endpoint"))
            return null
        }
        return get(notesEndpoint, null, { ApiResult.fromJson(it) }, callback)
    }

    fun saveTopping(toppingOperation: ToppingOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("topping/save", toppingOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun getItemAt(url: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get(url, null, { ApiResult.fromJson(it) }, callback)
    }

    fun saveTransfer(transferOperation: TransferOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("transfer/save", transferOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun startFermentActivity(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("ferment-activity/start", mapOf("productId" to product.id), { ApiResult.fromJson(it) }, callback)
    }

    fun saveMeasurement(adjustment: MeasurementAdjustment, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("measure", adjustment.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun fetchCurrentSession(completion: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("login/current-session-details", null, { ApiResult.fromJson(it) }, completion)
    }

    fun saveWineLoadup(wineLoadupOperation: WineLoadupOperation, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return postOperation("product-import/save", wineLoadupOperation.toParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun removeTags(id: Int, tagType: Tag.Type, tags: List<Tag>, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return updateTags(id, tagType, "remove/", tags, callback)
    }

    fun searchProductByBarcode(barcode: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("products", mapOf("barcode" to barcode), { ApiResult.fromJson(it) }, productCallback(callback))
    }

    fun updateBlockAssessmentDetails(blockHistoryDetails: BlockHistoryDetails, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val params = blockHistoryDetails.toParameters()
        params["block"] = mapOf("id" to blockHistoryDetails.blockId)
        return postOperation("block-assessments/update", params, { ApiResult.fromJson(it) }, callback)
    }

    fun getBlockSampleNextYear(requestedYear: Int?, forBlock: Block, callback: (ApiError?) -> Unit): D4.b_2? {
        return post(
            "blocks/sampleNextYear",
            mapOf("requestedYear" to (requestedYear as Any)),
            { ApiResult.fromJson(it) }
        ) { _, error ->
            callback(error)
        }
    }

    fun searchProduct(searchResult: SearchResult, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val endpoint = searchResult.endpoint
        if (endpoint == null) {
            callback(null, ApiError.RejectedError("Product has no endpoint"))
            return null
        }
        return get(endpoint, null, { ApiResult.fromJson(it) }, productCallback(callback))
    }

    fun editBlockSample(processId: Int?, metricId: Int, value: String, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        if (processId != null) {
            val metric = mapOf("processId" to processId, "metricId" to metricId, "value" to value)
            val metrics = JSONArray().put(JSONObject(metric))
            return postOperation("block-sample/edit", mapOf("metrics" to metrics), { ApiResult.fromJson(it) }, callback)
        }
        return null
    }

    fun startBlocks(callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return get("blocks/start", null, { ApiResult.fromJson(it) }, callback)
    }

    fun quickSearchList(
        text: String,
        first: Int = 0,
        max: Int = 10,
        typeList: List<String>? = listOf("Wine", "Vessel"),
        exactMatch: Boolean = false,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        // first and max are sent as strings here, unlike in searchList.
        val params = mutableMapOf<String, Any?>("startsWith" to text, "first" to first.toString(), "max" to max.toString())
        if (typeList != null) {
            // For example, the default list gives "Wine,Vessel".
            params["typeList"] = typeList.joinToString(",") { it }
        }
        if (exactMatch) {
            params["exactMatch"] = "true"
        }
        return get("quicksearch/list", params, { ApiResult.fromJson(it) }, callback)
    }

    fun updateFileMetadata(file: DownloadableFile, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        return post("file/update-metadata", file.metadataParameters(), { ApiResult.fromJson(it) }, callback)
    }

    fun getAnalysis(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val analysisEndpoint = product.analysisEndpoint
        if (analysisEndpoint == null) {
            callback(null, ApiError.RejectedError("Product has no analysis endpoint"))
            return null
        }
        return get(analysisEndpoint, null, { ApiResult.fromJson(it) }, callback)
    }

    fun editAnalysis(
        product: Product,
        processId: Int?,
        metricId: Int,
        value: String,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
        if (processId != null) {
            val metric = mapOf("processId" to processId, "metricId" to metricId, "value" to value)
            val metrics = JSONArray().put(JSONObject(metric))
            return postOperation(
                "analysis/edit",
                mapOf("productId" to product.id, "metrics" to metrics),
                { ApiResult.fromJson(it) },
                callback
            )
        }
        return null
    }

    fun searchFields(field: FieldDefinition, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        // max 0 is passed through as given to the server.
        return searchList(null, FieldOptionsMapType, max = 0, type = field.searchType, callback = callback)
    }

    fun fetchNextSearch(results: QuickSearchResults, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val endpoint = results.nextUrl
        if (endpoint == null) {
            callback(null, ApiError.RejectedError("No more results"))
            return null
        }
        return get(endpoint, null, { ApiResult.fromJson(it) }, callback)
    }

    fun listMetrics(
        text: String? = null,
        first: Int? = null,
        max: Int? = null,
        callback: (Any?, ApiError?) -> Unit
    ): D4.b_2? {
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
        return get("metrics/list", params, { ApiResult.fromJson(it) }, callback)
    }

    /**
     * Uploads the file; thumbnails that are not loaded yet are loaded first.
     */
    fun uploadFileAsync(
        file: UploadableFile,
        requestCreationHandler: (D4.b_2?) -> Unit,
        progressHandler: (Double) -> Unit,
        callback: (Any?, ApiError?) -> Unit
    ) {
        val resource = RequestPath.RelativePath("file/upload")
        // Uploads at once only when both the thumbnail and file data are loaded. Otherwise it
        // loads them first. A null request from uploadFile means the callback has already run with
        // the error.
        if (file.thumbData != null && file.fileData != null) {
            requestCreationHandler(
                uploadFile(resource, file, { ApiResult.fromJson(it) }, progressHandler = progressHandler, callback = callback)
            )
        } else {
            file.loadThumbnails {
                requestCreationHandler(
                    uploadFile(resource, file, { ApiResult.fromJson(it) }, progressHandler = progressHandler, callback = callback)
                )
            }
        }
    }

    fun getProductNotesData(product: Product, callback: (Any?, ApiError?) -> Unit): D4.b_2? {
        val path = product.detailNotesEndpoint
        if (path == null) {
            callback(null, ApiError.RejectedError("Product has no notes endpoint"))
            return null
        }
        return get(path, null, { ApiResult.fromJson(it) }, callback)
    }

    fun resolveUser(userIdentifier: String, customerCode: String): PendingRequest {
        val request = PendingRequest()
        // Lookup errors are ignored here, and only a String result changes the base URL.
        resolveApiUrl(customerCode) { apiUrl, _ ->
            if (apiUrl is String) {
                setBaseUrl(apiUrl)
            }
        }
        return request
    }

    fun productCallback(callback: (Any?, ApiError?) -> Unit): (Any?, ApiError?) -> Unit =
        { result, error -> callback(result, error) }
}
