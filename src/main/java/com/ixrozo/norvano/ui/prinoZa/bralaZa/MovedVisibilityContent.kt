package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import barrel.Barrel
import solmelin.SelectBarrelsCheckBoxItem
import app.ui.theme.ColorPalette

// A barrel row of the moved barrels list, followed by a divider.
internal fun MovedVisibilityContent(
    barrel: Barrel,
    selectable: Boolean,
    content: (Int, Boolean, Int?) -> Unit,
): @Composable AnimatedVisibilityScope.() -> Unit = {
        Box {
            // A barrel without a locationDisplay gets an empty subtext; the checkbox state comes
            // from barrel.checked, while barrel.moved decides visibility.
            SelectBarrelsCheckBoxItem(
                id = barrel.id,
                barrelNumber = barrel.name,
                subText = barrel.locationDisplay ?: "",
                moved = barrel.checked,
                groupId = barrel.groupId,
                selectable = selectable,
                onBarrelItemChecked = content,
            )
            HorizontalDivider(color = ColorPalette.clay)
        }
    }
