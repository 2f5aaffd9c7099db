// stubs/server: a small working stand-in for the app's back-end (the real one can't be had). An
// in-memory server on the JDK's HttpServer, bound to 127.0.0.1 only. This file holds the HTTP
// plumbing (routing, token check, envelope), sign-in and session, the customer-code lookup, the
// single-sign-on page, file uploads, and main(). The areas' endpoints are in *Routes.kt.
//
// URL shape: the app is given  http://127.0.0.1:<port>/<customerCode>/api  (typed into the sign-in
// screen's server field). The Fuel client calls <that>/v6/<path>; the Retrofit APIs call
// <origin>/<customerCode>/api/v6|v7/<path>. Every API call but sign-in, password reset and the
// lookup carries "Authorization: Token <token>"; without a valid one the answer is 401.
//
// Envelope (v6): {"status":"OK", ...model keys beside it}. Validation: {"status":"warning",
// "message", "exceptionList":[codes]} (the app resends with "exceptionList" of the confirmed codes)
// or {"status":"warning", "message", "suggestedOperationDate"} for a date before the batch's last
// job; {"status":"error", "message", "errorCode"?, "errorList"} otherwise. Errors carry
// Content-Type exactly application/json. v7 answers plain DTOs; their errors are
// {"errors":[{code, message, detail}]}.
package norvano.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.Executors

class Fail(val code: Int, message: String, val body: J) : Exception(message)

/** A non-JSON answer: bytes with a content type, or a redirect. */
class Raw(val code: Int, val bytes: ByteArray, val contentType: String, val location: String? = null)

class Call(val server: NorvanoServer, val ex: HttpExchange, val version: String, val path: String) {
    val store get() = server.store
    val method: String = ex.requestMethod
    val raw: ByteArray = ex.requestBody.readBytes()
    val query: Map<String, List<String>> = NorvanoServer.decodeForm(ex.requestURI.rawQuery)
    val params = HashMap<String, String>()
    var user: J? = null
    val body: J by lazy {
        if (ex.requestHeaders.getFirst("Content-Type")?.contains("json") != true) obj()
        else try { parseTree(String(raw, Charsets.UTF_8)).asObj() ?: obj() } catch (e: Exception) { throw Fail(400, "The request body is not JSON.", obj("status" to "error")) }
    }
    private val warnings = mutableListOf<Pair<String, String>>()

    fun q(k: String): String? = qs(k).firstOrNull()?.takeIf { it.isNotEmpty() }
    fun qs(k: String): List<String> = (query[k] ?: emptyList()) + (query["$k[]"] ?: emptyList())
    fun p(k: String): String = params[k] ?: ""
    fun pi(k: String): Int = params[k]?.toIntOrNull() ?: notFound("$k ${params[k]}")
    val exceptions: Set<String> get() = body.l("exceptionList").map { it.toString() }.toSet()
    val userName: String get() = store.displayName(user)

    /** A warning the app must confirm; it is accepted when the app resends with its code in exceptionList. */
    fun warn(code: String, message: String) { if (code !in exceptions) warnings += code to message }
    fun confirm() {
        if (warnings.isNotEmpty()) throw Fail(200, warnings.joinToString("\n") { it.second },
            obj("status" to "warning", "exceptionList" to warnings.map { it.first }))
    }
    fun reject(message: String, code: String? = null): Nothing =
        throw Fail(200, message, obj("status" to "error", "errorCode" to code, "errorList" to listOf(message)))
    fun notFound(what: String): Nothing = throw Fail(404, "Not found: $what", obj("status" to "error"))

    /** Back-dated operations: the date comes back as a warning when it is before the batch's last job. */
    fun operationDate(product: J?): Long {
        val date = body["operationDate"].asLong() ?: return store.now()
        val last = product?.objs("history")?.filter { it["reversed"] != true }?.maxOfOrNull { it["completedDate"].asLong() ?: 0L } ?: 0L
        if (date > store.now() + 60_000) reject("The operation date can't be in the future.")
        if (date < last && "BACKDATE" !in exceptions) throw Fail(200, "This batch has a later job on ${store.timeText(last)}.",
            obj("status" to "warning", "suggestedOperationDate" to last + 60_000))
        return date
    }
}

class Route(val method: String, val version: String?, pattern: String, val handler: (Call) -> Any?) {
    val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
    val regex = Regex("^" + pattern.replace(Regex("\\{\\w+}"), "([^/]+)") + "$")
}

