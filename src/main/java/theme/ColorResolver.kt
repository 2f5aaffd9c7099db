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
    @ColorInt
    fun resolve(@ColorRes id: Int): Int = App.appContext.let { c ->
        // A theme attribute (R.attr.surface) is read from the app's theme, a colour resource as it is.
        if (c.resources.getResourceTypeName(id) != "attr") ContextCompat.getColor(c, id)
        else TypedValue().also { c.theme.resolveAttribute(id, it, true) }.let { if (it.resourceId != 0) ContextCompat.getColor(c, it.resourceId) else it.data }
    }

    fun colorDrawable(@ColorRes id: Int): Drawable = ColorDrawable(resolve(id))

    fun colorStateList(@ColorRes id: Int): ColorStateList = ColorStateList.valueOf(resolve(id))
}
