package com.ixrozo.norvano

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.io.File
import norvano.server.NorvanoServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): starts stubs/server on a loopback port,
 * opens the launcher activity that the manifest names and follows the activities the program
 * starts, printing each screen's visible text and writing a PNG of it to target/start/. Given
 * -Dstart.user and -Dstart.password (and -Dstart.url, by default this server's URL, or a customer
 * code -Dstart.customer) it types them into the sign-in form. The customer-code lookup and the
 * sign-on page are this server's (-Dnorvano.lookupHost and -Dnorvano.signOnUrl change them).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartRun {

    private val out = File("target/start").apply { mkdirs() }
    private var screen = 0

    @Test
    fun run() {
        val server = NorvanoServer(port = Integer.getInteger("server.port", 0)).start()
        try {
            val url = System.getProperty("start.customer") ?: System.getProperty("start.url") ?: server.apiUrl
            System.getProperty("norvano.lookupHost") ?: System.setProperty("norvano.lookupHost", server.origin)
            System.getProperty("norvano.signOnUrl") ?: System.setProperty("norvano.signOnUrl", "${server.origin}/sso")
            val user = System.getProperty("start.user")
            val password = System.getProperty("start.password")
            println("stubs/server: ${server.apiUrl} (user anna, password cellar2024)")

            val app = RuntimeEnvironment.getApplication()
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val launcher = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
            var activity: Activity = start(Intent(launch).setClassName(app, launcher))
            var typed = false
            repeat(8) {
                show(activity)
                var next = awaitNextActivity(activity, 3_000)
                if (next == null && !typed && user != null && password != null && signIn(activity, url, user, password)) {
                    typed = true
                    show(activity)
                    tap(activity, "btnLogin")
                    next = awaitNextActivity(activity, TestSession.WAIT_CEILING_MS)
                }
                activity = start(next ?: return)
            }
        } finally {
            server.stop()
        }
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper while the program works (its requests run on other threads). */
    private fun awaitNextActivity(activity: Activity, timeoutMs: Long): Intent? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    /** Opens the server-URL form from the sign-in screen and types into each field, as a finger on it focuses it; false when there is none. */
    private fun signIn(activity: Activity, url: String, user: String, password: String): Boolean {
        if (find(activity, "afTextUrl") == null) tap(activity, "tvSelfHost")
        shadowOf(Looper.getMainLooper()).idle()
        val fields = listOf("afTextUrl" to url, "afTextUsername" to user, "afTextPassword" to password)
        for ((name, value) in fields) {
            val field = find(activity, name) ?: return false
            editTextIn(field)?.apply { requestFocus(); setText(value) } ?: return false
        }
        shadowOf(Looper.getMainLooper()).idle()
        return true
    }

    /** The view in the screen's front fragment first (the sign-in forms are stacked over each other). */
    private fun find(activity: Activity, idName: String): View? {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        if (id == 0) return null
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty().asReversed()
        return fragments.firstNotNullOfOrNull { it.view?.findViewById<View>(id) } ?: activity.window.decorView.findViewById(id)
    }

    private fun tap(activity: Activity, idName: String) {
        find(activity, idName)?.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun editTextIn(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editTextIn(view.getChildAt(it)) }
        else -> null
    }

    /** Prints the texts the user can see and writes the screen to a PNG. */
    private fun show(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        screen++
        println("== screen $screen: ${activity.javaClass.simpleName} (${activity.title})")
        texts(root).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE); root.draw(this) }
        val file = File(out, "%02d-%s.png".format(screen, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: ${file.path})")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
