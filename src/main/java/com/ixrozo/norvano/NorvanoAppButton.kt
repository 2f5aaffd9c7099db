/*
 * Button that can stop reacting to touches while staying visible; setUserInteractionEnabled sets a
 * flag checked on every touch event.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton

class NorvanoAppButton(context: Context, attrs: AttributeSet): AppCompatButton(context, attrs) {

    private var interactionEnabled = true

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!interactionEnabled) {
            // Returning false declines the whole gesture, so no pressed state or click follows.
            return false
        }
        return super.onTouchEvent(event)
    }

    fun setUserInteractionEnabled(enabled: Boolean) {
        this.interactionEnabled = enabled
    }

}
