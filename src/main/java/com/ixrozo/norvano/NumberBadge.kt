/*
 * Shows a number in a badge with an optional lower and upper bound. Numbers outside the range hide
 * the badge, and numbers above the upper bound show as capped text. Each setter updates the text
 * and visibility at once. animateToNumber pops the badge in or out instead of switching it
 * directly.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.view.isInvisible

class NumberBadge@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): Badge(context, attrs) {

    init {
        disableClipping()
    }

    /**
     * With the default of 1, a count of 0 hides the badge.
     */
    var minNumber: Int? = 1
        set(value) {
            field = value
            setTextOfBadge(numberText)
            updateVisibility()
        }

    var maxNumber: Int? = null
        set(value) {
            field = value
            // Assigning number to itself runs its setter again, so the text is rebuilt with the
            // new cap.
            number = number
        }

    private var currentNumber: Int? = null

    var number: Int?
        get() = currentNumber
        set(value) {
            currentNumber = value
            setTextOfBadge(numberText)
            updateVisibility()
        }

    fun disableClipping() {
        clipChildren = false
        clipToPadding = false
    }

    fun animateToNumber(value: Int? = null,
                        delayMillis: Double = 0.0,
                        alwaysAnimate: Boolean = false) {
        // A hidden badge only pops in when the new value is in range; otherwise it stays hidden
        // and keeps its old number.
        if (isInvisible) {
            applyNumber(value, delayMillis)
        } else {
            if (number == value && !alwaysAnimate) return
            if (isWithinRange(value)) {
                currentNumber = value
                super.popIn(delayMillis)
                // The text changes after the same delay as the pop-in, so the old text is not
                // replaced before the animation starts.
                context.postWithDelay(delayMillis.toFloat()) { setTextOfBadge(numberText) }
            } else {
                // For an out-of-range value, the badge pops out and currentNumber keeps its
                // previous value.
                popOut()
            }
        }
    }

    private fun applyNumber(value: Int?, delayMillis: Double) {
        if (!isWithinRange(value)) return
        currentNumber = value
        setTextOfBadge(numberText)
        super.animatePopIn(delayMillis)
    }

    private fun updateVisibility() {
        setInvisibleWhen(!isWithinRange(number))
    }

    private fun isWithinRange(value: Int?): Boolean {
        // A null value is always out of range, because hideWhenEmpty is true. For example, with
        // minNumber 1, a value of 0 returns false and 5 returns true.
        if (hideWhenEmpty && value == null) {
            return false
        }
        val minNumber = minNumber ?: return true
        val number = value ?: return true
        return number >= minNumber
    }

    private val numberText: CharSequence? get() {
        val number = number ?: return null
        val maxNumber = maxNumber
        if (maxNumber != null) {
            // For example, with maxNumber 99, a number of 150 shows as "99+".
            if(number > maxNumber) {
                return "$maxNumber+"
            }
            return number.toString()
        }
        return number.toString()
    }

    private val hideWhenEmpty = true

    private fun setTextOfBadge(text: CharSequence?) {
        this.badgeTextView.text = text
        // A single character makes the width equal to the height, so the badge is square. Longer
        // text widens it.
        this.layoutParams.width = if (badgeTextView.text?.length == 1) {
            this.layoutParams.height
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
