/*
 * Shows an error state with an icon, a title, a description, an action button and, for the no-data
 * case, an info line with an inline icon. Setting error binds content by error type and shows the
 * view, or fades it out and removes it from layout when null. The button calls whatever
 * onActionButtonPressed holds at click time. The view starts hidden and transparent, and text
 * sizes and the subtitle colour are applied again on each attach.
 */
package com.ixrozo.norvano

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.HeaderBinding2

class WorkOrdersErrorView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {


    /**
     * Inflated by ErrorViewInflater on first access, which happens in init.
     */
    private val binding: HeaderBinding2 by lazy(ErrorViewInflater(this))

    private var actionButtonCallback: (() -> Unit)? = null

    /**
     * Every assignment, even of the same value, rebinds the content and restarts the fade.
     */
    var error: AppError? = null
        set(value) {

            field = value

            showError(value)
        }

    var reSubmitType: String = ""

    /**
     * Reads and writes the same callback the button listener invokes, so it can be set after init.
     */
    var onActionButtonPressed: (()  -> Unit)?
        get() = this.actionButtonCallback
        set(value) {
            actionButtonCallback = value
        }

    init {

        binding.filterCreate.apply {

            setText(getString(R.string.txt_retry))

            visibility = View.VISIBLE

            setOnClickListener { actionButtonCallback?.invoke() }
        }

        // Hidden until an error is set.
        alpha = 0f
        visibility = View.GONE

        binding.valueText.apply {

            val formatString = getString(R.string.txt_work_orders_some_data, "[icon]")
            // Position of the placeholder in the formatted text; the image span below covers the
            // one character at that index.
            val iconIndex = formatString.indexOf("[icon]")

            // The placeholder is replaced by a single character that the icon span covers
            val displayText = formatString.replace("[icon]", " ")
            val spannable = SpannableString(displayText)

            val drawable = R.drawable.ic_explore.getTintedDrawable(R.color.secondary_icon)

            // 14dp icon size; at density 3 it is 42px, and 14px when resources are not available.
            val size = App.appContext.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, it.displayMetrics).toInt()
            } ?: 14

            drawable.setBounds(0, 0, size, size)

            // ALIGN_BOTTOM lines the icon up with the bottom of the text line instead of the
            // baseline.
            spannable.setSpan(ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), iconIndex, iconIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            setText(spannable)
        }
    }

    /**
     * infoVisibility affects only the info line; the icon, title, subtitle and button text are
     * rebound on every call.
     */
    private fun bindContent(@DrawableRes drawable: Int, @StringRes topString: Int, @StringRes bottomString: Int, @StringRes buttonText: Int, infoVisibility: Int) {

        binding.apply {

            iconImage.setImageResource(drawable)
            titleText.setText(getLocalizedString(topString))
            subtitleText.setText(getLocalizedString(bottomString))
            filterCreate.setText(getLocalizedString(buttonText))
            valueText.setVisibility(infoVisibility)
        }
    }

    /**
     * ms defaults to 0, and the setter passes none, so the change runs through the animator with
     * no delay.
     */
    private fun showError(appError: AppError?, ms: Long = 0) {

        var alpha = 0f

        if (appError != null) {

            alpha = 1f
            visibility = View.VISIBLE

            // Only NoDataError shows the info line (valueText) and offers "view more" instead of
            // retry.
            when(appError) {
                is AppError.WrappedError  -> bindContent(R.drawable.network_error_animated, R.string.txt_connection_error, R.string.txt_connection_error_desc, R.string.txt_retry, View.GONE)
                is AppError.NoDataError   -> bindContent(R.drawable.ic_explore_large, R.string.txt_work_orders_no_data, R.string.txt_work_orders_no_data_desc, R.string.txt_view_more, View.VISIBLE)
                else                      -> bindContent(R.drawable.ic_error, R.string.txt_generic_error, R.string.txt_generic_error_desc, R.string.txt_retry, View.GONE)
            }
        }

        // The end action checks the captured target, so a fade-out ends with GONE while a fade-in
        // leaves the VISIBLE set above.
        animate().alpha(alpha).setDuration(ms).withEndAction {

            if (alpha == 0f)
                visibility = View.GONE
        }.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        binding.apply {

            // Set on every attach, so these sizes override those in the layout.
            titleText.setTextSize(17f)
            subtitleText.setTextSize(14f)

            subtitleText.setTextColor(ContextCompat.getColor(context, R.color.primary_text))
        }
    }
}
