/*
 * Shows a horizontal row of icon segments, each an image button with a badge, where at most one
 * segment is selected. The drawables list is the source of truth, and segments and lines hold the
 * views built from it, interleaved inside segmentStack. Selection is changed only by selectSegment
 * or setSelectedSegmentIndex. Both paths end in updateSegmentStates, which tints, scales and lifts
 * the selected segment and shifts the whole control sideways. A tap only reports its index through
 * onValueChangedListener, so the caller must select it. Badges show "!" for warnings or
 * highlights, and a warning takes precedence.
 */
package com.ixrozo.norvano

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.BadgeButtonBinding
import app.ui.binding.LinearContainerBinding
import app.res.DrawableResolver

class ImageSegmentedControl(
    context: Context,
    attributeSet: AttributeSet,
) :
    ConstraintLayout(context, attributeSet) {
    /**
     * One segment, built from the inflated binding: an image button with a badge. The badge starts
     * with the muted alert color and empty text, and clipping is turned off so the badge and the
     * scaled button can draw outside the segment's bounds.
     */
    private class SegmentView(
        context: Context,
    ) : ConstraintLayout(
        context,
    ) {
        private val binding by lazy {
            // The property initializers below read binding, so the layout is inflated into this
            // view while the object is being constructed, not on first use later.
            BadgeButtonBinding.inflate(LayoutInflater.from(context), this, true)
        }

        val button: ImageButton = binding.bell
        val badge: Badge = binding.badge

        /**
         * This runs after button and badge are assigned, because Kotlin runs initializers in
         * declaration order, so badge is ready here.
         */
        init {
            val defaultAlertBackground = R.color.app_alert_color_muted
            badge.setColor(defaultAlertBackground)
            badge.text = ""
            clipChildren = false
            clipToPadding = false

        }

        private companion object
    }

    private val segmentStack: LinearLayout
    private val binding by lazy {
        LinearContainerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * An index into segments is the segment index used by selection, badges and listener
     * callbacks, and lines holds the divider views between segments.
     */
    private var segments: MutableList<SegmentView> = mutableListOf()
    private var lines: MutableList<FrameLayout> = mutableListOf()
    private var drawables: MutableList<Drawable> = mutableListOf()

    /**
     * These hold color resource IDs, not resolved colors; they are resolved through ContextCompat
     * at each use.
     */
    private var inactiveTintColorRes: Int = R.color.icon_inactive
    private var activeTintColorRes: Int = R.color.app_alert_color

    /**
     * Returns the live map, so changes a caller makes show up in later setSegmentHighlight checks.
     */
    fun getBadgeStates(): MutableMap<Int, Boolean> {
        return badgeStates
    }

    /**
     * Maps a segment index to its warning flag; it is written by setSegmentWarning and lets a
     * warning override a highlight.
     */
    private var badgeStates: MutableMap<Int, Boolean> = mutableMapOf()

    fun getInactiveTintColorRes(): Int {
        return inactiveTintColorRes
    }

    /**
     * Reapplies all tints without animation and repaints the dividers, which always use the
     * inactive color.
     */
    fun setInactiveTintColorRes(value: Int) {
        this.inactiveTintColorRes = value
        updateSegmentStates(false)
        updateLineColors()
    }

    fun getActiveTintColorRes(): Int {
        return activeTintColorRes
    }

    fun setActiveTintColorRes(value: Int) {
        this.activeTintColorRes = value
        updateSegmentStates(false)
    }

    var isUserInteractionEnabled: Boolean = true

    var onValueChangedListener: ((Int) -> Unit)? = null
    /**
     * A value of -1 means nothing is selected; valid values run from -1 to numberOfSegments - 1.
     */
    private var selectedSegmentIndex: Int = -1
    private var highlightedSegments = mutableMapOf<Int, Boolean>()
    val numberOfSegments: Int
        get() = segments.size

    private lateinit var lastAddedSegment: SegmentView
    private lateinit var lastAddedLine: FrameLayout

    /**
     * Appends one segment. The drawable is mutated so that tinting this copy leaves other users of
     * the same resource untouched. If it cannot be resolved, the method returns before any view is
     * created.
     */
    fun addSegment(drawableRes: Int) {
        // Create and add segment
        val drawable = DrawableResolver.getDrawable(getContext(), drawableRes)?.mutate() ?: return
        drawables.add(drawable)

        val segment = SegmentView(context)

        segment.layoutParams =
            LinearLayout.LayoutParams(
                (
                    App.appContext?.resources?.let {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            50f,
                            it.displayMetrics,
                        )
                            .toInt()
                    } ?: 50
                ),
                LinearLayout.LayoutParams.MATCH_PARENT,
            )

        segment.button.setImageDrawable(drawable)
        // The tag records which tint resource is currently applied, and updateSegmentStates reads
        // it as the start color of the next tint animation.
        segment.button.setColorFilter(ContextCompat.getColor(segment.context, inactiveTintColorRes))
        segment.tag = inactiveTintColorRes
        segment.button.setOnClickListener {
            // The clicked button is mapped back to its index by identity in notifySegmentClicked.
            val clickedButton = it as? ImageButton ?: return@setOnClickListener
            notifySegmentClicked(clickedButton)
        }
        segments.add(segment)

        lastAddedSegment = segment

        // create and add dividing line

        val line = FrameLayout(getContext())
        // The divider is 35dp wide and 1dp tall, with raw pixel fallbacks when App.appContext is
        // null. It is added to the stack before its segment.
        line.setBackgroundResource(inactiveTintColorRes)

        line.layoutParams =
            LinearLayout.LayoutParams(
                (
                    App.appContext?.resources?.let {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            35f,
                            it.displayMetrics,
                        ).toInt()
                    } ?: 35
                ),
                (
                    App.appContext?.resources?.let {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            1f,
                            it.displayMetrics,
                        ).toInt()
                    } ?: 1
                ),
            )

        line.id = View.generateViewId()
        lines.add(line)
        lastAddedLine = line
        segmentStack.addView(line)

        segmentStack.addView(lastAddedSegment)
    }

    /**
     * Adds the resolved drawables, dropping any that resolve to null, then discards every existing
     * view. It rebuilds all segments from the full drawables list and reapplies states without
     * animation.
     */
    fun addSegments(drawableResList: List<Int>) {
        drawables.addAll(
            drawableResList.mapNotNull { drawableRes ->
                DrawableResolver.getDrawable(getContext(), drawableRes)?.mutate()
            },
        )
        segmentStack.removeAllViews()
        segments.clear()
        lines.clear()
        refreshSegments()
    }

    /**
     * Removes the last drawable, the last segment view and the last divider if there is one. With
     * no segments, removeAt throws an IndexOutOfBoundsException.
     */
    fun removeLastSegment() {
        drawables.removeAt(drawables.size - 1)
        segmentStack.removeView(segments.removeAt(segments.size - 1))

        lines.removeLastOrNull()?.let { segmentStack.removeView(it) }
    }

    private fun refreshSegments() {
        buildSegments()
        refreshSelection()
    }

    /**
     * Builds the children in the order segment, line, segment, line and so on, so segment i sits
     * at child 2i. For example, 3 drawables give the children S0 L0 S1 L1 S2.
     */
    private fun buildSegments() {
        for ((index, drawable) in drawables.withIndex()) {
            val segment = SegmentView(context)

            segment.layoutParams =
                LinearLayout.LayoutParams(
                    App.appContext?.resources?.let {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            50f,
                            it.displayMetrics,
                        ).toInt()
                    } ?: 50,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                )

            segment.button.setImageDrawable(drawable)
            segment.button.setColorFilter(ContextCompat.getColor(context, inactiveTintColorRes))
            segment.tag = inactiveTintColorRes
            segment.button.setOnClickListener {
                val clickedButton = it as? ImageButton ?: return@setOnClickListener
                notifySegmentClicked(clickedButton)
            }
            segments.add(segment)

            if (index == drawables.size - 1) {
                lastAddedSegment = segment
                if (index > 0) {
                    // The segment is not yet added here, so the divider before it is at child
                    // 2*index-1. For index 2, the existing children are S0 L0 S1 L1, and child 3
                    // is L1.
                    lastAddedLine = segmentStack.getChildAt(index * 2 - 1) as FrameLayout
                }
            }

            segmentStack.addView(segment)
            // Add visual separator if needed
            if (drawables.size >= 2 && index != drawables.lastIndex) {
                // A divider follows every segment except the last one.
                val line =
                    FrameLayout(context).apply {
                        setBackgroundResource(inactiveTintColorRes)
                        layoutParams =
                            if (drawables.size >= 4) {
                                // With four or more segments, dividers get width 0 and weight 1
                                // and share the spare row width. With fewer, they get a fixed 35dp
                                // by 1dp.
                                LinearLayout.LayoutParams(
                                    0,
                                    App.appContext?.resources?.let {
                                        TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            1f,
                                            it.displayMetrics,
                                        ).toInt()
                                    } ?: 1,
                                    1f,
                                )
                            } else {
                                LinearLayout.LayoutParams(
                                    App.appContext?.resources?.let {
                                        TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            35f,
                                            it.displayMetrics,
                                        ).toInt()
                                    } ?: 35,
                                    App.appContext?.resources?.let {
                                        TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            1f,
                                            it.displayMetrics,
                                        ).toInt()
                                    } ?: 1,
                                )
                            }

                        id = View.generateViewId()
                    }

                lines.add(line)
                segmentStack.addView(line)
            }
        }
    }

    private fun refreshSelection() {
        updateSegmentStates(false)
    }

    fun selectSegment(
        index: Int,
        animated: Boolean,
    ) {
        // An out-of-range index is ignored. Unlike setSelectedSegmentIndex, this method does not
        // notify the listener.
        if (index < -1 || index >= segments.size) {
            return
        }

        selectedSegmentIndex = index
        updateSegmentStates(animated)
    }

    private fun notifySegmentClicked(button: ImageButton) {
        val index = segments.indexOfFirst { it.button === button }
        if (index != -1) {
            onValueChangedListener?.invoke(index)
        }
    }

    init {
        // Reading binding here inflates the container into this view, and its linear layout
        // becomes the stack that holds all segments and dividers.
        segmentStack = binding.linearLayout
        clipChildren = false
        clipToPadding = false
    }

    /**
     * An index with no segment is ignored. The warning flag is recorded before the badge is
     * updated. A warning shows "!", a highlight alone shows "!" with the muted color, and anything
     * else clears the text.
     */
    fun setSegmentWarning(
        index: Int,
        isWarning: Boolean,
    ) {
        val segment = segments.getOrNull(index)
        val badge = segment?.badge ?: return
        val defaultAlertBackground = 2131035366
        val highlightAlertBackground = R.color.app_alert_color_muted
        badge.setColor(defaultAlertBackground)
        badgeStates[index] = isWarning
        val defaultBadgeText = "!"
        if (isWarning) {
            badge.text = defaultBadgeText
            return
        } else {
            val highlight = highlightedSegments[index] ?: false
            if (highlight) {
                badge.setColor(highlightAlertBackground)
                badge.text = defaultBadgeText
                return
            }
        }
        badge.text = ""
    }

    /**
     * The highlight flag is stored even when no segment exists at index. If the segment has an
     * active warning, its badge is left as it is.
     */
    fun setSegmentHighlight(
        index: Int,
        isHighlighed: Boolean,
    ) {
        val segment = segments.getOrNull(index)
        val badge = segment?.badge
        val highlightAlertBackground = R.color.app_alert_color_muted
        val defaultBadgeText = "!"

        highlightedSegments[index] = isHighlighed

        val isWarning = badgeStates[index]
        if (isWarning != null) {
            if (isWarning) {
                return
            }
        }
        badge?.setColor(highlightAlertBackground)
        badge?.text = if (isHighlighed) defaultBadgeText else ""
    }

    /**
     * Positions and tints every segment from selectedSegmentIndex. The whole control shifts by (2i
     * - n) * -2 dp. For example, with n=3, selecting 0 shifts it 6dp right, and selecting 2 shifts
     * it 2dp left.
     */
    private fun updateSegmentStates(animated: Boolean) {
        // update stack
        val translation = App.appContext?.resources?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -3f,
                it.displayMetrics,
            )
        } ?: -3f
        val translation_x =
            if (selectedSegmentIndex != -1 &&
                selectedSegmentIndex * 2 != segments.size
            ) {
                // When 2i equals n, the offset would be zero anyway, for example i=2 with n=4, so
                // that case goes straight to 0f.
                val offset = (selectedSegmentIndex * 2 - segments.size) * -2
                (
                    App.appContext?.resources?.let {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            offset.toFloat(),
                            it.displayMetrics,
                        ).toInt()
                    } ?: offset
                ).toFloat()
            } else {
                0f
            }
        if (animated) {
            this@ImageSegmentedControl
                .animate()
                .translationX(translation_x)
                .setDuration(ANIMATION_DURATION.toLong())
                .start()
        } else {
            this@ImageSegmentedControl
                .translationX = translation_x
        }
        segments.forEachIndexed { index, segment ->
            val isSelected = index == selectedSegmentIndex
            // The previous tint resource comes from the tag and falls back to the inactive color
            // if the tag is not an Int.
            val from = segment.tag as? Int ?: inactiveTintColorRes
            val to = if (isSelected) activeTintColorRes else inactiveTintColorRes
            val scale = if (isSelected) 1.1f else 1.0f
            val translationY = if (isSelected) translation else 0f
            // Animate color and scale
            segment.tag = to
            val view = segment.button

            // The animated path tweens the tint, scale and lift over ANIMATION_DURATION. The other
            // path sets the final values immediately.
            if (animated) {
                view.animateImageTint(from, to, ANIMATION_DURATION, ANIMATION_START_DELAY)
                segment
                    .animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .translationY(translationY)
                    .setDuration(ANIMATION_DURATION.toLong())
                    .start()
            } else {
                val tint =
                    ContextCompat.getColor(
                        this@ImageSegmentedControl.context,
                        if (index == selectedSegmentIndex) activeTintColorRes else inactiveTintColorRes,
                    )
                view.setColorFilter(tint)
                segment.translationY = translationY
                segment.scaleX = scale
                segment.scaleY = scale
            }
        }
    }

    /**
     * Dividers are always reset to the inactive color, whatever the active tint is.
     */
    private fun updateLineColors() {
        lines.forEach { line ->
            line.background = ContextCompat.getDrawable(context, inactiveTintColorRes)
        }
    }

    fun getSelectedSegmentIndex(): Int {
        return selectedSegmentIndex
    }

    /**
     * Applies the selection without animation, then reports the new index to the listener, even
     * when it is -1 or has not changed.
     */
    fun setSelectedSegmentIndex(index: Int) {
        if (index < -1 || index >= segments.size) {
            return
        }

        selectedSegmentIndex = index
        updateSegmentStates(false)
        onValueChangedListener?.invoke(index)
    }

    // Override intercept & touch to block input while user interaction is disabled
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true takes the event away from the child buttons, so no segment receives
        // clicks.
        if (!isUserInteractionEnabled) {
            // Block all touches
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false here leaves the intercepted event unconsumed, so the parent can still
        // handle it.
        if (!isUserInteractionEnabled) {
            return false
        }
        return super.onTouchEvent(event)
    }

    private companion object {
        /**
         * Durations are in milliseconds and are used both for view animators and for the tint
         * animation.
         */
        const val ANIMATION_DURATION = 180L
        const val ANIMATION_START_DELAY = 0L
    }
}
