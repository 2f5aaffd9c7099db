package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.GuidelineButtonImageBinding

/**
 * A reusable view for product operations that cannot be selected
 * Its job is to indicate the failure of an operation to a user, and
 * provide an optional method of resolving the failure.
 */
abstract class ProductErrorView(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    // For each error, this view must be able to provided a title with the reason
    // for the operation being disabled as well as the product's name (if available)
    protected val titleTextView: TextView

    // This view should contain a prompt indicating what choices the user can make
    // by pressing the button (if it's visible)
    protected val promptTextView: TextView

    // This view must also display the action button - which takes the user to the
    // page where the error can be solved. It is hidden for errors where there
    // are no resolutions
    protected val actionButton: Button

    // An optional image that can be shown to indicate the type of error
    protected val image: ImageView

    // A delegate for the view set as the onClick listener for the action button
    var onActionButtonPressed: (() -> Unit)? = null

    // The duration of animations showing and hiding this view to a user
    protected open val animationDuration: Long = 250

    // The error which is currently being displayed
    protected var error: AppError? = null

    /**
     * Inflating with attachToParent true adds the layout's views as children of this view.
     */
    private val binding: GuidelineButtonImageBinding by lazy {
        GuidelineButtonImageBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    }

    /**
     * Reading binding here forces the lazy inflation during construction. The four views therefore
     * exist before any subclass initialiser runs.
     */
    init {
        titleTextView = binding.inputTitle
        promptTextView = binding.inputSubTitle
        image = binding.inputImage
        actionButton = binding.inputButton
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Set the correct sizes for each label
        binding.inputTitle.textSize = 17f
        // These sizes and the colour are reapplied on every attach, so they replace any values set
        // from the layout.
        binding.inputSubTitle.textSize = 14f
        binding.inputSubTitle.setTextColor(ContextCompat.getColor(context, R.color.steel))
        // The delegate is read at click time, so a handler assigned after attach still fires.
        binding.inputButton.setOnClickListener {
            onActionButtonClick(it)
        }
    }

    private fun onActionButtonClick(view: View) {
        onActionButtonPressed?.invoke()
    }

    /**
     * Intercepting keeps the action button from receiving touches while the view is faded out.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Swallow touches while the view is practically invisible
        if (this.alpha < 0.01) return true
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false lets the swallowed touch pass to views underneath this one.
        if (this.alpha < 0.01) return false
        return super.onTouchEvent(event)
    }
}
