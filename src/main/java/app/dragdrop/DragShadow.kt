package app.dragdrop

import H1.e_2
import H1.v_2
import Y0.l_2
import Z0.b
import android.graphics.Canvas
import android.graphics.Point
import android.view.View
import b1.a_2

/**
 * Draws the shadow by pointing a fresh draw scope at the platform canvas and sizing it to `size`,
 * then handing it to `drawBlock`.
 */
internal class DragShadow(private val density: e_2, private val size: Long, private val drawBlock: a_2.() -> Unit) : View.DragShadowBuilder() {
    override fun onDrawShadow(canvas: Canvas) {
        val drawScope = a_2()
        val composeCanvas = b(canvas)
        // Remember the scope's current draw parameters so they can be restored after drawing
        val previousParams = drawScope.u()
        val previousDensity = previousParams.a()
        val previousLayoutDirection = previousParams.b()
        val previousCanvas = previousParams.c()
        val previousSize = previousParams.d()
        val shadowParams = drawScope.u()
        shadowParams.j(density)
        // Layout direction is always left-to-right for the shadow, whatever the view's own
        // direction is.
        shadowParams.k(v_2.Ltr)
        shadowParams.i(composeCanvas)
        shadowParams.l(size)
        composeCanvas.i()
        drawBlock(drawScope)
        composeCanvas.n()
        // Put back the values captured before drawing, one for each value set above.
        val restoredParams = drawScope.u()
        restoredParams.j(previousDensity)
        restoredParams.k(previousLayoutDirection)
        restoredParams.i(previousCanvas)
        restoredParams.l(previousSize)
    }

    override fun onProvideShadowMetrics(shadowSize: Point, shadowTouchPoint: Point) {
        shadowSize.set(density.J0(density.j0(l_2.i(size))), density.J0(density.j0(l_2.g(size))))
        // The touch point is the shadow's centre. For example, a 200×100 shadow puts the finger at
        // (100, 50), and odd sizes round down.
        shadowTouchPoint.set(shadowSize.x / 2, shadowSize.y / 2)
    }
}
