package com.ixrozo.norvano

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * Measures the soft keyboard: an invisible popup as tall as the window resizes with the keyboard,
 * and the height it loses is reported to the listener as (keyboard height, orientation).
 */
class KeyboardHeightProvider(private val activity: Activity) : PopupWindow(activity) {

    private val popupView = View(activity)
    private var listener: DimensionListener? = null
    private var keyboardHeight = 0

    init {
        contentView = popupView
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        popupView.viewTreeObserver.addOnGlobalLayoutListener { measure() }
    }

    /** Shows the popup once the activity's window can hold it. */
    fun start() {
        val parent = activity.findViewById<View>(android.R.id.content)
        if (!isShowing && parent.windowToken != null) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun setListener(listener: DimensionListener?) {
        this.listener = listener
    }

    fun close() {
        listener = null
        dismiss()
    }

    private fun measure() {
        val visible = Rect()
        popupView.getWindowVisibleDisplayFrame(visible)
        val height = (activity.window.decorView.height - visible.bottom).coerceAtLeast(0)
        if (height != keyboardHeight) {
            keyboardHeight = height
            listener?.onSizeChanged(height, activity.resources.configuration.orientation)
        }
    }
}
