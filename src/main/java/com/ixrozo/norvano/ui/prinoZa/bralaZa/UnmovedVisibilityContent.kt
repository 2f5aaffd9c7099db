package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import barrel.Barrel
import solmelin.SelectBarrelsCheckBoxItem
import app.ui.theme.ColorPalette

// A barrel row of the unmoved barrels list, followed by a divider.
internal fun UnmovedVisibilityContent(
    barrel: Barrel,
    selectable: Boolean,
    content: (Int, Int?, Boolean) -> Unit,
): @Composable AnimatedVisibilityScope.() -> Unit =
    {
        Box {
            // The checkbox state comes from barrel.isChecked, not barrel.isMoved; barrel.isMoved only
            // decides whether UnmovedListItems shows this row at all. Rows can be picked one by one
            // only when partial moves are allowed.
            SelectBarrelsCheckBoxItem(
                barrelId = barrel.id,
                title = barrel.name,
                subtitle = barrel.currentVolume,
                checked = barrel.isChecked,
                volume = barrel.groupId,
                disabled = !selectable,
                onBarrelPressed = content,
            )
            HorizontalDivider(color = ColorPalette.clay)
        }
    }
