package theme

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ixrozo.norvano.App

/**
 * Colour resources read through the application context, for code that has no context of its own.
 */
object ColorResolver {
    @ColorInt
    fun resolve(@ColorRes id: Int): Int = ContextCompat.getColor(App.appContext, id)

    fun colorDrawable(@ColorRes id: Int): Drawable = ColorDrawable(resolve(id))

    fun colorStateList(@ColorRes id: Int): ColorStateList = ColorStateList.valueOf(resolve(id))
}
