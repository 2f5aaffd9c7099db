package com.ixrozo.norvano

import android.os.Looper
import app.model2.DeferredResult
import norvano.server.NorvanoServer
import org.robolectric.Shadows.shadowOf

/**
 * For the tests of every area: leaves the app signed in to [NorvanoServer] as the sign-in
 * screen's password login leaves it. ApiClient.login stores the token, server URL, user and
 * session details in the preferences; the session's server features go to SessionManager, as
 * NewLoginFragment hands them on.
 */
object TestSession {

    fun logIn(server: NorvanoServer, user: String = "anna", password: String = "cellar2024") {
        val done = DeferredResult()
        var outcome: Any? = done
        ApiClient.login(user, password, server.apiUrl, false, done) { response ->
            response?.sessionResponse?.serverFeatures?.let { SessionManager.restoreSession(it) }
        }
        done.whenComplete { outcome = it }
        awaitMain(30_000) { outcome !== done }
        check(outcome == null) { "sign-in to ${server.apiUrl} failed: $outcome" }
    }

    /** Runs the main looper, where the app's network callbacks arrive, until [until] holds. */
    fun awaitMain(timeoutMs: Long = 30_000, until: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
