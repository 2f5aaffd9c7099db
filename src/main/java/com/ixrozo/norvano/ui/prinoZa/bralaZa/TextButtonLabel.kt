/*
 * Renders white text in the medium typography style, matching the enabled label of
 * TextButtonContent but without the gold dot.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.ui.theme.Typography

class TextButtonLabel(
    private val text: String
) {
    @Composable
    fun content(scope: RowScope) {
        Text(
            text = text,
            color = Color.White,
            style = Typography.medium
        )
    }
}
