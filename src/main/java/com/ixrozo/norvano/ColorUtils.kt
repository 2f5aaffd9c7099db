/*
 * Resolves a color resource and scales its alpha channel by a factor, clamping the factor to 0..1
 * first; withAlpha is a plain alias.
 */
package com.ixrozo.norvano

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat

abstract class ColorUtils {

    companion object ColorHelper {

        /**
         * Multiplies the existing alpha rather than replacing it, with rounding: alpha 200 with
         * factor 0.5 gives 100.
         */
        private fun applyAlpha(color: Int, alpha: Float): Int =
            Color.argb(
                Math.round(Color.alpha(color) * alpha),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )

        fun withAlpha(context: Context, colorRes: Int, alpha: Float): Int = resolveColorWithAlpha(context, colorRes, alpha)

        fun resolveColorWithAlpha(context: Context, colorRes: Int, alpha: Float): Int {
            val clampedAlpha = kotlin.math.max(kotlin.math.min(1f, alpha), 0f)
            val baseColor = ContextCompat.getColor(context, colorRes)
            return applyAlpha(baseColor, clampedAlpha)
        }
    }
}
