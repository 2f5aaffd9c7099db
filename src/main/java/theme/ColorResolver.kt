package theme

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ixrozo.norvano.App

/**
 * Colour resources read through the application context, for code that has no context of its own.
 */
object ColorResolver {
    /** A colour resource, or a theme attribute (R.attr) read from the app's theme (the manifest's). */
    @ColorInt
    fun resolve(@ColorRes id: Int): Int {
        val context = App.appContext
        if (context.resources.getResourceTypeName(id) != "attr") return ContextCompat.getColor(context, id)
        val value = TypedValue()
        context.resources.newTheme().apply { applyStyle(context.applicationInfo.theme, true) }.resolveAttribute(id, value, true)
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    fun colorDrawable(@ColorRes id: Int): Drawable = ColorDrawable(resolve(id))

    fun colorStateList(@ColorRes id: Int): ColorStateList = ColorStateList.valueOf(resolve(id))
}
