package com.ixrozo.norvano

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

object BitmapUtils {
    /** The icon of the scan buttons. */
    fun scanIconRes(): Int = R.drawable.barcode

    /** The same scan icon, as the live search panel reads it. */
    val themeIconRes: Int get() = scanIconRes()

    /**
     * The image file at [path] decoded at a power-of-two sample size that keeps it at least
     * [width] x [height], as small icons of large pictures are made; null when it can't be read.
     */
    fun decodeSampled(path: String, width: Int, height: Int): Bitmap? {
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        return android.graphics.BitmapFactory.decodeFile(path, android.graphics.BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /**
     * Turns a photo upright from its EXIF orientation (rotations and mirrorings); recycle frees the
     * source when a new bitmap was made.
     */
    fun rotateBitmap(bitmap: Bitmap, orientation: Int, recycle: Boolean): Bitmap {
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> { matrix.setRotate(180f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.setRotate(90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.setRotate(-90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
            else -> return bitmap
        }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (recycle && rotated != bitmap) bitmap.recycle()
        return rotated
    }

    /**
     * A map marker: a disc in the background colour with the art of resId drawn over it in the
     * foreground colour.
     */
    fun createPlaceholder(resId: Int, background: Int, foreground: Int): Bitmap {
        val art = androidx.core.content.ContextCompat.getDrawable(App.appContext, resId)?.mutate()
        val size = maxOf(art?.intrinsicWidth ?: 0, art?.intrinsicHeight ?: 0).takeIf { it > 0 } ?: 48
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply { color = background }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        art?.apply {
            setBounds(0, 0, size, size)
            setTint(foreground)
            draw(canvas)
        }
        return bitmap
    }
}

fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int, filter: Boolean): Bitmap =
    Bitmap.createScaledBitmap(bitmap, width, height, filter)
