package com.ixrozo.norvano

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import android.widget.FrameLayout
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Each view binding in the build inflates its layout through its own inflate() and finds every view it binds
 *  (in an activity, as the screens do, so that layouts hosting a fragment get it). */
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        val leftOut = File("build/excluded-sources.txt").readLines().map { it.substringBeforeLast('.') }.toSet()
        val dir = File(javaClass.classLoader!!.getResource("app/ui/binding")!!.toURI())
        val failures = dir.list()!!.filter { it.endsWith(".class") && '$' !in it }.sorted().mapNotNull { file ->
            val binding = Class.forName("app.ui.binding." + file.removeSuffix(".class"))
            val inflate = binding.methods.filter { it.name == "inflate" && Modifier.isStatic(it.modifiers) }
                .maxByOrNull { it.parameterCount } ?: return@mapNotNull null
            val context = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
            context.setTheme(R.style.AppTheme)
            val inflater = LayoutInflater.from(context)
            // (inflater), (inflater, parent) or (inflater, parent, attachToParent)
            val args = arrayOf<Any?>(inflater, FrameLayout(context), false).copyOf(inflate.parameterCount)
            try {
                inflate.invoke(null, *args)
                null
            } catch (e: InvocationTargetException) {
                val cause = generateSequence(e.cause) { it.cause }.last()
                // a fragment that the layout hosts may still be left out of the build (README)
                if (cause is ClassNotFoundException && cause.message!!.replace('.', '/') in leftOut) null
                else "${binding.simpleName}: $cause"
            }
        }
        assertEquals("", failures.joinToString("\n"))
    }
}
