package com.ixrozo.norvano

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible

/**
 * A small coloured label over a view (a count or a short word); it pops in and out.
 */
open class Badge @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val badgeTextView: TextView by lazy { BadgeInflater(this)().root }

    fun setColor(@ColorRes color: Int) {
        backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
    }

    fun setTextSize(size: Float) {
        badgeTextView.textSize = size
    }

    fun setTextColor(@ColorRes color: Int) {
        badgeTextView.setTextColor(ContextCompat.getColor(context, color))
    }

    /** The badge's text; setting it shows or hides the badge at once, as setTextWithoutAnimation. */
    var text: CharSequence?
        get() = badgeTextView.text
        set(value) = setTextWithoutAnimation(value)

    /** An empty text hides the badge. */
    fun setTextWithoutAnimation(text: CharSequence?) {
        badgeTextView.text = text
        isInvisible = text.isNullOrEmpty()
    }

    fun popIn(delayMillis: Double) = animatePopIn(delayMillis)

    fun animatePopIn(delayMillis: Double) {
        scaleX = 0f
        scaleY = 0f
        isInvisible = false
        animate().scaleX(1f).scaleY(1f).setStartDelay((delayMillis * 1000).toLong()).setDuration(200).start()
    }

    fun popOut() {
        animate().scaleX(0f).scaleY(0f).setDuration(200).withEndAction { isInvisible = true }.start()
    }
}
