package com.ixrozo.norvano

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixrozo.norvano.activity.LandingLoginActivity
import com.ixrozo.norvano.activity.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import norvano.server.NorvanoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J01–J05: start, sign-in (password and single sign-on), session, sign-out, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    private lateinit var server: NorvanoServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PrefsStore.getPreferences(app)

    @Before fun startServer() { server = NorvanoServer(port = 0).start() }
    @After fun stopServer() = server.stop()

    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** The screen the program goes to next, waiting while its requests run. */
    private fun next(activity: Activity): Intent? {
        var started: Intent? = null
        runCatching { TestSession.awaitMain(15_000) { shadowOf(activity).nextStartedActivity?.also { started = it } != null } }
        return started
    }

    private fun view(activity: Activity, idName: String): View? =
        activity.window.decorView.findViewById(activity.resources.getIdentifier(idName, "id", activity.packageName))

    private fun type(activity: Activity, idName: String, text: String) {
        fun edit(v: View?): EditText? = when (v) { is EditText -> v; is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { edit(v.getChildAt(it)) }; else -> null }
        edit(view(activity, idName))!!.setText(text)
    }

    private fun signInScreen(): LandingLoginActivity {
        val splash = start(SplashScreen::class.java)
        return start(LandingLoginActivity::class.java, next(splash)!!)
    }

    private fun typeLogin(login: LandingLoginActivity, password: String) {
        if (view(login, "afTextUrl") == null) view(login, "tvSelfHost")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        type(login, "afTextUrl", server.apiUrl)
        type(login, "afTextUsername", "anna")
        type(login, "afTextPassword", password)
        view(login, "btnLogin")!!.performClick()
    }

    @Test
    fun startRoutesByTheStoredToken() {
        assertEquals(LandingLoginActivity::class.java.name, next(start(SplashScreen::class.java))!!.component!!.className)
        TestSession.logIn(server)
        assertEquals(MainActivity::class.java.name, next(start(SplashScreen::class.java))!!.component!!.className)
    }

    @Test
    fun passwordSignInOpensTheMainScreen() {
        val login = signInScreen()
        typeLogin(login, "cellar2024")
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
        assertTrue(PrefsStore.getPreferences(app).hasAuthToken())
        assertEquals("anna", (server.store.received.last()["body"] as Map<*, *>)["username"])
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = signInScreen()
        typeLogin(login, "wrong")
        TestSession.awaitMain { ShadowDialog.getLatestDialog() != null }
        val texts = mutableListOf<String>()
        fun collect(v: View) { if (v is TextView) texts += v.text.toString(); if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(texts.toString(), texts.any { "Incorrect user name or password." in it })
        assertTrue(!prefs.hasAuthToken())
    }

    @Test
    fun singleSignOnCallbackStoresTheSessionAndOpensTheMainScreen() {
        val sso = URL("${server.origin}/sso").openConnection() as HttpURLConnection
        sso.instanceFollowRedirects = false
        sso.requestMethod = "POST"
        sso.doOutput = true
        sso.outputStream.use { it.write("username=anna&password=cellar2024".toByteArray()) }
        val callback = sso.getHeaderField("Location")
        assertTrue(callback, callback.startsWith("norvano://auth"))

        val login = signInScreen()
        login.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
        assertTrue(prefs.hasAuthToken())
    }

    @Test
    fun signOutEndsTheServerSessionAndReturnsToTheStart() {
        TestSession.logIn(server)
        val main = start(MainActivity::class.java)
        main.signOut()
        TestSession.awaitMain { server.store.sessions.isEmpty() }
        assertEquals(SplashScreen::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(!prefs.hasAuthToken())
    }
}
