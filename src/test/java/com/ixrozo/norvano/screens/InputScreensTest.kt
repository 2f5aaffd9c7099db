/*
 * Drives the shared input screens under Robolectric. Each test builds a screen from its own intent
 * factory, works its buttons, fields or menu items, and checks the result code and extras the
 * screen finishes with. The barrel test links two screens by hand: it runs the keyboard screen the
 * barrel list started and feeds that result back before confirming.
 */
package com.ixrozo.norvano.screens

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import app.form.InputField
import app.model2.FieldModel
import app.model2.ProductMetric
import app.model2.ProductMetricDataType
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.ActionableInstructionsActivity
import com.ixrozo.norvano.activity.BarrelsActivity
import com.ixrozo.norvano.activity.InstructionsActivity
import com.ixrozo.norvano.activity.KeyboardInputActivity
import com.ixrozo.norvano.activity.MultiTextInputActivity
import com.ixrozo.norvano.activity.NumericInputActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** The shared input screens hand the entered value back to the screen that asked for it. */
@RunWith(RobolectricTestRunner::class)
class InputScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so the
     * returned screen is laid out and takes clicks at once.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Clicks the first shown Button whose text equals text, searching depth-first from the decor
     * view. The !! throws when no such key is shown, so a missing keypad key fails the test at
     * once.
     */
    private fun key(activity: Activity, text: String) {
        fun find(v: View): Button? = when (v) {
            is Button -> v.takeIf { it.text.toString() == text && it.isShown }
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(activity.window.decorView)!!.performClick()
    }

    @Test
    fun keypadReturnsTheValueWithinItsBoundsAndRefusesOthers() {
        // The field's lower bound is defaultValue, its upper bound minValue.
        val field = InputField("", unit = "L", defaultValue = 0.0, minValue = 100.0, title = "Volume")
        val keypad = open(NumericInputActivity::class.java, NumericInputActivity.createManualIntent(app, field))
        key(keypad, "1"); key(keypad, "2"); key(keypad, "5")
        // On this keypad clearButton submits the entry. 125 is above the upper bound of 100, so a
        // dialog shows and the screen stays open.
        keypad.findViewById<View>(R.id.clearButton).performClick()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertFalse(keypad.isFinishing)

        ShadowDialog.getLatestDialog().dismiss()
        // enterButton deletes one character, so three presses empty the 125 typed above.
        repeat(3) { keypad.findViewById<View>(R.id.enterButton).performClick() }
        key(keypad, "4"); key(keypad, "2"); key(keypad, "."); key(keypad, "5")
        keypad.findViewById<View>(R.id.clearButton).performClick()
        assertTrue(keypad.isFinishing)
        // 100 is the screens' own success code, not Activity.RESULT_OK, and the value comes back
        // as a string extra.
        assertEquals(100, shadowOf(keypad).resultCode)
        assertEquals("42.5", shadowOf(keypad).resultIntent.getStringExtra("numericInputValue"))
    }

    @Test
    fun keyboardEditDeletesAOneCharacterPrefill() {
        val metric = ProductMetric(1, "pH", "pH", "Chemistry", ProductMetricDataType.NumberType(null, null), canAddValue = true)
        // The screen opens with the draft value 4 already in its field.
        val keypad = open(NumericInputActivity::class.java, NumericInputActivity.createMetricIntent(app, metric, "T1",
            NumericInputActivity.InputMode.Metric, isValuePrePopulated = true, metricDraftValue = "4"))
        keypad.findViewById<View>(R.id.backspaceButton).performClick() // edit with the keyboard
        val input = keypad.findViewById<EditText>(R.id.inputField)
        // Deleting the field's only character must leave it empty; anything that refilled the
        // field would fail the check below.
        input.text.delete(0, 1)
        assertEquals("", input.text.toString())
    }

    @Test
    fun textInputReturnsTheTypedText() {
        val screen = open(MultiTextInputActivity::class.java, MultiTextInputActivity.createIntent(app, "", "Note", "Add a note"))
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        screen.findViewById<EditText>(R.id.input).setText("Racked off lees")
        // Saving goes through the options menu item, not a button, and returns the typed text
        // under the value extra.
        shadowOf(screen).clickMenuItem(R.id.action_save_input_text)
        assertTrue(screen.isFinishing)
        assertEquals(100, shadowOf(screen).resultCode)
        assertEquals("Racked off lees", shadowOf(screen).resultIntent.getStringExtra("value"))
    }

    /** Runs the screen's delayed steps (its posts wait a tenth of a second or so). */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun keyboardInputHandsTheTypedCodeToTheBarrelList() {
        // The steps screen opens an empty barrel list straight into text input.
        val field = FieldModel(org.json.JSONObject("""{"fieldId": 1, "fieldName": "Barrels", "fieldType": "multiField", "action": "build", "barrels": []}"""))
        // In TextInput mode, with no barrels yet, the barrel list starts the keyboard screen for a
        // result as soon as it opens.
        val barrels = open(BarrelsActivity::class.java, BarrelsActivity.createIntent(app, field, BarrelsActivity.BarrelInputMode.TextInput))
        // Taking the started request removes it from the shadow's queue. The same intent then
        // builds the keyboard screen and later matches its result to this request.
        val asked = shadowOf(barrels).nextStartedActivityForResult
        assertEquals(KeyboardInputActivity::class.java.name, asked.intent.component!!.className)
        val keyboard = open(KeyboardInputActivity::class.java, asked.intent)
        later()
        val input = keyboard.findViewById<EditText>(R.id.clearableEditText)
        input.setText("B042")
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        later()
        assertTrue(keyboard.isFinishing)
        // The two screens were built separately, so the keyboard's code and intent are handed to
        // the barrel list's onActivityResult here.
        shadowOf(barrels).receiveResult(asked.intent, shadowOf(keyboard).resultCode, shadowOf(keyboard).resultIntent)
        later()
        shadowOf(barrels).clickMenuItem(R.id.menu_confirm)
        later()
        assertEquals(listOf("B042"), BarrelsActivity.getResult()!!.field.barrels.map { it.code })
    }

    @Test
    fun instructionsShowTheStepsTextAndCloseWithoutAResult() {
        val page = open(InstructionsActivity::class.java, InstructionsActivity.createIntent(app, "Rack off", "Rack off <b>lees</b>\nthen top up", "Instructions :"))
        assertEquals("Rack off", page.supportActionBar!!.title.toString())
        assertEquals("Instructions :", page.findViewById<android.widget.TextView>(R.id.buttonsBar1).text.toString())
        assertFalse(page.findViewById<Button>(R.id.buttonsBar).isShown)
        val html = shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView2)).lastLoadDataWithBaseURL
        // The body's line break reaches the web view as <br> while the bold tag is kept; on
        // failure the assertion prints the loaded HTML.
        assertTrue(html.data, "Rack off <b>lees</b><br>then top up" in html.data)
        shadowOf(page).clickMenuItem(android.R.id.home)
        assertTrue(page.isFinishing)
        // Leaving through the home item sets no result, so the screen reports Android's default
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
    }

    @Test
    fun actionableInstructionsTellWhetherTheActionWasTaken() {
        // The fruit-processing screen finishes itself unless the page was left through its action.
        val intent = ActionableInstructionsActivity.createIntent(app, "Instructions", "Check the bins", "Locations", "Continue")
        val page = open(ActionableInstructionsActivity::class.java, intent)
        val action = page.findViewById<Button>(R.id.buttonsBar)
        assertTrue(action.isShown && action.text.toString() == "Continue")
        action.performClick()
        assertTrue(page.isFinishing)
        assertEquals(100, shadowOf(page).resultCode)
        assertTrue(shadowOf(page).resultIntent.getBooleanExtra("dismissedWithAction", false))

        val left = open(ActionableInstructionsActivity::class.java, intent)
        left.onBackPressed()
        assertTrue(left.isFinishing)
        // With a default of true, this passes only when Back still returns the extra, set to
        // false.
        assertFalse(shadowOf(left).resultIntent.getBooleanExtra("dismissedWithAction", true))
    }
}
