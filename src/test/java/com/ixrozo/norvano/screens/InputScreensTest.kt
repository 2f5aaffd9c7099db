package com.ixrozo.norvano.screens

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import app.form.InputField
import com.ixrozo.norvano.R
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

/** J55: the shared input screens hand the entered value back to the screen that asked for it. */
@RunWith(RobolectricTestRunner::class)
class InputScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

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
        keypad.findViewById<View>(R.id.clearButton).performClick()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertFalse(keypad.isFinishing)

        ShadowDialog.getLatestDialog().dismiss()
        repeat(3) { keypad.findViewById<View>(R.id.enterButton).performClick() }
        key(keypad, "4"); key(keypad, "2"); key(keypad, "."); key(keypad, "5")
        keypad.findViewById<View>(R.id.clearButton).performClick()
        assertTrue(keypad.isFinishing)
        assertEquals(100, shadowOf(keypad).resultCode)
        assertEquals("42.5", shadowOf(keypad).resultIntent.getStringExtra("numericInputValue"))
    }

    @Test
    fun textInputReturnsTheTypedText() {
        val screen = open(MultiTextInputActivity::class.java, MultiTextInputActivity.createIntent(app, "", "Note", "Add a note"))
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        screen.findViewById<EditText>(R.id.input).setText("Racked off lees")
        shadowOf(screen).clickMenuItem(R.id.action_save_input_text)
        assertTrue(screen.isFinishing)
        assertEquals(100, shadowOf(screen).resultCode)
        assertEquals("Racked off lees", shadowOf(screen).resultIntent.getStringExtra("value"))
    }
}
