/*
 * Follows the app from the splash screen through sign-in, by password, customer code or single
 * sign-on, to the main screen, and then through sign-out and a session the server ended.
 * Everything runs against the stub server, with no stored session at first. Each step builds the
 * next activity from the intent the previous one started, read with next(), so the chain is driven
 * one screen at a time. Fields are found by resource name in the front fragment, because the
 * sign-in forms sit in stacked fragments. Dialogs are read and clicked through the latest dialog's
 * view tree.
 */
package com.ixrozo.norvano

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixrozo.norvano.activity.LandingLoginActivity
import com.ixrozo.norvano.activity.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import androidx.appcompat.view.menu.MenuBuilder
import norvano.server.o
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Start, sign-in (password and single sign-on), session, sign-out, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    /**
     * signIn = false leaves the app with no stored session, so the splash screen first routes to
     * sign-in.
     */
    @get:Rule val stub = StubServer(signIn = false)
    private val server get() = stub.server
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The token, base URL, API location and customer code are all checked through these stored
     * preferences.
     */
    private val prefs get() = PrefsStore.getPreferences(app)

    /**
     * setClass retargets the intent, so an intent started for one screen can be used to build
     * another.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** The screen the program goes to next, waiting while its requests run. */
    private fun next(activity: Activity): Intent? {
        var started: Intent? = null
        // A failed or timed-out wait is swallowed by runCatching and gives null.
        runCatching { TestSession.awaitMain { shadowOf(activity).nextStartedActivity?.also { started = it } != null } }
        return started
    }

    /** The view in the screen's front fragment (the sign-in forms are stacked over each other). */
    private fun view(activity: Activity, idName: String): View? {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        // Reversed so the fragment added last, the one in front, is searched first; the activity's
        // own views are the fallback.
        val fragments = (activity as FragmentActivity).supportFragmentManager.fragments.asReversed()
        return fragments.firstNotNullOfOrNull { it.view?.findViewById<View>(id) } ?: activity.findViewById(id)
    }

    private fun type(activity: Activity, idName: String, text: String) {
        // The id may name a layout that wraps the field, so the first EditText under it is the one
        // typed into.
        fun edit(v: View?): EditText? = when (v) { is EditText -> v; is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { edit(v.getChildAt(it)) }; else -> null }
        edit(view(activity, idName))!!.setText(text)
    }

    private fun dialogTexts(): List<String> {
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    private fun clickInDialog(text: String) {
        // Matches the whole text exactly, depth first, and the first match is clicked; no match
        // fails on !!.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
    }

    private fun signInController(): ActivityController<LandingLoginActivity> {
        val splash = start(SplashScreen::class.java)
        // The splash screen's intent is retargeted at LandingLoginActivity and built through its
        // full lifecycle. The controller is returned so that a test can deliver a later intent to
        // the same screen.
        val intent = next(splash)!!.setClass(app, LandingLoginActivity::class.java)
        return Robolectric.buildActivity(LandingLoginActivity::class.java, intent).setup()
    }

    private fun signInScreen(): LandingLoginActivity = signInController().get()

    /** Fills in the server-URL form: [at] is the server's URL or a customer code. */
    private fun typeLogin(login: LandingLoginActivity, password: String, user: String = "anna", at: String = server.apiUrl) {
        // tvSelfHost switches to the server-URL form, and idling the looper lets that form show
        // before its fields are looked up.
        view(login, "tvSelfHost")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        type(login, "afTextUrl", at)
        type(login, "afTextUsername", user)
        type(login, "afTextPassword", password)
        view(login, "btnLogin")!!.performClick()
    }

    @Test
    fun startRoutesByTheStoredToken() {
        // With no session the splash screen opens sign-in; once TestSession.logIn has stored a
        // session, it opens the main screen.
        assertEquals(LandingLoginActivity::class.java.name, next(start(SplashScreen::class.java))!!.component!!.className)
        TestSession.logIn(server)
        assertEquals(MainActivity::class.java.name, next(start(SplashScreen::class.java))!!.component!!.className)
    }

    @Test
    fun customerCodeSignInOpensTheMainScreen() {
        val login = signInScreen()
        // The URL field takes a customer code here instead of a URL.
        typeLogin(login, "cellar2024", at = "demo")
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
        assertTrue(PrefsStore.getPreferences(app).hasAuthToken())
        // the code's lookup at stubs/server gave the server's URL
        assertEquals(server.apiUrl, prefs.getBaseUrl())
        // The last request the stub server received is the sign-in, and it carries the typed user
        // name.
        assertEquals("anna", (server.store.received.last()["body"] as Map<*, *>)["username"])
    }

    @Test
    fun aVersionNumberThatFitsAnIntKeepsTheServerFeatures() {
        // small enough that the app's JSON reader takes it as an Integer
        server.store.data.o("serverVersion")!!["numeric"] = 63302
        val login = signInScreen()
        typeLogin(login, "cellar2024")
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
        // hasMireVel is true after signing in with the version number set above.
        assertTrue(SessionManager.hasMireVel())
    }

    @Test
    fun wrongPasswordShowsTheSignInError() {
        val login = signInScreen()
        typeLogin(login, "wrong")
        // The failure comes back as a dialog, and no token is stored.
        TestSession.awaitMain { ShadowDialog.getLatestDialog() != null }
        assertTrue(dialogTexts().toString(), app.getString(R.string.gui_error_authentication_failed) in dialogTexts())
        assertTrue(!prefs.hasAuthToken())
    }

    @Test
    fun signInElsewhereIsEndedOnRequest() {
        // Another client signs the same user in first with a raw POST, so the server already holds
        // a session for that user when the app tries.
        val other = URL("${server.apiUrl}/v6/login").openConnection() as HttpURLConnection
        other.requestMethod = "POST"
        other.doOutput = true
        other.setRequestProperty("Content-Type", "application/json")
        other.outputStream.use { it.write("""{"username":"sam","password":"cellar2024"}""".toByteArray()) }
        assertEquals(200, other.responseCode)

        val login = signInScreen()
        typeLogin(login, "cellar2024", user = "sam")
        TestSession.awaitMain { ShadowDialog.getLatestDialog() != null }
        // Confirming the dialog resends the sign-in with endOtherSessions set, after which the
        // server keeps only one session.
        clickInDialog(app.getString(R.string.ok))
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
        assertEquals(true, (server.store.received.last()["body"] as Map<*, *>)["endOtherSessions"])
        assertEquals(1, server.store.sessions.size)
    }

    /** Opens the sign-on page from the sign-in screen and signs in on it; its redirect. */
    private fun signOn(login: LandingLoginActivity): String {
        // Clicking btnLogin without choosing the server-URL form starts single sign-on. The page
        // opens in the sign-in screen's WebView, and its last loaded URL is read after 500 ms.
        view(login, "btnLogin")!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val page = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWebView>(login.findViewById<View>(R.id.webView)).lastLoadedUrl
        // The page must be the stub server's sign-on address and carry a redirect URI in the app's
        // own scheme.
        assertTrue(page, page.startsWith("${server.origin}/sso?") && page.contains("redirectUri=norvano"))
        val sso = URL(page).openConnection() as HttpURLConnection
        sso.instanceFollowRedirects = false
        sso.requestMethod = "POST"
        sso.doOutput = true
        // Posts the credentials straight to the page with redirects turned off, so the Location
        // header can be read and returned. That header holds the callback carrying the session.
        sso.outputStream.use { it.write("username=anna&password=cellar2024".toByteArray()) }
        return sso.getHeaderField("Location").also { assertTrue(it, it.startsWith("norvano://auth")) }
    }

    /** The session the sign-on gave is stored and the main screen opens with it. */
    private fun assertSignedOn(login: Activity) {
        val main = next(login)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(prefs.hasAuthToken())
        // The token, API location and customer code are all stored from the sign-on.
        assertEquals(server.apiUrl, prefs.getApiLocation())
        assertEquals("demo", prefs.getCustomerCode())
        // the main screen reaches the server with the stored session
        val screen = start(MainActivity::class.java, main)
        // Waiting for the drawer menu shows that the main screen gets through to the server with
        // the stored session.
        TestSession.awaitMain { screen.binding.navigationView.menu.size() > 0 }
    }

    @Test
    fun singleSignOnRedirectInTheWebViewOpensTheMainScreen() {
        // With no Custom Tabs browser here, the sign-in screen opens the page in its WebView and
        // intercepts the page's redirect to the callback.
        val login = signInScreen()
        val callback = signOn(login)
        val web = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWebView>(login.findViewById<View>(R.id.webView))
        // The callback is handed to the WebView client as a main-frame redirect, in the way the
        // page's navigation would reach it.
        web.webViewClient.shouldInterceptRequest(null, object : android.webkit.WebResourceRequest {
            override fun getUrl() = Uri.parse(callback)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertSignedOn(login)
    }

    @Test
    fun singleSignOnCallbackReachesTheRunningSignInScreen() {
        // A browser's redirect is started as an activity; the sign-in screen, a single task,
        // takes it in onNewIntent when it is running.
        val controller = signInController()
        val callback = Intent(Intent.ACTION_VIEW, Uri.parse(signOn(controller.get())))
        // The package manager resolves the callback to LandingLoginActivity, and that activity has
        // single-task launch mode.
        val target = app.packageManager.resolveActivity(callback, 0)!!.activityInfo
        assertEquals(LandingLoginActivity::class.java.name, target.name)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode)
        // newIntent delivers the callback to the running screen instead of building a new one.
        controller.newIntent(callback)
        assertSignedOn(controller.get())
    }

    @Test
    fun singleSignOnCallbackStartsANewSignInScreen() {
        // No sign-in screen is left to take the redirect (the system ended it while the browser showed)
        val callback = signOn(signInScreen())
        // A sign-on page was opened before this, so a freshly started sign-in screen still accepts
        // the callback. In the next test no page was opened, and the callback is refused.
        assertSignedOn(start(LandingLoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(callback))))
    }

    @Test
    fun aSignOnCallbackThatNoSignOnAwaitsIsNotTaken() {
        // Another app sends the callback link, but the sign-in screen opened no sign-on page
        val callback = "norvano://auth?authToken=t1&apiUrl=${Uri.encode(server.apiUrl)}&customerCode=demo"
        // The screen is started by the callback alone, with no sign-on page opened before it.
        val login = start(LandingLoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
        // Nothing is started and no token is stored from the link.
        assertEquals(null, shadowOf(login).nextStartedActivity)
        assertTrue(!prefs.hasAuthToken())
    }

    @Test
    fun resetPasswordAsksTheServerAndShowsItsAnswer() {
        val login = signInScreen()
        view(login, "tvSelfHost")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        type(login, "afTextUrl", server.apiUrl)
        type(login, "afTextUsername", "anna")
        // tvForgetPassword opens the reset form. Letting the main looper run 300 ms of delayed
        // work puts that form in place before btnReset is looked up.
        view(login, "tvForgetPassword")!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        view(login, "btnReset")!!.performClick()
        TestSession.awaitMain { ShadowDialog.getLatestDialog() != null }
        // Exactly one reset request reached the stub server, and it names the typed user.
        assertEquals("anna", server.store.received.single { it["path"] == "login/reset-password" }.let { (it["body"] as Map<*, *>)["userIdentifier"] })
        assertTrue(dialogTexts().toString(), dialogTexts().any { it.startsWith("A password reset link was sent") })
    }

    @Test
    fun sessionEndedOnTheServerSignsOutWithItsMessage() {
        TestSession.logIn(server)
        // Clearing the server's sessions makes the stored token stale before the main screen first
        // reaches the server.
        server.store.sessions.clear()
        val main = start(MainActivity::class.java, next(start(SplashScreen::class.java))!!)
        // The main screen ends the session itself: its next intent carries serverInvalidation, and
        // the token is removed.
        val invalidated = next(main)!!
        assertTrue(invalidated.getBooleanExtra("serverInvalidation", false))
        assertTrue(!prefs.hasAuthToken())
        // The flagged intent is passed along from main screen to splash screen to sign-in screen,
        // and only the last one shows the expired-session message.
        val splash = next(start(MainActivity::class.java, invalidated))!!
        start(LandingLoginActivity::class.java, next(start(SplashScreen::class.java, splash))!!)
        assertTrue(dialogTexts().toString(), "Your session has expired. Please sign in again." in dialogTexts())
    }

    @Test
    fun drawerSignOutEndsTheServerSessionAndReturnsToTheStart() {
        TestSession.logIn(server)
        // Builds the main screen from the intent the splash screen starts once a session is
        // stored.
        val main = Robolectric.buildActivity(MainActivity::class.java, next(start(SplashScreen::class.java))).setup().get()
        TestSession.awaitMain { main.binding.navigationView.menu.size() > 0 }
        main.binding.menuButton.performClick()
        val menu = main.binding.navigationView.menu
        (menu as MenuBuilder).performItemAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == main.getString(R.string.sign_out) }, 0)
        // Sign-out ends the session on the server, then returns to the splash screen with the
        // token removed.
        TestSession.awaitMain { server.store.sessions.isEmpty() }
        assertEquals(SplashScreen::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(!prefs.hasAuthToken())
    }

    /** The server-URL form's sign-in button stays off until the URL, user and password are all typed. */
    @Test
    fun theSignInButtonIsOnOnlyWithAllThreeFieldsFilled() {
        val login = signInScreen()
        view(login, "tvSelfHost")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The button starts off disabled while all three fields are empty, and only turns on after
        // they are typed and the looper has run.
        assertTrue(!view(login, "btnLogin")!!.isEnabled)
        type(login, "afTextUrl", server.apiUrl)
        type(login, "afTextUsername", "anna")
        type(login, "afTextPassword", "cellar2024")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view(login, "btnLogin")!!.isEnabled)
    }
}
