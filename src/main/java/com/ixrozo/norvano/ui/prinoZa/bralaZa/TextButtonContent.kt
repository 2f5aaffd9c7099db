/*
 * Renders a white button label that is followed by a small gold dot when enabled and is slightly
 * faded when disabled. Both branches take the same width: the dot and the disabled end padding are
 * each Dimens.xSmall wide. Switching enabled therefore does not shift the surrounding layout.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.theme.Dimens
import app.ui.theme.Typography

class TextButtonContent(
    private val enabled: Boolean,
    private val text: String
) {
    @Composable
    fun content(scope: RowScope) {
        if (enabled) {
            Row {
                Text(
                    text = text,
                    color = Color.White,
                    style = Typography.medium
                )
                // CircleDrawer fills the canvas, so the dot's diameter equals Dimens.xSmall.
                Canvas(modifier = Modifier.size(Dimens.xSmall), onDraw = CircleDrawer)
            }
        } else {
            // The end padding takes the place of the dot's width, and alpha 0.8 dims the text.
            Text(
                text = text,
                modifier = Modifier.padding(end = Dimens.xSmall),
                color = Color.White.copy(alpha = .8f),
                style = Typography.medium
            )
        }
    }
}
