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
    content: (Int, Boolean, Int?) -> Unit,
): @Composable AnimatedVisibilityScope.() -> Unit =
    {
        Box {
            // The checkbox state comes from barrel.checked, not barrel.moved; barrel.moved only
            // decides whether UnmovedListItems shows this row at all.
            SelectBarrelsCheckBoxItem(
                id = barrel.id,
                barrelNumber = barrel.name,
                subText = barrel.currentVolume,
                moved = barrel.checked,
                groupId = barrel.groupId,
                selectable = selectable,
                onBarrelItemChecked = content,
            )
            HorizontalDivider(color = ColorPalette.clay)
        }
    }
