package com.ixrozo.norvano

import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.model2.DeferredResult
import norvano.server.NorvanoServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import kotlin.coroutines.ContinuationInterceptor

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
        awaitMain { outcome !== done }
        check(outcome == null) { "sign-in to ${server.apiUrl} failed: $outcome" }
    }

    /**
     * The longest a test waits for what it waits on: minutes, as the machines that run the tests are
     * shared and may be loaded. A wait ends as soon as its condition holds.
     */
    const val WAIT_CEILING_MS = 300_000L

    /**
     * Compose draws the app's Compose screens on frames that its main dispatcher asks the
     * choreographer for. The dispatcher is one for all the tests of a run, and it asks for a frame
     * only while it has none on order. Robolectric empties the main looper between tests: a frame
     * on order then is dropped, the dispatcher waits for it for ever, and no Compose screen of a
     * later test redraws. A frame dropped so is ordered again.
     */
    fun orderDroppedFrame() {
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        if (ReflectionHelpers.getField<Boolean>(ui, "scheduledFrameDispatch") && !ReflectionHelpers.getField<Boolean>(ui.choreographer, "mFrameScheduled"))
            ui.choreographer.postFrameCallback(ReflectionHelpers.getField(ui, "dispatchCallback"))
    }

    /** Runs the main looper, where the app's network callbacks arrive, until [until] holds. */
    fun awaitMain(until: () -> Boolean) {
        val end = System.currentTimeMillis() + WAIT_CEILING_MS
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}

/**
 * The test classes' set-up, as a rule: [server] started on a free port before each test and, with
 * [signIn], signed in to; with [tipsSeen], the one-time tips and tours marked as seen before (their
 * overlay animates for as long as it shows). The customer-code lookup and the sign-on page are
 * pointed at [server]. After each test the session is ended, as a sign-out ends it (the client's
 * session lives as long as the process), and the server stopped.
 */
class StubServer(private val signIn: Boolean = true, private val tipsSeen: Boolean = false) : ExternalResource() {
    lateinit var server: NorvanoServer

    override fun before() {
        TestSession.orderDroppedFrame()
        server = NorvanoServer(port = 0).start()
        System.setProperty("norvano.lookupHost", server.origin)
        System.setProperty("norvano.signOnUrl", "${server.origin}/sso")
        if (signIn) TestSession.logIn(server)
        if (tipsSeen) RuntimeEnvironment.getApplication().getAppPreferences().setDisplayedTooltips(AppScreen.values().toSet())
    }

    override fun after() {
        ApiClient.clearSession()
        server.stop()
    }
}