class NorvanoServer(val store: Store, port: Int = 0) {
    constructor(seed: File = Store.defaultSeed(), port: Int = 0) : this(Store(seed.readText()), port)

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    // one thread: requests are handled one at a time, so the data needs no locking
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "norvano-server").apply { isDaemon = true } }
    val routes = mutableListOf<Route>()
    val port: Int get() = http.address.port
    val origin: String get() = "http://127.0.0.1:$port"
    /** The URL to type into the sign-in screen's server field. */
    val apiUrl: String get() = "$origin/${store.customerCode}/api"

    fun get(pattern: String, version: String? = null, h: (Call) -> Any?) { routes += Route("GET", version, pattern, h) }
    fun post(pattern: String, version: String? = null, h: (Call) -> Any?) { routes += Route("POST", version, pattern, h) }

    init {
        http.executor = executor
        http.createContext("/") { ex -> ex.use { handle(it) } }
        sessionRoutes(); fileRoutes(); searchRoutes(); cellarRoutes(); vineyardRoutes(); stockRoutes(); workOrderRoutes()
    }

    fun start(): NorvanoServer = apply { http.start() }
    fun stop() { http.stop(0); executor.shutdown() }

    /** A path on this server for server-supplied links: "/<customerCode>/api/v6/<path>". */
    fun link(path: String) = "/${store.customerCode}/api/v6/$path"

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val m = Regex("^(.*?)/api/(v6|v7)/(.*?)/*$").find(path)
        val result: Any? = try {
            when {
                m != null -> api(Call(this, ex, m.groupValues[2], m.groupValues[3].split('/').joinToString("/") { URLDecoder.decode(it, "UTF-8") }))
                path.endsWith("/locateAPI.jsp") -> locate(path.trim('/').substringBefore('/'))
                path == "/" || path == "/sso" -> ssoPage(Call(this, ex, "", ""))
                else -> throw Fail(404, "Not found: $path", obj("status" to "error"))
            }
        } catch (f: Fail) {
            if (m?.groupValues?.get(2) == "v7") Raw(f.code, write(obj("errors" to (f.body["errors"] ?: listOf(obj("code" to (f.body.s("errorCode") ?: "ERROR"),
                "message" to f.message, "detail" to f.message))))).toByteArray(), JSON)
            else Raw(f.code, write(linkedMapOf<String, Any?>("status" to "error", "message" to f.message) + f.body.filterValues { it != null }).toByteArray(), JSON)
        } catch (e: Exception) {
            e.printStackTrace()
            Raw(500, write(obj("status" to "error", "message" to "Server error: $e")).toByteArray(), JSON)
        }
        val r = result as? Raw ?: Raw(200, write(result).toByteArray(), JSON)
        ex.responseHeaders.set("Content-Type", r.contentType)
        r.location?.let { ex.responseHeaders.set("Location", it) }
        ex.sendResponseHeaders(r.code, if (r.bytes.isEmpty()) -1 else r.bytes.size.toLong())
        if (r.bytes.isNotEmpty()) ex.responseBody.write(r.bytes)
    }

    private fun api(c: Call): Any? {
        val route = routes.firstOrNull { it.method == c.method && (it.version == null || it.version == c.version) && it.regex.matches(c.path) }
            ?: c.notFound("${c.method} /${c.version}/${c.path}")
        route.regex.find(c.path)!!.groupValues.drop(1).forEachIndexed { i, v -> c.params[route.names[i]] = v }
        if (c.path !in PUBLIC && !FILE_LINK.matches(c.path)) authenticate(c)
        if (c.method == "POST") store.received += obj("path" to c.path, "body" to c.body)
        val out = route.handler(c)
        return if (out is Map<*, *> && c.version == "v6" && out["status"] == null) linkedMapOf<String, Any?>("status" to "OK") + out.asObj()!! else out
    }

    private fun authenticate(c: Call) {
        val header = c.ex.requestHeaders.getFirst("Authorization")
        val token = header?.takeIf { it.startsWith("Token ") }?.removePrefix("Token ")?.trim()
        val name = token?.let { store.sessions[it] }
        if (name == null) throw Fail(401, when {
            token == null -> "Please sign in."
            else -> store.endedSessions[token] ?: "Your session has expired. Please sign in again."
        }, obj("status" to "error", "errorCode" to "UNAUTHORIZED"))
        c.user = store.user(name)
    }

    // ---- sign-in and session ----------------------------------------------------------------------

    private fun sessionRoutes() {
        post("login") { c ->
            val user = signIn(c.body.s("username"), c.body.s("password"))
                ?: throw Fail(401, "Incorrect user name or password.", obj("status" to "error", "errorCode" to "INVALID_CREDENTIALS"))
            val others = store.sessions.filterValues { it == user.s("username") }.keys
            if (user.b("singleSession") && others.isNotEmpty()) {
                // 409: the sign-in screen offers to end the other sessions and sign in again.
                if (!c.body.b("endOtherSessions")) throw Fail(409, "${user.s("username")} is signed in on another device. End the other session to sign in here.", obj("status" to "error", "errorCode" to "SESSION_LIMIT"))
                others.forEach { store.sessions.remove(it); store.endedSessions[it] = "You were signed out because your account signed in on another device." }
            }
            obj("authToken" to openSession(user)) + session(user)
        }
        post("login/reset-password") { c ->
            val id = c.body.s("userIdentifier")
            val user = store.users().firstOrNull { it.s("username").equals(id, true) || it.s("emailAddress").equals(id, true) }
                ?: c.reject("No user matches \"$id\".", "UNKNOWN_USER")
            obj("message" to "A password reset link was sent to ${user.s("emailAddress")}.")
        }
        get("login/current-session-details") { c -> session(c.user!!) }
        get("logout/{token}") { c -> store.sessions.remove(c.p("token")); obj("message" to "Signed out.") }
        post("user/update-language") { c ->
            val locale = c.body.s("localeIdentifier")
            if (store.data.objs("languages").none { it.s("localeIdentifier") == locale }) c.reject("Language $locale is not available.")
            c.user!!["language"] = locale; obj("message" to "Language updated.")
        }
    }

    private fun signIn(username: String?, password: String?) =
        store.user(username)?.takeIf { password != null && it.s("password") == password }

    private fun openSession(user: J): String = store.newToken().also { store.sessions[it] = user.s("username")!! }

    fun session(u: J): J {
        val d = store.data
        val language = d.objs("languages").firstOrNull { it.s("localeIdentifier") == u.s("language") } ?: d.objs("languages").first()
        val v = d.o("serverVersion")!!
        return obj(
            "userDetails" to obj("displayName" to store.displayName(u), "privileges" to u["privileges"], "firstName" to u["firstName"],
                "lastName" to u["lastName"], "emailAddress" to u["emailAddress"], "username" to u["username"], "language" to language,
                "region" to obj("localeIdentifier" to "en_AU", "regionIdentifier" to "AU")),
            "companyName" to d["companyName"], "contextName" to d["contextName"], "demoMode" to false, "languages" to d["languages"],
            "serverFeatures" to obj("serverFeatures" to d["features"], "plan" to d["plan"], "serverVersionFull" to v["full"],
                "serverVersionSummary" to v["summary"], "serverVersionNumeric" to v["numeric"].asLong(),
                "contextName" to d["contextName"], "regionalDetails" to d["regionalDetails"]))
    }

    private fun locate(code: String): Any =
        if (code.equals(store.customerCode, true)) obj("status" to "OK", "apiLocation" to apiUrl)
        else throw Fail(404, "Unknown customer code \"$code\".", obj("status" to "error"))

    /** The single-sign-on page: a form that posts user and password and sends the browser to
     *  norvano://auth?authToken=..&apiUrl=..&customerCode=.. (what the sign-in screen intercepts). */
    private fun ssoPage(c: Call): Raw {
        var error = ""
        if (c.method == "POST") {
            val form = decodeForm(String(c.raw))
            val user = signIn(form["username"]?.firstOrNull(), form["password"]?.firstOrNull())
            if (user != null) {
                val q = mapOf("authToken" to openSession(user), "apiUrl" to apiUrl, "customerCode" to store.customerCode)
                    .entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
                return Raw(302, ByteArray(0), "text/html", "norvano://auth?$q")
            }
            error = "<p class=\"error\">Incorrect user name or password.</p>"
        }
        val html = """<!DOCTYPE html><html><head><meta name="viewport" content="width=device-width"><title>Sign in</title></head>
            |<body><h1>Sign in to ${store.data.s("companyName")}</h1>$error
            |<form method="post" action="/sso"><label>User name <input name="username" autocomplete="username"></label>
            |<label>Password <input name="password" type="password"></label><button type="submit">Sign in</button></form></body></html>""".trimMargin()
        return Raw(200, html.toByteArray(), "text/html; charset=utf-8")
    }

    // ---- files -------------------------------------------------------------------------------------

    private fun fileRoutes() {
        post("file/upload") { c ->
            val parts = multipart(c)
            val data = parts["fileData"] ?: c.reject("No file data.")
            val id = store.nextId()
            store.files[id] = obj("id" to id, "fileName" to parts["fileName"]?.let { String(it) }, "fileType" to parts["fileType"]?.let { String(it) },
                "fileContext" to parts["fileContext"]?.let { String(it) }, "data" to data, "thumb" to (parts["thumbData"] ?: data),
                "latitude" to parts["latitude"]?.let { String(it).toDoubleOrNull() }, "longitude" to parts["longitude"]?.let { String(it).toDoubleOrNull() },
                "formattedAddress" to parts["formattedAddress"]?.let { String(it) }, "dateStamp" to store.now())
            obj("fileId" to id, "message" to "Uploaded.")
        }
        post("file/update-metadata") { c ->
            val f = store.files[c.body.i("id")] ?: c.notFound("file ${c.body["id"]}")
            listOf("fileName", "fileContext", "latitude", "longitude", "formattedAddress").forEach { k -> if (c.body.containsKey(k)) f[k] = c.body[k] }
            obj("message" to "Saved.")
        }
        get("file/view/{id}") { c -> fileBytes(c, "data") }
        get("file/thumb/{id}") { c -> fileBytes(c, "thumb") }
    }

    private fun fileBytes(c: Call, key: String): Raw {
        val f = store.files[c.pi("id")] ?: c.notFound("file ${c.p("id")}")
        return Raw(200, f[key] as ByteArray, if (f.s("fileType")?.contains("DOCUMENT") == true) "application/octet-stream" else "image/jpeg")
    }

    /** The attachment list the app reads ({id, viewEndpoint, thumbEndpoint, ...}) for the files a body names. */
    fun attachments(list: List<Any?>): MutableList<Any?> = list.mapNotNull { a ->
        val f = store.files[a.asObj()?.i("id") ?: a.asInt()] ?: return@mapNotNull null
        obj("id" to f["id"], "fileName" to f["fileName"], "fileContext" to (a.asObj()?.s("fileContext") ?: f["fileContext"]),
            "contentType" to "image/jpeg", "dateStamp" to f["dateStamp"], "viewEndpoint" to link("file/view/${f["id"]}"),
            "thumbEndpoint" to link("file/thumb/${f["id"]}"),
            "fileLocation" to f["latitude"]?.let { obj("latitude" to f["latitude"], "longitude" to f["longitude"], "formattedAddress" to f["formattedAddress"]) })
    }.toMutableList()

    private fun multipart(c: Call): Map<String, ByteArray> {
        val boundary = c.ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) c.reject("Expected multipart/form-data.")
        val text = String(c.raw, Charsets.ISO_8859_1) // one char a byte, so offsets are byte offsets
        return text.split("--$boundary").mapNotNull { part ->
            val head = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, head))?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substring(head + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }

    companion object {
        const val JSON = "application/json"
        val PUBLIC = setOf("login", "login/reset-password")
        /** A file's view and thumbnail links: the app's image loader fetches them with no Authorization header. */
        val FILE_LINK = Regex("file/(view|thumb)/\\d+")

        fun decodeForm(s: String?): Map<String, List<String>> = (s ?: "").split('&').filter { it.isNotEmpty() }.map {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }.groupBy({ it.first }, { it.second })

        /** Starts the server on 127.0.0.1:<port> (args[0], default 8080) with the seed args[1] (default stubs/server/seed.json). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = NorvanoServer(args.getOrNull(1)?.let(::File) ?: Store.defaultSeed(), args.getOrNull(0)?.toInt() ?: 8080).start()
            val user = server.store.users().first()
            println("Norvano stand-in server running.")
            println("Server URL for the sign-in screen: ${server.apiUrl}")
            println("User: ${user.s("username")}  Password: ${user.s("password")}  (customer code ${server.store.customerCode})")
            println("Single sign-on page: ${server.origin}/sso")
            Thread.currentThread().join()
        }
    }
}

private operator fun J.plus(other: Map<String, Any?>): J = linkedMapOf<String, Any?>().also { it.putAll(this); it.putAll(other) }
