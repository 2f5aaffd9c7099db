/*
 * Draws a translucent black scrim over the whole view with a rounded hole cut out at targetRect,
 * plus an outline at pulseRect that keeps growing outward and fading. moveTo, reveal and sweep
 * each cancel both animators and then drive moveAnimator, whose frames pass a rectangle and scrim
 * strength to updateOverlay. moveTo and sweep then hand their final rectangle to startPulse, which
 * loops through updatePulse. moveTo returns at once while targetRect is null, so outside edit mode
 * a reveal or sweep frame must have set it first.
 */
package com.ixrozo.norvano.customViews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import app.ui.visibleRectOf
import com.ixrozo.norvano.App
import com.ixrozo.norvano.setAnimationListeners
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * A view that displays a spotlight effect with a scrim and a pulsing outline.
 * It supports moving the spotlight to a new position.
 *
 * Usage:
 * ```
 * spotlightView.moveTo(targetView.let { Rect(...) }) {
 *     // Optional callback on animation end
 * }
 * ```
 */
class SpotlightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object

    private var overlayColor = Color.TRANSPARENT
    /**
     * Used for both corner radii of the hole and the outline; being far larger than any on-screen
     * rect, it makes corners as round as each rect allows.
     */
    private var cornerRadius = 9999f
    /**
     * The hole, in this view's coordinates; while null, onDraw draws no scrim.
     */
    private var targetRect: RectF? = null
    /**
     * Current outline bounds; null hides the outline.
     */
    private var pulseRect: RectF? = null
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Shared by moveTo, reveal and sweep, so starting one stops any other.
     */
    private var moveAnimator: ValueAnimator? = null
    private var pulseAnimator: ValueAnimator? = null
    /**
     * Set when a pulse starts and cleared by its cancel handler; the end handler schedules another
     * pulse only while it is true.
     */
    private var pulsing = false

    init {
        setWillNotDraw(false)
        // Enable software layer for the CLEAR xfermode to work properly
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        // 191 of 255 is about 75% opaque; updateOverlay scales the same 191 by its alpha argument.
        overlayColor = Color.argb(191, 0, 0, 0)
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        strokePaint.run {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            color = Color.argb(191, 255, 255, 255)
            if (!isInEditMode) {
                // Converts 2dp to pixels; without compositionRoot resources the width falls back
                // to 2 raw pixels.
                val res = App.compositionRoot?.resources
                strokeWidth = res?.let {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        it.displayMetrics
                    )
                } ?: 2f
            }
        }
        // A zero-size hole in the layout preview, so the full scrim still shows.
        if (isInEditMode) {
            targetRect = RectF(0f, 0f, 0f, 0f)
        }
    }

    /**
     * Slides the hole from targetRect to rect over one second. rect is shifted by the left and top
     * of this view's visibleRectOf(), which changes the caller's Rect. Only left and top are
     * compared, so the hole takes rect's size from the first frame.
     */
    fun moveTo(rect: Rect, end: (() -> Unit)?) {
        moveAnimator?.cancel()
        pulseAnimator?.cancel()
        val r = targetRect ?: return
        val viewRect = this.visibleRectOf()
        rect.offset(-viewRect.left, -viewRect.top)
        val dx = abs(rect.left - r.left)
        val dy = abs(rect.top - r.top)
        // Already in place: skip the animation, start pulsing and report the end at once.
        if (dy == 0f && dx == 0f) {
            startPulse(rect)
            end?.invoke()
            return
        }
        // Any horizontal distance drives the animation, and dy follows in proportion. Example: a
        // move from 100,50 to 300,150 gives dx 200, dy 100, totalDelta 200 and ratio 0.5.
        val totalDelta = if (dx > 0f) dx else dy
        val tempRect = Rect()
        moveAnimator = ValueAnimator.ofInt(totalDelta.toInt(), 0).apply {
            duration = 1000L
            interpolator = DecelerateInterpolator()
            setAnimationListeners {
                doOnEnd {
                    startPulse(rect)
                    end?.invoke()
                }
            }
            addUpdateListener { anim ->
                val remaining = anim.animatedValue as Int
                // The sign points back toward the old position. In the example above, remaining
                // 200 gives offsets 200 and 100, so the frame starts at 100,50. At 0 it reaches
                // 300,150.
                if (dx > 0f) {
                    val directionX = if (rect.left - r.left > 0f) remaining else -remaining
                    val ratio = dy / totalDelta
                    val directionY = ((if (rect.top - r.top > 0f) {
                        remaining.toFloat()
                    } else {
                        -remaining.toFloat()
                    }) * ratio).toInt()

                    tempRect.set(
                        rect.left - directionX,
                        rect.top - directionY,
                        rect.right - directionX,
                        rect.bottom - directionY
                    )
                } else {
                    val directionY = if (rect.top - r.top > 0f) remaining else -remaining
                    tempRect.set(
                        rect.left,
                        rect.top - directionY,
                        rect.right,
                        rect.bottom - directionY
                    )
                }
                updateOverlay(tempRect, 1f)
            }
            start()
        }
    }

    /**
     * Grows the hole outward from rect by up to the view's diagonal while the scrim fades; there
     * is no pulse or callback, and rect is not converted. Example: a 1000x800 view and a 200x100
     * rect give maxDimen 800 and diagonal 1281. At remaining 400 the alpha is 0.5, and at 800 it
     * is 0.
     */
    fun reveal(rect: Rect) {
        moveAnimator?.cancel()
        pulseAnimator?.cancel()
        val maxDimen = max(width - rect.width(), height - rect.height())
        moveAnimator = ValueAnimator.ofInt(0, sqrt(width.toDouble().pow(2) + height.toDouble().pow(2)).roundToInt()).apply {
            duration = 1000L
            interpolator = AccelerateInterpolator()
            val tempRect = Rect()
            addUpdateListener { anim ->
                val remaining = anim.animatedValue as Int
                tempRect.set(
                    rect.left - remaining,
                    rect.top - remaining,
                    rect.right + remaining,
                    rect.bottom + remaining
                )
                updateOverlay(tempRect, 1 - remaining.toFloat() / maxDimen)
            }
            start()
        }
    }

    /**
     * The reverse of reveal: the hole closes from a diagonal's width around rect onto rect, and
     * the scrim rises to full strength. Then pulsing starts and end runs. rect is converted and
     * changed in place, as in moveTo.
     */
    fun sweep(rect: Rect, end: (() -> Unit)? = null) {
        moveAnimator?.cancel()
        pulseAnimator?.cancel()
        val maxDimen = max(width - rect.width(), height - rect.height())
        val viewRect = this.visibleRectOf()
        rect.offset(-viewRect.left, -viewRect.top)
        moveAnimator = ValueAnimator.ofInt(
            sqrt(width.toDouble().pow(2) + height.toDouble().pow(2)).roundToInt(), 0)
            .apply {
            duration = 1000L
            interpolator = DecelerateInterpolator()
            setAnimationListeners {
                doOnEnd {
                    startPulse(rect)
                    end?.invoke()
                }
            }
            val tempRect = Rect()
            addUpdateListener { anim ->
                val remaining = anim.animatedValue as Int
                tempRect.set(
                    rect.left - remaining,
                    rect.top - remaining,
                    rect.right + remaining,
                    rect.bottom + remaining
                )
                updateOverlay(tempRect, 1 - remaining.toFloat() / maxDimen)
            }
            start()
        }
    }

    /**
     * Expands the outline up to 20dp beyond rect over 1750 ms while fading it from full to zero,
     * then repeats after 900 ms until cancelled. Example: 20dp = 40px gives an alpha factor of
     * 0.75 at remaining 10, so the stroke alpha is 143.
     */
    private fun startPulse(rect: Rect, delay: Long = 0L) {
        // Cancelling the old pulse runs its cancel handler, which clears pulsing and pulseRect.
        pulseAnimator?.cancel()
        val maxPulseDp =  App.compositionRoot?.resources?.let {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, it.displayMetrics).toInt()
        } ?: 20
        pulseAnimator = ValueAnimator.ofInt(0, maxPulseDp).apply {
            duration = 1750L
            interpolator = LinearInterpolator()
            startDelay = delay
            setAnimationListeners {
                doOnEnd {
                    if (pulsing) {
                        startPulse(rect, 900L)
                    }
                }

                doOnCancel {
                    pulsing = false
                    clearPulse()
                }
            }
            val tempRect = Rect()
            addUpdateListener { anim ->
                val remaining = anim.animatedValue as Int
                tempRect.set(
                    rect.left - remaining,
                    rect.top - remaining,
                    rect.right + remaining,
                    rect.bottom + remaining
                )
                updatePulse(tempRect, 1f - remaining.toFloat() / maxPulseDp)
            }
            // Set only after that cancel, whose handler resets it to false.
            pulsing = true
            start()
        }
    }

    private fun clearPulse() {
        pulseRect = null
        invalidate()
    }

    /**
     * Allocates the RectF once, then reuses it for every frame.
     */
    private fun updatePulse(rect: Rect, alpha: Float) {
        if (pulseRect == null) {
            pulseRect = RectF()
        }
        pulseRect?.set(rect)
        strokePaint.alpha = (191 * alpha).toInt()
        invalidate()
    }

    /**
     * Copies rect into the hole and scales the scrim alpha; for example, 0.5 gives 95.
     */
    private fun updateOverlay(rect: Rect, alpha: Float) {
        if (targetRect == null) {
            targetRect = RectF()
        }
        targetRect?.set(rect)
        overlayColor = Color.argb((191 * alpha).toInt(), 0, 0, 0)
        invalidate()
    }

    /**
     * The CLEAR paint erases the hole from the scrim just drawn. The outline comes last so it is
     * not erased, and it still shows when there is no hole.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        targetRect?.let { holeRect ->
            canvas.drawColor(overlayColor)
            canvas.drawRoundRect(holeRect, cornerRadius, cornerRadius, clearPaint)
        }
        pulseRect?.let { holeRect ->
            canvas.drawRoundRect(holeRect, cornerRadius, cornerRadius, strokePaint)
        }
    }
}
