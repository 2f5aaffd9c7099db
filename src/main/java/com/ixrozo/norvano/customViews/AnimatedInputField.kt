/*
 * Wraps an EditText in a labelled box whose floating label, trailing icon, text colour and
 * background follow focus and content. Focus changes, container clicks, text edits, editor actions
 * and icon clicks go through companion helpers into private instance methods. What the trailing
 * icon does depends on two fields together: state (Idle or Active) and passwordMode. In password
 * mode the icon toggles masking; otherwise it clears the text or asks the listener for input.
 * setDrawables supplies the icon images, and setLabel supplies the text the label shows.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import animation.LabelAnimator
import com.ixrozo.norvano.R
import com.ixrozo.norvano.addTextChangeListener
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.setGoneWhen
import app.ui.binding.InputRowBinding
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.getLocalizedString

class AnimatedInputField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var idleDrawable: Drawable? = null
    private var activeDrawable: Drawable? = null
    private var passwordMode = false
    private var label: CharSequence = ""
    private var state = InputState.Idle
    private var active: Boolean = true
    private var actionDone = false

    enum class ViewState {
        Normal,
        Error
    }

    /**
     * Nothing in this class sets Error; typing non-empty text or calling resetViewState returns it
     * to Normal. Equal values return early, so the colour is not re-applied.
     */
    var viewState = ViewState.Normal
        set(value) {
            if (field == value) return
            val textColorRes = when (value) {
                ViewState.Normal -> R.color.colorWhite
                else -> R.color.colorRed
            }
            binding.editText.setTextViewColorRes(textColorRes)
            field = value
        }

    val stringValue: String
        get() = binding.editText.text.toString()

    /**
     * Inflated on first access, which happens in init, and attached to this view, so every later
     * reference uses the same inflated rows.
     */
    private val binding: InputRowBinding by lazy {
        InputRowBinding.inflate(LayoutInflater.from(context), this, true)
    }

    var listener: Listener? = null

    init {
        binding.editText.setOnFocusChangeListener { view, b -> onFocusChanged(this, view, b) }

        binding.container.setOnClickListener { v -> focusAndShowKeyboard(binding, context, v) }

        // Handle text changed with callbacks
        binding.editText.addTextChangeListener { text ->
            handleTextChanged(this, text)
            // Runs after handleTextChanged, so the background matches the text just handled; an
            // empty field gets the red error shape.
            onTextUpdated(this)
        }

        binding.editText.setOnEditorActionListener { view, actionId, keyEvent ->
            onEditorAction(this, view, actionId, keyEvent)
        }

        binding.closeButton.setOnClickListener { v ->
            onEndIconClick(this, v)
        }
    }

    /**
     * In password mode the icon state doubles as a visibility flag: Idle means masked and Active
     * means shown. onTrailingIconClick reads this flag. After the transformation is swapped, the
     * cursor is put back at the end of the text.
     */
    private fun hidePassword() {
        setDrawableState(InputState.Idle)
        binding.editText.transformationMethod = PasswordTransformationMethod.getInstance()
        binding.editText.setSelection(stringValue.length)
    }

    /**
     * With empty text, the label floats up on focus and drops on blur. With text present, the
     * label stays up and only the icon changes. In password mode the icon tracks visibility, so
     * focus leaves it alone.
     */
    private fun updateFocusState(text: String, focused: Boolean) {
        if (text.isEmpty()) {
            if (focused) moveLabelUp(text, true) else moveLabelDown()
        } else if (!passwordMode) {
            val next = if (focused) InputState.Active else InputState.Idle
            setDrawableState(next)
        }
    }

    /**
     * There are four cases. Active with a password masks the text, and Active in a plain field
     * clears it. Idle with a password unmasks the text, and Idle in a plain field asks the
     * listener for input.
     */
    private fun onTrailingIconClick() {
        when (state) {
            InputState.Active -> if (passwordMode) hidePassword() else binding.editText.text?.clear()
            InputState.Idle -> if (passwordMode) showPlainText() else listener?.onRequestInput()
        }
    }

    /**
     * Any non-empty text clears the error colour. Outside password mode the icon is Active only
     * while the field is focused and has text: focused with "ab" gives Active, blurred with "ab"
     * gives Idle, and empty text gives Idle.
     */
    private fun onTextChanged(text: Editable?) {
        if (text.toString().isNotEmpty()) viewState = ViewState.Normal

        if (!passwordMode) {
            val next = if (text.toString().isEmpty() || !binding.editText.isFocused) {
                InputState.Idle
            } else {
                InputState.Active
            }
            setDrawableState(next)
        }
        listener?.onTextChanged(text.toString())
    }

    /**
     * Detaches the label's top from the parent and pins its bottom to the edit text's top, so the
     * label sits above the input and shrinks from 16f to 12f. The icon changes only when focused
     * outside password mode. From updateFocusState the text is always empty, so that means Idle.
     * setValue passes focused = false, which leaves the icon alone.
     */
    private fun moveLabelUp(text: String, focused: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.container)

        LabelAnimator.animateLabel(binding.titleText, 16f, 12f)
        binding.titleText.text = getLocalizedString(R.string.transparentLabel, label)

        constraintSet.clear(binding.titleText.id, ConstraintSet.TOP)
        constraintSet.connect(
            binding.titleText.id, ConstraintSet.BOTTOM,
            binding.editText.id, ConstraintSet.TOP, 0
        )

        constraintSet.applyTo(binding.container)

        if (focused && !passwordMode) {
            val next = if (text.isEmpty()) InputState.Idle else InputState.Active
            setDrawableState(next)
        }
    }

    /**
     * Pins the label's top and bottom to the parent, centring it vertically. The label grows from
     * 12f to 16f and its plain text is restored.
     */
    private fun moveLabelDown() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.container)

        LabelAnimator.animateLabel(binding.titleText, 12f, 16f)

        constraintSet.connect(
            binding.titleText.id, ConstraintSet.TOP,
            ConstraintSet.PARENT_ID, ConstraintSet.TOP
        )

        constraintSet.connect(
            binding.titleText.id, ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
        )

        binding.titleText.text = label

        constraintSet.applyTo(binding.container)

        if (!passwordMode) setDrawableState(InputState.Idle)
    }

    private fun showPlainText() {
        setDrawableState(InputState.Active)
        binding.editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        binding.editText.setSelection(stringValue.length)
    }

    private fun updateBackgroundResource() {
        // isTextEmpty returns null when there is no editable, and null takes the error branch too.
        // Only non-empty text gets the active shape.
        val drawable = if (isTextEmpty() == false) {
            R.drawable.shape_input_dark_active
        } else {
            R.drawable.shape_input_red_error
        }
        binding.container.setBackgroundResource(drawable)
    }

    interface Listener {
        fun onTextChanged(text: String)
        fun onActionCode(code: Int)
        fun onDone()
        fun onRequestInput()
    }

    enum class InputState {
        Idle,
        Active
    }

    fun isTextEmpty() = binding.editText.text?.isEmpty()

    fun resetViewState() {
        this.viewState = ViewState.Normal
    }

    /**
     * A null idleResource means no icon while Idle, so the button is hidden in that state.
     */
    fun setDrawables(idleResource: Int?, activeResource: Int) {
        val context = context ?: return
        idleDrawable = idleResource?.let { context.getDrawable(it) }
        activeDrawable = context.getDrawable(activeResource)
        setDrawableState(InputState.Idle)
    }

    /**
     * In Idle, the button is hidden when no idle image exists. In Active with no active image, the
     * button is left as it was, but state still becomes Active. That changes what a trailing-icon
     * click does.
     */
    private fun setDrawableState(newState: InputState) {
        var drawable: Drawable? = null
        when (newState) {
            InputState.Idle -> {
                drawable = idleDrawable
                binding.closeButton.setGoneWhen(drawable == null)
                if (drawable != null) {
                    binding.closeButton.setImageDrawable(drawable)
                }
            }
            InputState.Active ->
                activeDrawable?.let {
                    drawable = it
                    binding.closeButton.setGoneWhen(false)
                    binding.closeButton.setImageDrawable(it)
                }
        }
        state = newState
    }

    fun setActionDoneField(actionDone: Boolean) {
        this.actionDone = actionDone
    }

    /**
     * Disabling also drops focus. That fires the focus listener, which moves the label down if the
     * field is empty.
     */
    fun setActive(active: Boolean) {
        this.binding.editText.isFocusable = active
        this.binding.editText.isFocusableInTouchMode = active
        if (!active) {
            this.binding.editText.clearFocus()
        }
        this.active = active
    }

    fun setLabel(label: CharSequence) {
        this.label = label
        binding.titleText.text = label
    }

    fun setTypeInput(type: Int) {
        binding.editText.inputType = type
        // Infix or binds tighter than ==, so this matches only exactly TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, and any extra flag skips password mode. Nothing in
        // this class resets passwordMode, and the text starts masked.
        if (type == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT) {
            passwordMode = true
            hidePassword()
        }
    }

    /**
     * The label position is chosen from the new value before setText. Passing focused = false
     * keeps the icon unchanged, and the background is refreshed afterwards.
     */
    fun setValue(value: String) {
        if (value.isEmpty()) {
            moveLabelDown()
        } else {
            moveLabelUp(value, false)
        }
        binding.editText.setText(value)
        updateBackgroundResource()
    }

    companion object {
        /**
         * The companion helpers receive the instance explicitly and forward into its private
         * methods.
         */
        private fun onFocusChanged(
            self: AnimatedInputField,
            view: View,
            hasFocus: Boolean
        ) {
            if (view is EditText) {
                self.updateFocusState(view.text.toString(), hasFocus)
            }
        }

        /**
         * Puts the cursor at the end of the text, then requests the soft keyboard implicitly. The
         * safe cast means a missing input service is simply skipped.
         */
        private fun focusAndShowKeyboard(binding: InputRowBinding, context: Context, v: View?) {
            binding.editText.requestFocus()
            binding.editText.setSelection(binding.editText.text.toString().length)
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(binding.editText, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * Returns true, consuming Done, only after setActionDoneField(true) has been called.
         * Otherwise it returns false and default IME handling proceeds.
         */
        private fun onEditorAction(
            self: AnimatedInputField,
            view: TextView,
            actionId: Int,
            keyEvent: KeyEvent?
        ) = when (actionId) {
            EditorInfo.IME_ACTION_DONE ->
                if (self.actionDone) {
                    self.listener?.onDone()
                    true
                } else {
                    false
                }

            else -> false
        }

        private fun onEndIconClick(self: AnimatedInputField, v: View) {
            self.onTrailingIconClick()
        }

        private fun handleTextChanged(self: AnimatedInputField, res: Editable?) {
            self.onTextChanged(res)
        }

        private fun onTextUpdated(self: AnimatedInputField) {
            self.updateBackgroundResource()
        }
    }
}
