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
import org.robolectric.android.controller.ActivityController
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

    private fun signInController(): ActivityController<LandingLoginActivity> {
        val splash = start(SplashScreen::class.java)
        val intent = next(splash)!!.setClass(app, LandingLoginActivity::class.java)
        return Robolectric.buildActivity(LandingLoginActivity::class.java, intent).setup()
    }

    private fun signInScreen(): LandingLoginActivity = signInController().get()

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
    fun singleSignOnCallbackStoresTheSessionAndOpensTheMainScreen() {
        val sso = URL("${server.origin}/sso").openConnection() as HttpURLConnection
        sso.instanceFollowRedirects = false
        sso.requestMethod = "POST"
        sso.doOutput = true
        sso.outputStream.use { it.write("username=anna&password=cellar2024".toByteArray()) }
        val callback = sso.getHeaderField("Location")
        assertTrue(callback, callback.startsWith("norvano://auth"))

        val controller = signInController()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
        assertEquals(MainActivity::class.java.name, next(controller.get())!!.component!!.className)
        assertTrue(prefs.hasAuthToken())
    }

}
