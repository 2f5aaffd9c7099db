/*
 * Draws a gold circle that fills the largest square fitting the drawing area, so it can be passed
 * straight to a Canvas as its onDraw callback.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.ui.graphics.drawscope.DrawScope
import app.ui.theme.ColorPalette

object CircleDrawer : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // drawCircle is centred on the scope by default, so a radius of half the smaller side
        // touches the nearer edges; a 24 by 16 area gives radius 8.
        scope.drawCircle(
            color = ColorPalette.gold,
            radius = scope.size.minDimension / 2
        )
    }
}
