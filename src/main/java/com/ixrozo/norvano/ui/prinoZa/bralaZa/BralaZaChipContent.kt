/*
 * Renders a labelled PrinoZaBottomBar chip inside an animated visibility scope, wrapping onClick
 * so the same callback object survives recompositions.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import prinoZa.component.PrinoZaBottomBar

internal class BralaZaChipContent(
    private val label: String,
    private val onClick: () -> Unit,
) {
    @Composable
    fun AnimatedVisibilityScope.renderChip() {
        // remember keyed on onClick builds a new wrapper only when onClick changes.
        PrinoZaBottomBar(label, remember(onClick) { InvokeCallbackAction(onClick) })
    }
}
