package com.ixrozo.norvano

import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.UploadRequest
import com.github.kittinunf.result.Result
import details.DetailData
import entries.EntryData
import hosts.Host
import items.ItemData
import java.lang.ref.WeakReference
import login.LoginResult
import app.job.Batch
import model.CompletionHandler
import app.model2.Listing
import model.Overview
import model.Profile
import model.Settings
import model.Snapshot
import model.Summary
import model.UploadPayload
import model.UploadResult
import org.json.JSONArray
import org.json.JSONObject
import records.RecordData
import summaries.Report

object ApiClient {

    private val listingParser: (JSONObject) -> Listing = { Listing(it) }

    private val recordParser: (JSONObject) -> RecordData = { RecordData(it) }

    private val detailParser: (JSONObject) -> DetailData = { DetailData.fromJson(it) }

    private val reportParser: (JSONObject) -> Report = { Report.fromJson(it) }

    private val profileParser: (JSONObject) -> Profile = { Profile.fromJson(it) }

    private val itemParser: (JSONObject) -> ItemData = { ItemData.fromJson(it) }

    private val itemResultParser: (JSONObject) -> ItemData = { ItemData.fromJson(it) }

    private val recordResultParser: (JSONObject) -> RecordData = { RecordData(it) }

    private val overviewParser: (JSONObject) -> Overview = { Overview(it) }

    private val batchParser: (JSONObject) -> Batch = { Batch.fromJson(it) }

    private val batchResultParser: (JSONObject) -> Batch = { Batch.fromJson(it) }

    private val identityTransform: (String) -> CharSequence = { it }

    private val settingsParser: (JSONObject) -> Settings = { Settings.fromJson(it) }

    private val entryParser: (JSONObject) -> EntryData = { EntryData(it) }

    private val summaryParser: (JSONObject) -> Summary = { Summary(it) }

    private val snapshotParser: (JSONObject) -> Snapshot = { Snapshot.fromJson(it) }

    private val summaryResultParser: (JSONObject) -> Summary = { Summary(it) }

    fun login(
        username: String?,
        password: String?,
        customerCode: String,
        endOtherSessions: Boolean,
        completion: CompletionHandler,
        onLoggedIn: ((LoginResult) -> Unit)?
    ) {
        // Held weakly so the lookup callback does not keep the client alive; if it is gone, or no
        // server URL comes back, the completion gets the lookup error or ApiError.Other.
        val weakSelf = WeakReference(this)
        lookUpServerUrl(customerCode) { serverUrl: String?, lookupError: ApiError? ->
            val client = weakSelf.get()
            if (client != null && lookupError == null && serverUrl != null) {
                // The endOtherSessions flag is sent only when true; otherwise the key is left out
                // of the body.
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
                client.sendRequest(
                    Endpoint.Url(serverUrl + apiVersionPath + "login"),
                    params,
                    apiVersionPath + "login",
                    { it: JSONObject -> it },
                    false
                ) { json: JSONObject?, error: ApiError? ->
                    val token = json?.opt("authToken")?.takeIf { it != JSONObject.NULL } as? String
                    // Login succeeds only with a response body, no error and an authToken that is
                    // a string; a JSON null token counts as missing.
                    if (json != null && token != null && error == null) {
                        // The token is assigned before createHttpClient is called, and the base
                        // URL is set only after the new client is in place.
                        authToken = token
                        client.setHttpClient(createHttpClient())
                        urlLoader.setBaseUrl("https://" + Host.resolver.resolve(serverUrl).toUrl())
                        App.preferences.setAuthToken(token)
                        App.preferences.setServerUrl(serverUrl)
                        App.preferences.setLoginDetails(username, customerCode)
                        val userDetails = json.opt("userDetails")?.takeIf { it != JSONObject.NULL } as? JSONObject
                        val displayName = userDetails?.opt("displayName")?.takeIf { it != JSONObject.NULL } as? String
                        val privilegesArray = userDetails?.opt("privileges")?.takeIf { it != JSONObject.NULL } as? JSONArray
                        // Only string entries of the privileges array are kept
                        val privileges = privilegesArray?.let { array ->
                            val list = ArrayList<String>()
                            for (index in 0 until array.length()) {
                                val privilege = array.opt(index) as? String
                                if (privilege != null) {
                                    list.add(privilege)
                                }
                            }
                            // Duplicate privileges collapse into one entry; with no privileges
                            // array, null is stored.
                            list.toSet()
                        }
                        App.preferences.setUserPrivileges(privileges)
                        // A missing display name or company name is stored as an empty string,
                        // while a missing context name is stored as null.
                        App.preferences.setDisplayName(displayName ?: "")
                        App.preferences.setCompanyName(
                            json.opt("companyName")?.takeIf { it != JSONObject.NULL } as? String ?: ""
                        )
                        App.preferences.setContextName(
                            json.opt("contextName")?.takeIf { it != JSONObject.NULL } as? String
                        )
                        // Demo mode is off unless the response holds a real boolean true.
                        App.preferences.setDemoMode(
                            json.opt("demoMode")?.takeIf { it != JSONObject.NULL } as? Boolean ?: false
                        )
                        val result = LoginResult.fromJson(json)
                        // The caller's login callback runs before the completion reports success.
                        onLoggedIn?.invoke(result)
                        completion.onComplete(null)
                        return@sendRequest
                    }
                    completion.onComplete(error)
                }
                return@lookUpServerUrl
            }
            completion.onComplete(lookupError ?: ApiError.Other())
        }
    }

    fun upload(
        request: UploadRequest,
        endpoint: Endpoint,
        parts: List<FileDataPart>,
        parser: (JSONObject) -> Any?,
        onProgress: (Float) -> Unit,
        callback: (Any?, ApiError?) -> Unit
    ) {
        for (part in parts) {
            // Each file becomes its own part of the same multipart request.
            request.add { _: Request -> part }
        }
        // Progress is reported as a fraction; an empty body counts as complete
        request.requestProgress { readBytes: Long, totalBytes: Long ->
            if (totalBytes == 0L) {
                // Reporting 1.0 here avoids dividing by zero.
                onProgress(1.0f)
            } else {
                // For example, 512 of 2048 bytes reports 0.25.
                onProgress(readBytes.toFloat() / totalBytes)
            }
        }
        request.response { sentRequest: Request, response: Response, result: Result<ByteArray, FuelError> ->
            val info = endpoint.toRequestInfo()
            createResponseHandler(WeakReference(this), parser, info, callback).invoke(sentRequest, response, result)
            // The uploaded files are removed once the response has been handled
            for (part in parts) {
                // Files are deleted whether the handler saw success or failure, so callers must
                // not reuse them.
                part.file.delete()
            }
        }
    }

    fun uploadPayload(
        endpoint: Endpoint.Relative,
        payload: UploadPayload,
        onRequest: (Any?) -> Unit,
        onProgress: (Float) -> Unit,
        completion: (Any?, ApiError?) -> Unit
    ) {
        checkAvailability { available: Boolean ->
            if (available) {
                // onRequest receives whatever sendUpload returns, so the caller can keep hold of
                // the running upload.
                onRequest(
                    sendUpload(
                        endpoint,
                        payload,
                        { it: JSONObject -> UploadResult.fromJson(it) },
                        onProgress = onProgress,
                        completion = completion
                    )
                )
            } else {
                // No request is made here and onRequest is never called.
                completion(null, ApiError.Unavailable())
            }
        }
    }
}
