/*
 * Card that shows an icon, a subtitle and a title for a failed search, and fades itself in or out.
 * Callers set canContinue and fromBarcode before calling showError, because those flags pick the
 * title text and the continue button state. A null error, or one with no matching branch, fades
 * the view to transparent and leaves its text unchanged.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.DetailCardBinding
import com.ixrozo.norvano.resString

class SearchErrorView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private val binding: DetailCardBinding by lazy(SearchErrorViewInflater(this))

    var error: ErrorState? = null
        private set

    /**
     * Reading binding here forces the lazy inflation during construction, so the layout exists
     * before any other member runs.
     */
    val continueButton: AppCompatButton = binding.imageButton7

    var canContinue: Boolean = false
    var fromBarcode = false

    /**
     * A null isButtonVisible skips the button update and keeps the state that showError applied at
     * its start.
     */
    private fun bindContent(
        @DrawableRes iconRes: Int,
        textSubtitle: String,
        textTitle: String,
        isButtonVisible: Boolean? = null
    ) {
        binding.imageView15.setImageResource(iconRes)
        binding.textView37.text = textSubtitle
        binding.textView38.text = textTitle
        isButtonVisible?.let {
            continueButton.setGoneWhenFlag(isButtonVisible)
        }
    }

    fun showError(error: ErrorState?, duration: Long) {
        continueButton.setGoneWhenFlag(true)
        this.error = error
        // finalAlpha is 1 when content was bound and 0 otherwise. The server-error branch returns
        // 1 early from the let, the offline and count branches end in 1, and any other error
        // yields null, which becomes 0.
        val finalAlpha: Float = error?.let {
            if (error is ErrorState.FailureError) {
                when (error.failure) {
                    is AppError.WrappedError, is AppError.HttpError -> {
                        // Wrapped and HTTP failures show the server-error card, and both the title
                        // and the button flag follow canContinue.
                        bindContent(
                            R.drawable.vc_icon_general_server_error,
                            R.string.cannot_connect_to_intra_trace.resString(),
                            if (canContinue) {
                                R.string.no_results.resString()
                            } else R.string.no_results_scan_barcode.resString(),
                            !canContinue
                        )
                        return@let 1f
                    }
                    else -> {}
                }
            }

            if (error is ErrorState.FailureError && error.failure is AppError.OfflineError) {
                bindContent(
                    R.drawable.vc_icon_general_no_wifi,
                    R.string.no_connection_title.resString(),
                    R.string.no_results_scan_barcode.resString()
                )
                1f
            } else if (error is ErrorState.CountError) {
                val textSubtitle = R.string.cant_find_record_by_count.resString()
                val textTitle = error.count?.let {
                    if (fromBarcode) {
                        R.string.no_results.resString()
                    } else {
                        if (it > 0) {
                            R.string.no_results_search_with_scan_barcode.resString()
                        } else {
                            R.string.no_results_search_with_scan_barcode.resString()
                        }
                    }
                } ?: if (fromBarcode) getLocalizedString(R.string.no_results) else getLocalizedString(R.string.no_results_scan_barcode)
                bindContent(
                    R.drawable.vc_icon_general_no_results,
                    textSubtitle,
                    textTitle,
                    !fromBarcode
                )
                1f
            } else null
        } ?: 0f

        // Only alpha is animated, so the view keeps its layout space even when it is faded out.
        animate().alpha(finalAlpha).setDuration(duration).start()
    }

    /**
     * The text sizes and the title colour are applied on every attach and override whatever the
     * inflated layout set.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        with(binding) {
            textView37.textSize = 17f
            textView38.textSize = 14f
            textView38.setTextColor(ContextCompat.getColor(context, R.color.darkGray))
        }
    }

    /**
     * Extends Error, so it is a Throwable. A FailureError with a null failure matches no branch in
     * showError, so the view fades out.
     */
    sealed class ErrorState : Error() {
        class FailureError(val failure: AppError?) : ErrorState()
        class CountError(val count: Int? = null) : ErrorState()
    }
}
