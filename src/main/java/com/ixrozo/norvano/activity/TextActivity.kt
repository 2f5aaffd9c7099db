/*
 * Shows a text-entry screen built from a lazily inflated DetailFormBinding, with a title, a
 * subtitle, an input and an optional character counter. setMaxLength turns the counter on and
 * updateCounter keeps it current. A KeyboardHeightProvider started in onCreate calls
 * onSizeChanged, which moves the input and footer up by the reported size. The listener is
 * attached in onResume and detached in onPause, where the margins are also reset.
 */
package com.ixrozo.norvano.activity

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.ui.binding.DetailFormBinding
import com.ixrozo.norvano.DimensionListener
import com.ixrozo.norvano.KeyboardHeightProvider
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.addTextChangeListener

open class TextActivity : SpotlightActivity(), DimensionListener {

    @get:JvmName("primaryTextViewValue")
    protected val primaryTextView by lazy {
        getBinding().titleText
    }

    @get:JvmName("secondaryTextViewValue")
    protected val secondaryTextView by lazy {
        getBinding().subtitleText
    }

    protected val editText by lazy {
        getBinding().input
    }

    /**
     * Inflated on first access, and each view property below goes through it.
     */
    private val binding = lazy {
        DetailFormBinding.inflate(layoutInflater)
    }

    private lateinit var keyboardHeightProvider: KeyboardHeightProvider
    private var maxLength: Int? = null

    private fun setupToolbar() {
        setSupportActionBar(getBinding().toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Replaces the input filters with a single LengthFilter, shows the counter row and refreshes
     * the counter on every text change.
     */
    fun setMaxLength(length: Int) {
        maxLength = length
        getBinding().actionRow.setVisibility(View.VISIBLE)
        getBinding().footerText.text = " / $length"
        getEditableText().filters = listOf(InputFilter.LengthFilter(length)).toTypedArray()
        getEditableText().addTextChangeListener { updateCounter() }
    }

    private fun getBinding(): DetailFormBinding {
        return binding.value
    }

    fun getEditableText(): EditText {
        return editText
    }

    fun getPrimaryTextView(): TextView {
        return primaryTextView
    }

    fun getSecondaryTextView(): TextView {
        return secondaryTextView
    }

    fun updateCounter() {
        val length = maxLength
        // Without a positive maximum no counter is drawn.
        if (length == null || length <= 0) return
        val currentLength = getEditableText().getText().length
        getBinding().hintText.setText(currentLength.toString())

        // With a maximum of 10, ten characters turn the count to the error color and nine keep it
        // gray.
        val textColorRes = if (currentLength == length) {
            R.color.colorError
        } else {
            R.color.colorTextGray
        }

        getBinding().hintText.setTextColor(
            ContextCompat.getColor(this, textColorRes)
        )
    }

    /**
     * The bottom margin of both the input and the footer becomes w plus spacing_4. For example, if
     * w is 600 and the padding resolves to 16 px, the margin is 616.
     */
    public override fun onSizeChanged(w: Int, h: Int) {
        val binding = getBinding()
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.container)

        val padding = resources.getDimension(R.dimen.spacing_4).toInt()
        val yOffset = w + padding

        constraintSet.setMargin(binding.input.getId(), ConstraintSet.BOTTOM, yOffset)
        constraintSet.setMargin(binding.footer.getId(), ConstraintSet.BOTTOM, yOffset)

        constraintSet.applyTo(binding.container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getBinding().getRoot())
        setupToolbar()
        keyboardHeightProvider = KeyboardHeightProvider(this)
        getBinding().actionRow.setVisibility(View.GONE)
        // Posting defers start until the content view set just above has been attached.
        getBinding().coordinator.post { keyboardHeightProvider.start() }
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardHeightProvider.close()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(
            R.anim.animated_didCancelFinishingFullScreenTransition,
            R.anim.animated_enteringFullscreenFromClosing
        )
        // With zeros only the padding remains as margin. Clearing the listener stops resize calls
        // until onResume sets it again.
        onSizeChanged(0, 0)
        keyboardHeightProvider.setListener(null)
    }

    override fun onResume() {
        super.onResume()
        overridePendingTransition(
            R.anim.animated_enterFullscreen,
            R.anim.animated_holdFullscreen
        )
        keyboardHeightProvider.setListener(this)
    }
}
