/*
 * A full-screen error panel that maps an ErrorState to an icon, two texts and an optional action
 * button, then fades itself in or out. Setting error or calling updateError stores the state,
 * fills the binding through showState, then animates alpha to 1 for a state or to 0 for null. The
 * init block touches the binding, so the layout is inflated during construction. Button taps go to
 * onActionButtonPressed, if it is assigned.
 */
package com.ixrozo.norvano

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.GuidelineButtonImageBinding

class ErrorView2(context: Context) : ConstraintLayout(context){
    /**
     * Inflates the layout with this view as its parent and attaches it. The init block is the
     * first reader, so inflation happens in the constructor.
     */
    private val binding by lazy {
        GuidelineButtonImageBinding.inflate(
            LayoutInflater.from(context),
            this,
            true)
    }

    var onActionButtonPressed:(() -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        with(binding){
            // showState writes the title into inputSubTitle and the subtitle into inputTitle, so
            // the larger 17sp size goes on the title text.
            inputSubTitle.setTextSize(17f)
            inputTitle.setTextSize(14f)
            inputTitle.setTextColor(ContextCompat.getColor(context, R.color.primaryDarker))
        }
    }

    init {
        id = View.generateViewId()
        with(binding){
            inputButton.text = getLocalizedString(R.string.fake_cta_title)
            inputButton.setOnClickListener {
                onActionButtonPressed?.invoke()
            }
        }
    }

    /**
     * These states are Throwable subclasses. Only Failure carries data; updateError tells the
     * others apart by type alone.
     */
    sealed class ErrorState : Error(){
        class Failure(val failure: AppError) : ErrorState()
        class NoData : ErrorState()
        class NoConnection: ErrorState()
        class Unknown: ErrorState()
        class Maintenance: ErrorState()
        class Unauthorized : ErrorState()
    }

    private var currentError: ErrorState? = null

    /**
     * Setting this goes through updateError with the default zero duration, so the alpha change is
     * immediate.
     */
    var error: ErrorState?
        get() = currentError
        set(value) {
            updateError(value)
        }

    private fun showState(iconRes: Int, title: String, subtitle: String, actionButtonVisibility: Int){
        with(binding){
            inputImage.setImageResource(iconRes)
            inputSubTitle.text = title
            inputTitle.text = subtitle
            inputButton.visibility = actionButtonVisibility
        }
    }

    /**
     * A null state leaves the last icon and texts in place and only fades the view to transparent.
     * NoData and NoConnection share one screen, and Unknown falls to the else branch. The button
     * is visible only for Failure and Unknown.
     */
    fun updateError(errorState: ErrorState?, duration: Long = 0){
        currentError = errorState
        if (errorState != null) {
            when (errorState) {
                is ErrorState.Failure -> {
                    // A WrappedError failure gets its own uncaught-error screen; any other
                    // AppError uses the generic error screen.
                    when (errorState.failure){
                        is AppError.WrappedError -> showState(
                            R.drawable.ic_new_query_rect,
                            getString(R.string.app_error_uncaught_title),
                            getString(R.string.app_error_uncaught_subtitle),
                            View.VISIBLE
                        )
                        else -> showState(
                            R.drawable.ic_error_icon,
                            getString(R.string.app_error_title),
                            getString(R.string.app_error_subtitle),
                            View.VISIBLE
                        )
                    }
                }
                is ErrorState.NoData, is ErrorState.NoConnection -> showState(
                    R.drawable.ic_no_connection_icon,
                    getString(R.string.no_connection_title),
                    getString(R.string.no_connection_subtitle),
                    View.GONE
                )
                is ErrorState.Unauthorized -> showState(
                    R.drawable.ic_id_card,
                    getString(R.string.unauthorized_title),
                    getString(R.string.unauthorized_subtitle),
                    View.GONE
                )
                is ErrorState.Maintenance -> showState(
                    R.drawable.ic_id_card,
                    getString(R.string.maintenance_title),
                    getString(R.string.maintenance_subtitle),
                    View.GONE
                )
                else -> showState(
                    R.drawable.ic_error_icon,
                    getString(R.string.app_error_title),
                    getString(R.string.app_error_subtitle),
                    View.VISIBLE
                )
            }
        }


        val targetAlpha = when(errorState){
            null -> 0f
            else -> 1f
        }

        // The duration is in milliseconds. With 0, the alpha jumps straight to the target.
        animate()
            .alpha(targetAlpha)
            .setDuration(duration)
            .start()
    }
}
