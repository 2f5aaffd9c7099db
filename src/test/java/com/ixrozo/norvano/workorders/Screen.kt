package com.ixrozo.norvano.workorders

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrozo.norvano.TestSession
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests of this area do with a screen: start it, read what it shows, follow where it goes. */
object Screen {

    val app get() = RuntimeEnvironment.getApplication()

    fun <T : Activity> start(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** The texts of the shown views of [activity], dialogs aside. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The first view of [type] under [view], depth first. */
    fun <T : View> first(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { first(view.getChildAt(it), type) }
        else -> null
    }

    /** Taps the shown view under [view] that reads [text]. */
    fun click(view: View, text: String) {
        fun find(v: View): View? = when {
            v.visibility != View.VISIBLE -> null
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        check(find(view)!!.performClick())
    }

    fun shows(activity: Activity, text: String) = texts(activity).any { text in it }

    /** Waits until [activity] shows [text]. */
    fun await(activity: Activity, text: String) =
        runCatching { TestSession.awaitMain { shows(activity, text) } }.getOrElse { throw AssertionError("'$text' not in ${texts(activity)}") }

    /** The screen [activity] starts next, waiting while its requests run. */
    fun next(activity: Activity): Intent {
        var started: Intent? = null
        TestSession.awaitMain { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }
}
