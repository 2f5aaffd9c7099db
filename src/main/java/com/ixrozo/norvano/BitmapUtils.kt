package com.ixrozo.norvano

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class BitmapUtils {
    companion object {
        /** A round marker: the background colour with the icon drawn over it in the foreground colour. */
        fun createPlaceholder(@DrawableRes resId: Int, @ColorInt background: Int, @ColorInt foreground: Int): Bitmap {
            val context = App.appContext
            val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, context.resources.displayMetrics).toInt()
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = background })
            ContextCompat.getDrawable(context, resId)?.mutate()?.let { icon ->
                DrawableCompat.setTint(icon, foreground)
                val inset = size / 5
                icon.setBounds(inset, inset, size - inset, size - inset)
                icon.draw(canvas)
            }
            return bitmap
        }
    }
}
