/*
 * Shows a scanned barcode value in an inflated list-item layout and animates it in and out.
 * animateShow sets the text, shrinks and tilts the check icon, fades the root layout to 0.9, and
 * grows the icon back over 400 ms before calling its callback. animateHide fades the root layout
 * to zero after an optional delay, then calls its callback.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ListItemBinding3

open class BarcodeFoundView : ConstraintLayout {
    /**
     * The binding is lazy, but the field initializers below read it, so inflation into this view
     * happens during construction.
     */
    private val binding by lazy { ListItemBinding3.inflate(LayoutInflater.from(context), this, true) }
    private val checkIcon: ImageView = binding.editPen
    private val middleLabel: TextView = binding.itemUom
    private val valueLabel: TextView = binding.itemName
    private val rootLayout: ConstraintLayout = binding.itemLayout

    constructor(context: Context) : super(context) {
        if (isInEditMode) {
            rootLayout.alpha = 1f
            alpha = 1f
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (isInEditMode) {
            rootLayout.alpha = 1f
            alpha = 1f
        }
    }

    fun animateHide(startDelay: Long = 0, function: (() -> Unit)? = null) {
        rootLayout.animate()
            .alpha(0f).setStartDelay(startDelay)
            .setDuration(250)
            .withEndAction {
                function?.invoke()
            }.start()

    }

    fun animateShow(barcode: String, function: (() -> Unit)?) {
        valueLabel.text = barcode
        checkIcon.scaleX = 0.5f
        checkIcon.scaleY = 0.5f
        checkIcon.rotation = -45f
        rootLayout.animate().alpha(0.9f).setDuration(250).start()
        checkIcon.animate().scaleX(1f).scaleY(1f).rotation(0f).setDuration(400).withEndAction {
            function?.invoke()
        }.start()
    }
}
