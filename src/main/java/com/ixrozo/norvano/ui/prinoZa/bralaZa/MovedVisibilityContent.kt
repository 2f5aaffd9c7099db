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
    content: (Int, Int?, Boolean) -> Unit,
): @Composable AnimatedVisibilityScope.() -> Unit = {
        Box {
            // A barrel without a locationDisplay gets an empty subtext; the checkbox state comes
            // from barrel.isChecked, while barrel.isMoved decides visibility.
            SelectBarrelsCheckBoxItem(
                barrelId = barrel.id,
                title = barrel.name,
                subtitle = barrel.locationDisplay ?: "",
                checked = barrel.isChecked,
                volume = barrel.groupId,
                disabled = !selectable,
                onBarrelPressed = content,
            )
            HorizontalDivider(color = ColorPalette.clay)
        }
    }
