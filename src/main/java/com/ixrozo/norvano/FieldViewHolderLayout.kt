/*
 * Builds a ConstraintLayout that inflates FrameImageBinding into itself and exposes four of its
 * child views. Property initializers run in declaration order, so the lazy binding is first forced
 * by baseStack, after init has set a match-parent width and wrap-content height.
 */
package com.ixrozo.norvano

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.FrameImageBinding

class FieldViewHolderLayout(context: Context) : ConstraintLayout(context) {
    val binding by lazy {
        FrameImageBinding.inflate(
            LayoutInflater.from(context),
            this
        )
    }

    init {
        layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    val baseStack: LinearLayout = binding.linear
    val lockIcon: ImageView = binding.image
    val overlayContainer: ConstraintLayout = binding.constraint
    val alertView: FrameLayout = binding.frame
}
