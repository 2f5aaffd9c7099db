/*
 * Implements an edit text that shows a clear icon in its left or right compound drawable slot
 * while it is focused and holds text, and clears the text when that icon is tapped. Focus changes
 * and the callback from TextChangeWatcher both decide visibility through setClearIconVisible,
 * which swaps the slot between the clear icon and idleDrawable and keeps the other three slots.
 * The view listens to its own touch and focus events, so listeners set from outside are stored and
 * called after the internal handling. One replaceable after-text watcher can be muted through
 * afterTextChangeActive.
 */
package com.ixrozo.norvano

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import kotlin.math.max
import app.ui.setTextViewColorRes

class ClearableEditText(context: Context, attrs: AttributeSet) :
    AppCompatEditText(context, attrs), View.OnTouchListener, View.OnFocusChangeListener,
    TextChangeWatcher.TextChangeListener {
    // icons
    private var clearIcon: Drawable? = null
    /**
     * Fills the icon slot whenever the clear icon is hidden; assigning it hides the clear icon at
     * once so the new drawable appears.
     */
    var idleDrawable: Drawable? = null
        set(value) {
            field = value
            setClearIconVisible(false)
        }
    /**
     * Holds the last value passed to setClearIconVisible; onTouch only treats a tap as a clear
     * while this is true.
     */
    private var clearIconVisible: Boolean = false

    // listeners
    private var touchListener: OnTouchListener? = null
    /**
     * External listeners from the overridden setters; the view itself stays registered with the
     * superclass and forwards events to these.
     */
    private var focusListener: OnFocusChangeListener? = null
    /**
     * Kept so the next setUniqueAfterTextChangeListener call can remove it first.
     */
    private var uniqueTextWatcher: TextWatcher? = null

    // dynamic flags
    var state: State = State.Normal
        set(value) {
            // Equal values return early, so the colour is not reapplied.
            if (value == field) return
            field = value
            updateTint()
        }
    /**
     * Read by the unique watcher's afterTextChanged; while false, its action is skipped.
     */
    var afterTextChangeActive: Boolean = true
        private set

    // may still be null while the super constructor runs
    private var iconLocation: IconLocation? = IconLocation.RIGHT

    // assign static listeners/state flags
    init {
        // Registers through super because the overridden setters only store listeners; the
        // internal handlers stay in place whatever callers set later.
        super.setOnTouchListener(this)
        super.setOnFocusChangeListener(this)
        this.addTextChangedListener(TextChangeWatcher( this, this))
        updateIconBounds()
        // Starts hidden, so the slot takes idleDrawable, which is still null here.
        setClearIconVisible(false)
        //calculate padding
        val resources = App.compositionRoot.resources
        // Converts 10dp to pixels, or uses 10 raw pixels without resources. For example at density
        // 2.0 this gives 20, and with paddingEnd 32 the drawable padding becomes 32.
        val paddingPixel = if (resources != null)
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, resources.displayMetrics)
        else 10.0F
        val paddingPx = paddingPixel.toInt()
        compoundDrawablePadding = max(paddingPx, paddingEnd)
    }

    enum class State {
        Normal, Error
    }

    /**
     * Reloads the clear icon from ic_clear_black, sizes it to its intrinsic size and raises the
     * minimum height so the icon fits between the vertical paddings. It runs on every compound
     * drawable change and on setIconLocation, and never places the icon into a slot itself.
     */
    private fun updateIconBounds() {
        // ensure we have valid set of icons
        clearIcon = null
        if (iconLocation != null)
            clearIcon = compoundDrawables[iconLocation!!.offset]
        clearIcon = ContextCompat.getDrawable(context, R.drawable.ic_clear_black)
        val intrinsicWidth = clearIcon!!.intrinsicWidth
        val intrinsicHeight = clearIcon!!.intrinsicWidth
        clearIcon!!.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        // refresh minHeight
        val minHeight = this.paddingTop + this.clearIcon!!.intrinsicHeight + this.paddingBottom
        if (this.suggestedMinimumHeight < minHeight)
            this.minimumHeight = minHeight
    }

    /**
     * Normal state uses text_color and Error uses color_error.
     */
    private fun updateTint() {
        this.setTextViewColorRes(
            if (state == State.Normal)
                R.color.text_color
            else R.color.color_error
        )
    }

    //used to check whether icon is visible
    private val displayedDrawable: Drawable?
        get() = iconLocation?.let { compoundDrawables[it.offset] }

    /**
     * Acts only while focused, showing the icon for non-empty text and hiding it for empty text.
     */
    override fun onTextEntered(view: AppCompatEditText, text: String) {
        if (isFocused)
            setClearIconVisible(text.isNotEmpty())
    }

    /**
     * Losing focus always hides the icon; the external listener is called after the icon is
     * updated.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // like default listener only show if there's text present
        val scheduledVisibility: Boolean = hasFocus && !text.isNullOrEmpty()
        setClearIconVisible(scheduledVisibility)
        // call initially provided focus listener
        focusListener?.onFocusChange(v, hasFocus)
    }

    /**
     * Field touch listener, clears the text when the clear icon is tapped
     *
     * @param v editText view
     * @param event motion-event enveloping touch
     *
     * @return true if event consumed, false otherwise
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // check for a touch on the clear icon
        if (displayedDrawable != null) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            if (clearIconVisible) {
                val drawableStart: Int
                val drawableEnd: Int

                // The hit zone covers the padding plus 1.5 times the icon width from the view's
                // edge. For example with width 600, paddingRight 20 and a 48 px icon, the right
                // zone runs from 508 to 600.
                when(iconLocation) {
                    IconLocation.LEFT -> {
                        drawableStart = 0
                        drawableEnd = paddingLeft + (clearIcon!!.intrinsicWidth * 1.5).toInt()
                    }
                    else -> { // usually should use right as default
                        drawableStart = width - paddingRight - (clearIcon!!.intrinsicWidth * 1.5).toInt()
                        drawableEnd = width
                    }
                }

                // Only ACTION_UP inside the zone clears and consumes; down and move events fall
                // through to the external listener.
                if ((x in drawableStart..drawableEnd) &&
                    (y in 0..(bottom - top)) &&
                    event.action == MotionEvent.ACTION_UP
                ) {
                    // Goes through setText, so the unique after-text action sees the empty text
                    // when it is active.
                    setText("")
                    return true
                }
            }
        }

        // Returns false when no external listener is set, leaving the event to the default touch
        // handling.
        return touchListener?.onTouch(v, event) ?: false
    }

    /**
     * Sets clear icon visibility in manner that ensures call isn't proliferated recursively
     *
     * @param visible Whether clear icon should be visible
     */
    protected fun setClearIconVisible(visible: Boolean) {
        // Read first so the top, bottom and the side without the icon are put back unchanged.
        val array = compoundDrawables
        val retainedIcon = displayedDrawable
        clearIconVisible = visible
        val drawable = when {
            clearIconVisible -> clearIcon
            else -> idleDrawable
        }

        // Calls the superclass method directly, so this class's override is not entered from here.
        // With a null iconLocation all four slots are reapplied unchanged.
        super.setCompoundDrawablesWithIntrinsicBounds(
            if (iconLocation == IconLocation.LEFT) drawable else array[0],
            array[1],
            if (iconLocation == IconLocation.RIGHT) drawable else array[2],
            array[3]
        )
    }

    /**
     * Every external drawable change reloads the clear icon and rechecks the minimum height.
     */
    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        super.setCompoundDrawables(left, top, right, bottom)
        updateIconBounds()
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        updateIconBounds()
    }

    //sets location of icon to left or right drawable
    fun setIconLocation(loc: IconLocation) {
        // Only records the slot; the icon appears there on the next setClearIconVisible call, such
        // as on focus or text change.
        iconLocation = loc
        updateIconBounds()
    }

    fun setListener(listener: ClearListener) {
    }

    /**
     * Stored instead of registered, so onFocusChange runs first and then forwards here.
     */
    override fun setOnFocusChangeListener(f: OnFocusChangeListener) {
        focusListener = f
    }

    /**
     * onTouch gets the first claim on each event and forwards the rest here.
     */
    override fun setOnTouchListener(l: OnTouchListener) {
        touchListener = l
    }

    /**
     * offset indexes the compoundDrawables array, ordered left, top, right, bottom.
     */
    enum class IconLocation(val offset: Int) {
        LEFT(0),
        RIGHT(2)
    }

    interface ClearListener

    fun setAfterTextChangeListenerActive(value: Boolean) {
        afterTextChangeActive = value
    }

    fun setTextWithoutTrigger(text: CharSequence) {
        // Watchers run during setText, so the unique action is skipped; the flag ends true
        // whatever it was before.
        afterTextChangeActive = false
        setText(text)
        afterTextChangeActive = true
    }

    //enforce single instance of text watcher
    fun setUniqueAfterTextChangeListener(action: (Editable?) -> Unit) {
        // Removing the previous watcher first keeps at most one such watcher attached, however
        // often this is called.
        this@ClearableEditText.removeTextChangedListener(uniqueTextWatcher)

        uniqueTextWatcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (afterTextChangeActive)
                    action(editable)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
        }

        this@ClearableEditText.addTextChangedListener(uniqueTextWatcher)
    }

}
