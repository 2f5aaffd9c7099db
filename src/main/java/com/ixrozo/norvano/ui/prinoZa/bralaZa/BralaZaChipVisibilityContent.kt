/*
 * Draws the same chip as BralaZaChipContent, passing title and onPressed to PrinoZaBottomBar by
 * name, and can only be called inside an AnimatedVisibility scope.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import prinoZa.component.PrinoZaBottomBar

internal class BralaZaChipVisibilityContent(
    private val label: String,
    private val onClick: () -> Unit,
) {
    @Composable
    fun AnimatedVisibilityScope.renderChip() {
        PrinoZaBottomBar(
            title = label,
            onPressed = remember(onClick) { InvokeCallbackAction(onClick) },
        )
    }
}
