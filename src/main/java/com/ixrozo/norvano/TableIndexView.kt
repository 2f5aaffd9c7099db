/*
 * Vertical strip of 26 index rows that the user drags a finger along. Each touch position maps to
 * one row of binding.parkingTable. Moving onto a new row reports it to the delegate, then enlarges
 * that row's first child, shifts it left and gives it an accent background, while the previous row
 * is reset. selectedIndex keeps the highlighted row between events; release or cancel clears it.
 */
package com.ixrozo.norvano

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.CalendarTableBinding
import java.lang.ref.WeakReference

class TableIndexView( context: Context, attrs: AttributeSet ) : FrameLayout( context, attrs ) {

    private val binding = CalendarTableBinding.inflate(
        LayoutInflater.from( context ),
        this,
        true
    )

    /**
     * A cleared reference only means selections go unreported.
     */
    var delegate: WeakReference<PageSelectionListener>? = null

    /**
     * mutate() gives this view its own drawable state, so the accent colour does not leak to other
     * users of the drawable.
     */
    private val indicatorBackground = ContextCompat
        .getDrawable( context, R.drawable.bg_index_position_indicator )!!
        .mutate() as GradientDrawable

    private var selectedIndex: Int? = null

    init {
        // Clipping is off so the enlarged, left-shifted letter can draw outside these bounds.
        clipChildren = false
        clipToPadding = false

        indicatorBackground.setColor(
            ContextCompat.getColor( context, R.color.colorAccent )
        )
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        this.setOnTouchListener() { view, event ->
            onIndexTouch( this, view, event )
        }
    }

    private fun onIndexTouch( tableView: TableIndexView, v: View, event: MotionEvent ): Boolean {
        val stripHeight = v.height - tableView.paddingTop

        // Rows are treated as equal: with height 540 and paddingTop 20, each row is 520 / 26 = 20
        // pixels.
        val rowHeight = stripHeight / 26

        // A touch at y 125 gives (125 - 20) / 20 = 5.25, truncated to row 5; touches past either
        // end clamp to rows 0 and 25.
        val y = Math.max(
            Math.min( ( event.y - tableView.paddingTop ) / rowHeight, 25.0F ), 0.0F
        ).toInt()

        var indexTable: ViewGroup = (v as TableIndexView).binding.parkingTable
        var letterContainer = indexTable.getChildAt( y ) as ConstraintLayout

        var firstLetter = letterContainer.getChildAt( 0 )

        when ( val action = event.action ) {
            // On release the current row animates back and loses its background when the animation
            // ends; a different previously selected row is reset at once.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                firstLetter.animate()
                    .translationX(0f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .withEndAction {
                        clearBackground(firstLetter)
                    }
                    .start()
                selectedIndex?.let {
                    if (it != y) {
                        resetItem((indexTable.getChildAt(it) as ConstraintLayout).getChildAt(0))
                    }
                }
                selectedIndex = null
            }
            else -> {
                // Moves within the same row are consumed without reporting or animating again.
                if (selectedIndex == y) {
                    return true
                }

                delegate?.get()?.let {
                    val selectedValue =
                        (firstLetter as? TextView)?.text?.toString().orEmpty()
                    it.onPageSelected(y, selectedValue)
                }

                firstLetter.background = indicatorBackground

                // Coming from another row, the new row jumps straight to the enlarged state; only
                // the first row of a gesture animates.
                selectedIndex?.let {
                    firstLetter.scaleX = 2f
                    firstLetter.scaleY = 2f
                    firstLetter.translationX = -convertDpToPixels( 50f )
                    resetItem((indexTable.getChildAt(it) as ConstraintLayout).getChildAt(0))
                } ?: firstLetter.animate()
                    .translationX(-convertDpToPixels( 50f ))
                    .scaleX(2f)
                    .scaleY(2f)
                    .setDuration(200)
                    .start()

                selectedIndex = y
            }
        }
        return true
    }

    // Falls back to the raw value when no app context is available.
    private fun convertDpToPixels(dp: Float): Float {
        val resources: Resources? = App.appContext()?.resources
        return if (resources != null) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
        } else {
            dp
        }
    }

    private fun clearBackground(view: View) {
        view.background = null
    }

    private fun resetItem(view: View?) {
        if (view != null) {
            view.background = null
            view.scaleX = 1f
            view.scaleY = 1f
            view.translationX = 0f
            // This short animation replaces any enlarge animation still running, so that animation
            // cannot finish after the reset.
            view.animate()
                .translationX(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(1)
                .start()
        }
    }
}
