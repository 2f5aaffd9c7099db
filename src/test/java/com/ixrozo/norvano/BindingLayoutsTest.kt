package com.ixrozo.norvano

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each view binding in the build inflates its layout through its own inflate() and finds every view it binds. */
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val dir = File(javaClass.classLoader!!.getResource("app/ui/binding")!!.toURI())
        val failures = dir.list()!!.filter { it.endsWith(".class") && '$' !in it }.sorted().mapNotNull { file ->
            val binding = Class.forName("app.ui.binding." + file.removeSuffix(".class"))
            val inflate = binding.methods.filter { it.name == "inflate" && Modifier.isStatic(it.modifiers) }
                .maxByOrNull { it.parameterCount } ?: return@mapNotNull null
            // (inflater), (inflater, parent) or (inflater, parent, attachToParent)
            val args = arrayOf<Any?>(inflater, FrameLayout(context), false).copyOf(inflate.parameterCount)
            try {
                inflate.invoke(null, *args)
                null
            } catch (e: InvocationTargetException) {
                "${binding.simpleName}: ${e.cause}"
            }
        }
        assertEquals("", failures.joinToString("\n"))
    }
}
