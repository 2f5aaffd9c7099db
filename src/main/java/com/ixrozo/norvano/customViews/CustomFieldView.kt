/*
 * A two-state input bar that switches between a creatable layout, where the content fills the bar,
 * and an editable layout, where the content sits at the top start and the text field gets focus.
 * configure must run first, since the lateinit layoutMode it sets is read by container clicks. It
 * stores readOnly, showKeyboard and the mode, and the delayed blocks read those fields when they
 * run, not when they are queued. A container click in creatable mode moves to editable and fires
 * onCreateClick. resetIfEmpty moves back only when the field holds no text.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.graphics.Color
import android.text.method.KeyListener
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.ui.binding.SearchBarBinding
import app.ui.applyConstraintSet
import app.ui.setVisibilities
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.hideKeyboard
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.ResourceUtils

class CustomFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr){

    companion object {
        const val DEFAULT_SPACING = 8
    }

    /**
     * Inflated into this view on first access; init touches it, so inflation happens during
     * construction.
     */
    private val binding by lazy { SearchBarBinding.inflate(LayoutInflater.from(context), this, true) }

    private lateinit var layoutMode: LayoutMode

    private var readOnly = false
    private var showKeyboard = true

    //Public interface
    var onCreateClick: (()->Unit)? = null
    var onEditTextClick: (()->Unit)? = null

    /**
     * The keyboard is hidden even when the text is kept. A null text counts as length 0, so it
     * also resets.
     */
    fun resetIfEmpty() {
        binding.searchInput.hideKeyboard()

        if ((binding.searchInput.text?.length ?: 0) > 0) {
            return
        }

        layoutMode = LayoutMode.CreatableMode
        // Re-arms the keyboard so the next move to editable opens it again.
        showKeyboard = true

        context.postWithDelay(delay = 0.2f) {
            applyCreatableState()
        }
    }

    enum class LayoutMode {
        EditableMode, CreatableMode
    }

    init {
        binding.searchBarLayout.setOnClickListener {
            onContainerClick()
        }

        binding.searchInput.setOnClickListener {
            onEditFieldClick()
        }
    }

    fun configure(layoutMode: LayoutMode, lotNum: String = "", showKeyboard: Boolean = true, readOnly: Boolean = false) {
        this.readOnly = readOnly

        with(binding.searchInput) {
            // The view tag holds the last non-null key listener. A null key listener stops
            // typing, while clicks on the field still reach onEditTextClick.
            if (keyListener != null) tag = keyListener

            // With readOnly true the listener is null and typing stops. A later call with readOnly
            // false restores the listener saved in the tag, or null if the tag is not a
            // KeyListener.
            keyListener = if(readOnly) null else tag as? KeyListener?
        }

        this.layoutMode = layoutMode

        this.showKeyboard = showKeyboard

        // layoutMode is read when the block runs, so a mode change made before then takes effect
        // instead. lotNum fills the field without animation.
        context.postWithDelay(delay = 0.2f) {
            if (this.layoutMode == LayoutMode.CreatableMode) {
                applyCreatableState()
            } else {
                applyEditableState(lotNum, false)
            }
        }
    }

    //Private interface
    private fun onContainerClick() {
        // Clicks in editable mode are ignored, so onCreateClick fires only on the
        // creatable-to-editable transition.
        if (layoutMode == LayoutMode.EditableMode) {
            return
        }

        applyEditableState()
        onCreateClick?.invoke()
    }

    private fun onEditFieldClick() {
        onEditTextClick?.invoke()
    }

    private fun applyCreatableState() {
        // Creatable styling uses a 20sp label; editable uses 12sp and a different colour.
        updateButton(buttonString, 20f, Color.parseColor(ResourceUtils.getString(R.color.button_padding_color_2)), buttonImageRes)

        layoutMode = LayoutMode.CreatableMode

        with(binding) {
            setVisibilities(clearIcon to false, searchInput to true)

            // Pins contentLayout to all four parent edges with zero margins.
            ConstraintSet().applyConstraintSet(searchBarLayout, this@CustomFieldView, views = setOf(contentLayout, clearIcon, searchInput)) {
                connect(contentLayout.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
                connect(contentLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                connect(contentLayout.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                connect(contentLayout.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
            }
        }
    }

    /**
     * A click passes no detailText, so the field is cleared on entering editable mode.
     */
    private fun applyEditableState(detailText: String = "", animate: Boolean = true) {
        updateButton(buttonString, 12f, Color.parseColor(ResourceUtils.getString(R.color.button_search_text_color)), buttonImageRes)

        layoutMode = LayoutMode.EditableMode

        with(binding) {
            setVisibilities(clearIcon to true, searchInput to false)

            searchInput.setText(detailText)
            searchInput.requestFocus()

            // Clearing END and BOTTOM and keeping START and TOP moves contentLayout to the
            // top-start corner.
            ConstraintSet().applyConstraintSet(searchBarLayout, this@CustomFieldView, animate=animate, views = setOf(contentLayout, emptyText, clearIcon, searchInput)) {
                clear(contentLayout.id, ConstraintSet.END)
                clear(contentLayout.id, ConstraintSet.BOTTOM)

                // 20dp start margin, falls back to 20px when no resources are available
                val resources = App.appContext.resources
                // For example, at density 2.0, 20dp becomes 40px.
                val startMargin = if (resources == null) 20 else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
                connect(contentLayout.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, startMargin)
                connect(contentLayout.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 7)
            }

            // Both showKeyboard and readOnly are checked, the latter inside the 0.3 delayed block
            // at run time, so a read-only field never opens the soft keyboard.
            if (showKeyboard) {
                context.postWithDelay(0.3f) {
                    if (!readOnly) {
                        val service = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        service?.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }
        }
    }

    private fun updateButton(text: String, textSize: Float, @ColorInt textColor: Int, @DrawableRes imageRes: Int) {
        with(binding) {
            emptyText.text = text

            emptyText.textSize = textSize
            emptyText.setTextColor(textColor)

            clearIcon.setImageDrawable(ContextCompat.getDrawable(context, imageRes))
        }
    }

    /**
     * readOnly selects plus_icon4 and provide_detail_text; otherwise clear_icon_3 and
     * add_new_ref_text.
     */
    private val buttonImageRes: Int
        get() { return if (readOnly) R.drawable.plus_icon4 else R.drawable.clear_icon_3 }

    private val buttonString: String
        get() { return if (readOnly) ResourceUtils.getString(R.string.provide_detail_text) else ResourceUtils.getString(R.string.add_new_ref_text)}

    fun getNewFieldValue() : String {
        // The template turns a null Editable into the text "null".
        return "${binding.searchInput.text}"
    }

}
