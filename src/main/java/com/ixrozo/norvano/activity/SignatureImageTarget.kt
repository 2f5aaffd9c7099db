/*
 * Acts as the Glide target for a downloaded signature. It always hides the progress indicator when
 * a load ends. It draws the bitmap into SignatureActivity unless the user already cleared the pad.
 * On failure it asks the activity to offer a retry or a clear.
 */
package com.ixrozo.norvano.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.ui.binding.InkScreenBinding
import com.ixrozo.norvano.setGoneWhen
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class SignatureImageTarget(
    private val binding: InkScreenBinding,
    private val activity: SignatureActivity
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        showBitmap(resource, transition)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        binding.loadingProgress.setGoneWhen(true)
        // The dialog lets the user reload or wipe the pad after a failed download.
        activity.showClearDialog()
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        binding.loadingProgress.setGoneWhen(true)
    }

    fun showBitmap(resource: Bitmap, transition: Transition<in Bitmap>?) {
        binding.loadingProgress.setGoneWhen(true)

        // The cleared flag keeps a download that finishes after the pad was wiped from redrawing
        // it. The transition is not used.
        if (!activity.cleared) {
            activity.drawBitmap(resource)
        }
    }
}
