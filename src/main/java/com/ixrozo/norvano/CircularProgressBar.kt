package com.ixrozo.norvano

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * The submit screen's round progress: a ring filled to the given percentage, turning while the
 * submission is loading.
 */
class CircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var loading = false
    private var progress = 0f
    private var angle = 0f
    private val bounds = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 4 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.progressColor)
    }

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
        if (!isLoading) progress = 0f
        invalidate()
    }

    /** Fills the ring to [percent] of 100. */
    fun updateProgress(percent: Float) {
        progress = percent.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = paint.strokeWidth
        bounds.set(inset, inset, width - inset, height - inset)
        // While loading with nothing measured yet, a quarter ring turns.
        val sweep = if (progress > 0f) progress * 3.6f else if (loading) 90f else 0f
        canvas.drawArc(bounds, angle - 90f, sweep, false, paint)
        if (loading) {
            angle = (angle + 6f) % 360f
            postInvalidateOnAnimation()
        }
    }
}
