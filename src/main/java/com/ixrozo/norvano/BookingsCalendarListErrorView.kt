/*
 * Error view for a bookings calendar list, built on ProductErrorView's image, title, prompt and
 * action button. showError cancels any running fade, makes the view opaque, enables the button,
 * then fills in content for the given error. For null it shows the no-bookings image with the
 * texts faded and the button hidden. fadeOut disables the button at once and then fades the whole
 * view.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.View

class BookingsCalendarListErrorView : ProductErrorView {

    override val animationDuration = 180L

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        actionButton.text = ResourceUtils.resolveString(R.string.expand_view)
    }

    fun fadeOut(animated: Boolean) {
        actionButton.isEnabled = false
        if (animated) {
            animate().alpha(0f).setDuration(animationDuration).start()
        } else {
            animate().alpha(0f).setDuration(0).start()
        }
    }

    fun showError(appError: AppError?, animated: Boolean) {
        // Cancelling first keeps a pending fadeOut from overriding the alpha set on the next line.
        animate().cancel()
        alpha = 1f
        actionButton.isEnabled = true
        error = appError
        if (appError != null) {
            when (appError) {
                is AppError.WrappedError -> {
                    image.setImageResource(R.drawable.ic_failure)
                    titleTextView.text = ResourceUtils.resolveString(R.string.error_message)
                    promptTextView.text = ResourceUtils.resolveString(R.string.need_asistance_contact_support)
                    actionButton.visibility = View.VISIBLE
                }
                is AppError.NoDataError -> {
                    image.setImageResource(R.drawable.img_no_bookings)
                    titleTextView.text = ResourceUtils.resolveString(R.string.no_data)
                    promptTextView.text = ResourceUtils.resolveString(R.string.mo_calendar_no_entries)
                    actionButton.visibility = View.GONE
                }
                else -> {
                    val error = appError
                    // Only an HTTP error whose response is a validation error shows that
                    // response's message, and all other errors get the generic list description.
                    val description = if (error !is AppError.HttpError || error.response !is ValidationResult.Error) {
                        ResourceUtils.resolveString(R.string.list_error_description)
                    } else {
                        error.response.message
                    }
                    promptTextView.text = description
                    image.setImageResource(R.drawable.img_failure_default)
                    titleTextView.text = ResourceUtils.resolveString(R.string.aw_damn)
                    actionButton.visibility = View.VISIBLE
                }
            }

            if (animated) {
                titleTextView.fadeTo(to = 1f, duration = animationDuration)
                promptTextView.fadeTo(to = 1f, duration = animationDuration)
            } else {
                titleTextView.alpha = 1f
                promptTextView.alpha = 1f
            }
        } else {
            // The texts keep their last content but are faded to zero, so only the image remains
            // visible.
            image.setImageResource(R.drawable.img_no_bookings)
            if (animated) {
                titleTextView.animateFade(duration = animationDuration)
                promptTextView.animateFade(duration = animationDuration)
            } else {
                titleTextView.alpha = 0f
                promptTextView.alpha = 0f
            }
            actionButton.visibility = View.GONE
        }
    }
}
