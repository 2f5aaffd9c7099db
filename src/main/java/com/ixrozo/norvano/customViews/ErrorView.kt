/*
 * An overlay that shows an error as icon, title, prompt and action button, appearing by fading its
 * alpha to 1 and hiding by fading to 0. showError maps an ErrorState to a Config, and applyConfig
 * fills the views and starts the fade. When the fade ends, the button is enabled only if the
 * target alpha is visible. While nearly transparent, the view intercepts touches from its children
 * but does not consume them.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.GuidelineButtonImageBinding
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.getLocalizedString

class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr){

    /**
     * actionVisibility is a View visibility constant applied to the button.
     */
    data class Config(@param:DrawableRes val icon: Int, val title: String, val prompt: String, val actionVisibility: Int)

    private val binding by lazy { GuidelineButtonImageBinding.inflate(LayoutInflater.from(context), this, true) }

    var onActionButtonPressed: (() -> Unit)? = null

    private var currentError: ErrorState? = null

    /**
     * Assigning runs showError with no delay; reading returns the last value passed to showError.
     */
    var error: ErrorState?
        get() = currentError
        set(error) {
            showError(error)
        }

    init {
        binding.inputButton.text = getLocalizedString(R.string.retry_text)
    }

    private fun onActionClick() {
        onActionButtonPressed?.invoke()
    }

    /**
     * A null config leaves the previous content in place and only fades.
     */
    private fun applyConfig(config: Config?, actionAlpha: Float, duration: Long) {
        config?.let {
            with (binding) {
                inputImage.setImageResource(it.icon)

                inputTitle.text = it.title
                inputSubTitle.text = it.prompt

                inputButton.visibility = it.actionVisibility
            }
        }

        // With actionAlpha 0 the button is disabled after the fade, so a hidden view cannot
        // trigger the action.
        animate()
            .alpha(actionAlpha)
            .setDuration(duration)
            .withEndAction { binding.inputButton.isEnabled = (actionAlpha > 0.01) }
            .start()
    }

    /**
     * delay is used as the fade duration, not as a wait before it starts.
     */
    fun showError(error: ErrorState?, delay: Long = 0) {

        this.currentError = error

        val noError: Float
        val config: Config?
        if (error != null) {
            noError = 1f

            // A connection failure gets its own texts and a visible button. A MessageState uses
            // its own fields and hides the button. Any other state, including a FailureState with
            // a null or other failure, gets the generic alert with the button.
            config = when {
                error is ErrorState.FailureState && error.failure is AppError.NoConnectionError ->
                    Config(R.drawable.ic_connection_error, ResourceUtils.getString(R.string.connection_error_title),
                            ResourceUtils.getString(R.string.app_br_msg3), View.VISIBLE)

                error is ErrorState.MessageState -> Config(error.iconRes, error.title, error.prompt, View.GONE)

                else -> Config(R.drawable.ic_alert, ResourceUtils.getString(R.string.error_msg),
                        ResourceUtils.getString(R.string.unknown_err_msg), View.VISIBLE)
            }
        } else {
            noError = 0f

            config = null
        }

        applyConfig(config, noError, delay)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        with (binding) {
            inputTitle.textSize = 17f

            inputSubTitle.textSize = 14f
            inputSubTitle.setTextViewColorRes( R.color.regular_text_color)

            // The click listener is set on each attach.
            inputButton.setOnClickListener { onActionClick() }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // When hidden, this returns true, so children such as the button receive no touches.
        return (alpha < 0.01) || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // When hidden, this returns false, so the event is not consumed by this view.
        return (alpha >= 0.01) && super.onTouchEvent(event)
    }

    sealed class ErrorState : Error() {
        class FailureState(val failure: AppError?) : ErrorState()
        /**
         * Only prompt is required; the icon and title default to the network-error ones.
         */
        class MessageState(@param:DrawableRes val iconRes: Int = R.drawable.ic_network_error, val title: String = ResourceUtils.getString(R.string.network_err_title), val prompt: String) : ErrorState()
    }

}
