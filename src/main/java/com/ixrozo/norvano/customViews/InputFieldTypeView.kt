/*
 * Wraps a card whose title, icon, footer value and error indicator come from an inflated binding,
 * and tracks a Normal or Error state. Setting state to a different value runs the matching
 * LabelAnimator call on the error view. setText resizes the title, shows or hides the footer and,
 * for mandatory fields, returns a non-empty value to Normal. setMandatory sets the flag and the
 * marker together, while assigning mandatory directly changes only the flag.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import androidx.cardview.widget.CardView
import animation.LabelAnimator
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.setGoneWhen
import app.ui.binding.InputFieldTypeBinding
import app.ui.setTextSizeSp
import com.ixrozo.norvano.getLocalizedString

class InputFieldTypeView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    enum class State {
        Normal, Error
    }

    /**
     * Inflated and attached to this card on first access, so every child lookup goes through this
     * lazy value.
     */
    private val binding: InputFieldTypeBinding by lazy { InputFieldTypeBinding.inflate(LayoutInflater.from(context), this, true) }
    var mandatory = false

    var state = State.Normal
        set(newValue) {
            // Animations run only on a real change; assigning the current state again does nothing
            // visible.
            if (field != newValue) {
                if (newValue == State.Normal) {
                    hideError()
                } else {
                    showError()
                }
            }

            field = newValue
        }

    private fun hideError() {
        LabelAnimator.fadeOut(binding.errorView, 400, DecelerateInterpolator())
    }

    private fun clearErrorIfFilled(s: String) {
        if (mandatory && s.length > 0) {
            state = State.Normal
        }
    }

    private fun showError() {
        LabelAnimator.fadeTo(binding.errorView, 400, DecelerateInterpolator(), 0.1f)
    }

    fun setText(newValue: String, shouldAnimate: Boolean) {
        // Empty text grows the title from 12 to 20 sp, and non-empty text shrinks it from 20 to 12
        // sp.
        val oldSize = if (newValue.isEmpty()) 12f else 20f
        val newSize = if (newValue.isEmpty()) 20f else 12f

        // Animates only while the footer is still empty, so a first value animates but replacing
        // one value with another sets the size at once.
        if (shouldAnimate && binding.footerText.text.isEmpty()) {
            LabelAnimator.animateTextSize(binding.tvTitle, oldSize, newSize)
        } else {
            binding.tvTitle.setTextSizeSp(newSize)
        }

        binding.footerText.apply {
            text = newValue
            setGoneWhen(newValue.isEmpty())
        }

        clearErrorIfFilled(newValue)
    }

    fun setTitleAndIcon(title: String, icon: Int) {
        binding.tvTitle.text = title
        binding.iconImage.setImageResource(icon)
    }

    /**
     * Renamed on the JVM because the mandatory property already generates a setMandatory(Boolean)
     * setter with the same signature.
     */
    @JvmName("setMandatoryShown")
    fun setMandatory(mandatory: Boolean) {
        binding.tvMandatory.setGoneWhen(!mandatory)
        this.mandatory = mandatory
    }
}
