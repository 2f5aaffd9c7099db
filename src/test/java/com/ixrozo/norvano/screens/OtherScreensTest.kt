/*
 * Checks language choice, what's-new, onboarding and QR links against the stub server the rule
 * starts for each test. Most tests take the intent a host screen starts, through next. They then
 * build that screen with open, so each step runs the screen the app asked for. Outcomes are read
 * from the stub server's store, the preferences or the next started intent.
 */
package com.ixrozo.norvano.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.data.FeatureFlags2
import app.feature.OnBoardingFragmentData
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.MainActivity
import com.ixrozo.norvano.activity.OnBoardingActivity
import com.ixrozo.norvano.cellar.CellarFlow
import com.ixrozo.norvano.model.onboarding.OnBoardingData
import com.ixrozo.norvano.model.onboarding.OnBoardingPageData
import com.ixrozo.norvano.screens.onBoarding.NewOnBoardingActivity
import com.ixrozo.norvano.activity.StockActivity
import com.ixrozo.norvano.screens.languageSetting.LanguageSettingActivity
import norvano.server.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Onboarding, language, tooltips, QR links and the shared input screens. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {

    @get:Rule val stub = StubServer()
    private val server get() = stub.server
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The class comes from the intent's component by reflection. T only fixes the return type, so
     * a mismatch fails with a cast error where the result is used.
     */
    private fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The screen [activity] starts next, waiting while its requests run. */
    private fun next(activity: Activity): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns from the shadow's queue, so the intent
        // is kept the moment it appears.
        TestSession.awaitMain { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun languageChoiceGoesToTheServerAndIsKept() {
        var languages: List<ParcelableItem>? = null
        // The languages come from the stub server's session, and the screen lists them in that
        // order.
        ApiClient.fetchCurrentSession { session, _ -> languages = session?.languages }
        TestSession.awaitMain { languages != null }
        val main = Robolectric.buildActivity(Activity::class.java).setup().get()
        LanguageSettingActivity.launch(main, ArrayList(languages!!))
        val screen = open<LanguageSettingActivity>(next(main))
        val list = screen.findViewById<ListView>(R.id.list_selection_list)
        assertEquals(listOf("English", "Français", "Español"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })

        // Position 1 is Français; the list itself is passed as the view when that row has not been
        // laid out.
        list.performItemClick(list.getChildAt(1) ?: list, 1, 1)
        TestSession.awaitMain { screen.isFinishing }
        assertEquals("fr", server.store.user("anna")!!.s("language"))
    }

    @Test
    fun whatsNewShowsTheSessionsNewFeaturesAndIsNotShownAgain() {
        val features = FeatureFlags2.computeFeatures(0).map { OnBoardingFragmentData(it) }
        assertEquals(10, features.size)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        NewOnBoardingActivity.launch(host, "What's new", "Done", ArrayList<ParcelableItem>(features))
        val screen = open<NewOnBoardingActivity>(next(host))
        assertEquals(features.size, screen.findViewById<ViewGroup>(R.id.controls_dots_container).childCount)
        assertEquals("Done", screen.findViewById<TextView>(R.id.controls_primary_button).text.toString())

        screen.findViewById<View>(R.id.controls_primary_button).performClick()
        // The primary button records LAST_USED_VERSION in the preferences before starting the main
        // screen.
        assertTrue(PrefsStore.getPreferences(app).contains("LAST_USED_VERSION"))
        assertEquals(MainActivity::class.java.name, next(screen).component!!.className)
    }

    @Test
    fun onboardingShowsOnePageADotEachAndBackEndsIt() {
        val pages = listOf(OnBoardingPageData(R.drawable.dot_active, "Scan", "Scan a barrel"), OnBoardingPageData(R.drawable.dot_active, "Move", "Move it"))
        val screen = open<OnBoardingActivity>(OnBoardingActivity.launcher.createIntent(app, OnBoardingData("Welcome", "", "Start"), pages))
        assertEquals(2, screen.findViewById<ViewGroup>(R.id.boarding_dots_container).childCount)
        // title, pages, dots and buttons lie apart, one under the other
        CellarFlow.shown(screen)
        // Each view becomes the rows of the window it covers, from top until top plus height; a
        // view 50 high at 100 covers 100 until 150.
        val boxes = listOf(R.id.tv_on_boarding_title, R.id.boarding_container, R.id.boarding_dots_container, R.id.btn_boarding_two)
            .map { screen.findViewById<View>(it).run { IntArray(2).also { at -> getLocationInWindow(at) }[1].let { top -> top until top + height } } }
        // Each neighbouring pair must not overlap or swap, and the upper view needs some height.
        // With the title at 100 until 150, the pages must start at 150 or below.
        boxes.zipWithNext().forEach { (above, below) -> assertTrue("$boxes", !above.isEmpty() && above.last < below.first) }
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        // Back finishes with the success code 100, not a cancel.
        assertEquals(100, shadowOf(screen).resultCode)
    }

    @Test
    fun qrLinkOpensTheBlockOfThisSite() {
        val link = Uri.parse("https://qr.norvano.example/l?ctx=hillside&dn=Hill%20Block%203&t=BL&id=201&row=0")
        // The controller is kept so the second link reaches the same running main screen as a new
        // intent.
        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, link).setClass(app, MainActivity::class.java)).setup()
        val main = screen.get()
        assertEquals(BlockActivity::class.java.name, next(main).component!!.className)

        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://qr.norvano.example/l?ctx=hillside&dn=Yeast&t=STOCK&id=301")))
        assertEquals(StockActivity::class.java.name, next(main).component!!.className)
    }

    @Test
    fun qrLinkOfAnotherSiteOpensNothing() {
        // Matches the block link above except for ctx, so only the site value decides that nothing
        // opens.
        val link = Uri.parse("https://qr.norvano.example/l?ctx=elsewhere&dn=Hill%20Block%203&t=BL&id=201&row=0")
        val main = open<MainActivity>(Intent(Intent.ACTION_VIEW, link).setClass(app, MainActivity::class.java))
        // The main screen answers this link with a dialog; waiting for it lets the link's handling
        // end before the check.
        TestSession.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
