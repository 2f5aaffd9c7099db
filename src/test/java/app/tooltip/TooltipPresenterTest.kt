/*
 * Runs TooltipPresenter against a fake overlay and SharedPreferences-backed storage, checking
 * which steps are shown and which screens end up stored as shown. The presenter is set up in the
 * order used in start(): tooltips added, overlay attached, attach() called, then onReady(), which
 * shows the first step. The fake overlay appends titles and the word final to shown, so the list
 * gives the order of the calls made on it. Calls to navigateHome are counted in wentHome.
 */
package app.tooltip

import android.content.Context
import android.graphics.Rect
import android.view.View
import app.model2.SpotlightModel
import app.tooltip2.SharedPrefsTooltipStorage
import com.ixrozo.norvano.AppScreen
import navigation.ScreenNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.SharedPrefsStore

/** Spotlight tooltips are remembered under DisplayedTooltips, so each is shown once. */
@RunWith(RobolectricTestRunner::class)
class TooltipPresenterTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("tooltips", Context.MODE_PRIVATE)
    private val storage = SharedPrefsTooltipStorage(SharedPrefsStore(prefs))
    /**
     * Counts navigateHome calls, so a test can tell a step change from leaving for home.
     */
    private var wentHome = 0
    private val shown = mutableListOf<String>()

    private val navigator = object : ScreenNavigator {
        override fun navigateHome() { wentHome++ }
        override fun navigateBack() {}
    }

    /** The overlay as the presenter sees it; its animations end at once. */
    private val overlay = object : SearchHolder {
        override val rootView = View(context)
        override fun addItem(item: SearchHolder.TooltipViewListener) {}
        override fun removeItem(item: SearchHolder.TooltipViewListener) {}
        override fun showTooltipStep(model: SpotlightModel) { shown += model.title }
        override fun showSpotlight(rect: Rect) {}
        override fun moveStepsUp() {}
        override fun moveStepsDown() {}
        override fun showStartLabel() {}
        override fun showFinalStep() { shown += "final" }
        override fun bindLayoutClick() {}
        override fun bindButtons() {}
        override fun setTitleAndPrompt(title: String, prompt: String) { shown += title }
        // Runs the completion at once, so a step change finishes within the call that started it.
        override fun fadeOutMidLayout(complete: () -> Unit) = complete()
        override fun setEnabledState(state: Boolean) {}
        override fun focusSpotlight(rect: Rect) {}
        override fun slideMidLayout(model: SpotlightModel) {}
        override fun updatePosition(model: SpotlightModel, isRepeated: Boolean) {}
    }

    /**
     * Each tooltip's title is its screen's name, which is what shown then records.
     */
    private fun tip(screen: AppScreen) = SpotlightModel(Rect(0, 100, 50, 150), screen.name, "text", screen)

    private fun start(vararg screens: AppScreen) = TooltipPresenter(navigator, storage).apply {
        addTooltips(ArrayList(screens.map { tip(it) }))
        attach(overlay)
        attach()
        onReady()
    }

    @Test
    fun shownTooltipIsRememberedAndSkipRemembersTheRest() {
        val presenter = start(AppScreen.WineLoadup, AppScreen.NewFruitReceival, AppScreen.BackdateOperation)
        // Only the first tooltip is shown on start, and it is stored straight away.
        assertEquals(listOf("WineLoadup"), shown)
        assertEquals(setOf(AppScreen.WineLoadup), storage.loadTooltips())

        // Skipping also stores the tooltips not yet shown, and goes home exactly once.
        presenter.onSkip()
        assertEquals(setOf(AppScreen.WineLoadup, AppScreen.NewFruitReceival, AppScreen.BackdateOperation), storage.loadTooltips())
        assertEquals(1, wentHome)
    }

    @Test
    fun nextShowsTheFollowingStepAndTheLastOneLeavesForHome() {
        val presenter = start(AppScreen.WineLoadup, AppScreen.NewFruitReceival)
        // With two tooltips, onBack from the first records final and then the second title, and
        // stores the second. Only onBack on the last step goes home.
        presenter.onBack()
        assertEquals(listOf("WineLoadup", "final", "NewFruitReceival"), shown)
        assertEquals(setOf(AppScreen.WineLoadup, AppScreen.NewFruitReceival), storage.loadTooltips())
        assertEquals(0, wentHome)

        presenter.onBack()
        assertEquals(1, wentHome)
    }

    @Test
    fun storedNamesThatMatchNoScreenAreSkipped() {
        // Writes the stored set directly, including a name that matches no AppScreen.
        prefs.edit().putStringSet("DisplayedTooltips", setOf("NoSuchScreen", "WineLoadup")).commit()
        assertEquals(setOf(AppScreen.WineLoadup), storage.loadTooltips())
        // A preferences file with nothing stored loads as an empty set.
        assertTrue(SharedPrefsTooltipStorage(SharedPrefsStore(context.getSharedPreferences("empty", 0))).loadTooltips().isEmpty())
    }
}
