/*
 * Full-block error overlay that maps an error state to an icon, a title, a prompt and the action
 * button's visibility, then fades itself. showError, also reached through the error setter, stores
 * the state, fills the views only for a non-null state, and animates alpha to 1 or 0. While alpha
 * is below 0.01, the view intercepts touches so its children never get them, then reports them as
 * not handled so they are not consumed here.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.GuidelineButtonImageBinding

class BlockErrorView : ConstraintLayout {
    private val binding: GuidelineButtonImageBinding by lazy(BlockErrorViewBindingInflater(this))
    private val errorImage: ImageView = binding.inputImage
    private val errorTitle: TextView = binding.inputTitle
    private val errorPrompt: TextView = binding.inputSubTitle
    private val actionButton: Button = binding.inputButton
    /**
     * Backing value for error, written only by showError.
     */
    private var currentError: ErrorView2.ErrorState? = null

    var onActionButtonPressed: (() -> Unit)? = null

    /**
     * Display content for one error state, where actionVisibility is a View visibility constant.
     */
    data class ErrorData(val icon: Int, val title: String, val prompt: String, val actionVisibility: Int)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        actionButton.text = ResourceUtils.resolveString(R.string.expand_view)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        errorTitle.textSize = 17f
        errorPrompt.textSize = 14f
        errorPrompt.setTextColor(ContextCompat.getColor(context, R.color.mid_and_dark_gray))
        // The listener reads onActionButtonPressed at click time, so the callback can be replaced
        // at any point.
        actionButton.setOnClickListener {
            onActionButtonPressed?.invoke()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (alpha < 0.01) {
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (alpha < 0.01) {
            false
        } else {
            super.onTouchEvent(event)
        }
    }

    var error: ErrorView2.ErrorState?
        get() = currentError
        set(value) {
            showError(value)
        }

    /**
     * With null, the views keep their last content and only fade out. The default durationMs of 0,
     * which the error setter always uses, applies the change at once.
     */
    fun showError(error: ErrorView2.ErrorState?, durationMs: Long = 0) {
        var targetAlpha = 0f
        currentError = error

        if (error != null) {
            targetAlpha = 1f
            // NoData, NoConnection and Unknown hide the button and share the no-data title.
            // Unknown also has its own icon. Any unlisted state gets the generic failure content
            // with the button shown.
            val data = when (error) {
                is ErrorView2.ErrorState.Failure -> {
                    // A failure wrapping another error gets the contact-support prompt, and any
                    // other failure gets the generic description.
                    if (error.failure is AppError.WrappedError) {
                        ErrorData(
                            R.drawable.ic_failure,
                            ResourceUtils.resolveString(R.string.error_message),
                            ResourceUtils.resolveString(R.string.need_asistance_contact_support),
                            View.VISIBLE
                        )
                    } else {
                        ErrorData(
                            R.drawable.img_failure_default,
                            ResourceUtils.resolveString(R.string.aw_damn),
                            ResourceUtils.resolveString(R.string.unexpectedErrorDescription),
                            View.VISIBLE
                        )
                    }
                }
                is ErrorView2.ErrorState.NoData ->
                    ErrorData(
                        R.drawable.error_glas_sad,
                        ResourceUtils.resolveString(R.string.no_data),
                        ResourceUtils.resolveString(R.string.no_data_description),
                        View.GONE
                    )
                is ErrorView2.ErrorState.NoConnection ->
                    ErrorData(
                        R.drawable.error_glas_sad,
                        ResourceUtils.resolveString(R.string.no_data),
                        ResourceUtils.resolveString(R.string.no_connection),
                        View.GONE
                    )
                is ErrorView2.ErrorState.Unknown ->
                    ErrorData(R.drawable.empty_img_unknown,
                        ResourceUtils.resolveString(R.string.no_data),
                        ResourceUtils.resolveString(R.string.unknown_error),
                        View.GONE
                    )
                else ->
                    ErrorData(
                        R.drawable.img_failure_default,
                        ResourceUtils.resolveString(R.string.aw_damn),
                        ResourceUtils.resolveString(R.string.unexpectedErrorDescription),
                        View.VISIBLE
                    )
            }
            errorImage.setImageResource(data.icon)
            errorTitle.text = data.title
            errorPrompt.text = data.prompt
            actionButton.visibility = data.actionVisibility
        }

        // The enabled flag changes only when the animation ends. A fade-in leaves the button as it
        // was until alpha reaches 1, and a fade-out to 0 then disables it, because 0 is not above
        // 0.01.
        animate().alpha(targetAlpha).setDuration(durationMs).withEndAction {
            actionButton.isEnabled = targetAlpha > 0.01
        }.start()
    }
}
