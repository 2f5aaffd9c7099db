/*
 * Builds an Android drag shadow whose image is drawn by a Compose draw block at the given density
 * and packed size. Its touch point is the centre of the shadow.
 */
package app.dragdrop

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.geometry.Size
import android.graphics.Canvas
import android.graphics.Point
import android.view.View
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope

internal class DragShadow(private val density: Density, private val size: Long, private val drawBlock: CanvasDrawScope.() -> Unit) : View.DragShadowBuilder() {
    override fun onDrawShadow(canvas: Canvas) {
        // A new draw scope is created each time the shadow is drawn.
        val drawScope = CanvasDrawScope()
        val composeCanvas = androidx.compose.ui.graphics.Canvas(canvas)
        // Remember the scope's current draw parameters so they can be restored after drawing
        val previousParams = drawScope.u()
        val previousDensity = previousParams.a()
        val previousLayoutDirection = previousParams.b()
        val previousCanvas = previousParams.c()
        val previousSize = previousParams.d()
        // The shadow's density, a fixed left-to-right layout direction, the wrapping canvas and
        // the size are set before drawBlock runs.
        val shadowParams = drawScope.u()
        shadowParams.j(density)
        shadowParams.k(LayoutDirection.Ltr)
        shadowParams.i(composeCanvas)
        shadowParams.l(size)
        composeCanvas.i()
        drawBlock(drawScope)
        composeCanvas.n()
        // The earlier values are written back after drawing.
        val restoredParams = drawScope.u()
        restoredParams.j(previousDensity)
        restoredParams.k(previousLayoutDirection)
        restoredParams.i(previousCanvas)
        restoredParams.l(previousSize)
    }

    override fun onProvideShadowMetrics(shadowSize: Point, shadowTouchPoint: Point) {
        shadowSize.set(density.J0(density.j0(Size.i(size))), density.J0(density.j0(Size.g(size))))
        // Integer halving, so a 201×100 shadow gets its touch point at (100, 50).
        shadowTouchPoint.set(shadowSize.x / 2, shadowSize.y / 2)
    }
}
