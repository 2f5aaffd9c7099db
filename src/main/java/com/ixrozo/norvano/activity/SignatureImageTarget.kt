package com.ixrozo.norvano.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.ui.binding.InkScreenBinding
import com.ixrozo.norvano.setGoneWhen
import r3.c_2
import s3.b_2

/**
 * Draws a downloaded signature into SignatureActivity, or offers the clear dialog when loading
 * fails.
 */
class SignatureImageTarget(
    private val binding: InkScreenBinding,
    private val activity: SignatureActivity
) : c_2<Bitmap>() {

    override fun e(resource: Bitmap, transition: b_2<in Bitmap>?) {
        showBitmap(resource, transition)
    }

    /**
     * Hides the progress bar and offers to clear when the image cannot be loaded.
     */
    override fun g(errorDrawable: Drawable?) {
        super.g(errorDrawable)
        binding.progressBar.setGoneWhen(true)
        activity.showClearDialog()
    }

    override fun j(placeholder: Drawable?) {
        binding.progressBar.setGoneWhen(true)
    }

    fun showBitmap(resource: Bitmap, transition: b_2<in Bitmap>?) {
        // The bar is hidden even when drawing is skipped, so it never stays visible.
        binding.progressBar.setGoneWhen(true)

        if (!activity.cleared) {
            activity.drawBitmap(resource)
        }
    }
}
