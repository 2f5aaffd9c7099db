package com.ixrozo.norvano.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ListView
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.MainActivity
import com.ixrozo.norvano.activity.StockActivity
import com.ixrozo.norvano.screens.languageSetting.LanguageSettingActivity
import norvano.server.NorvanoServer
import norvano.server.s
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

/** J51–J55: onboarding, language, tooltips, QR links and the shared input screens. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {

    private lateinit var server: NorvanoServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun startServer() { server = NorvanoServer(port = 0).start(); TestSession.logIn(server) }
    @After fun stopServer() = server.stop()

    private fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The screen [activity] starts next, waiting while its requests run. */
    private fun next(activity: Activity): Intent {
        var started: Intent? = null
        TestSession.awaitMain(15_000) { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun languageChoiceGoesToTheServerAndIsKept() {
        var languages: List<ParcelableItem>? = null
        ApiClient.fetchCurrentSession { session, _ -> languages = session?.languages }
        TestSession.awaitMain { languages != null }
        val main = Robolectric.buildActivity(Activity::class.java).setup().get()
        LanguageSettingActivity.launch(main, ArrayList(languages!!))
        val screen = open<LanguageSettingActivity>(next(main))
        val list = screen.findViewById<ListView>(R.id.list_selection_list)
        assertEquals(listOf("English", "Français", "Español"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })

        list.performItemClick(list.getChildAt(1) ?: list, 1, 1)
        TestSession.awaitMain { screen.isFinishing }
        assertEquals("fr", server.store.user("anna")!!.s("language"))
    }
}
