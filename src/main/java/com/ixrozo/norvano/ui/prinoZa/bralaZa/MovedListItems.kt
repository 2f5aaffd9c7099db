/*
 * Emits a lazy item for every barrel and animates each row in or out as group expansion and the
 * moved flag change; non-matching rows collapse instead of being dropped, so changes animate.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Density
import barrel.Barrel
import barrel.BarrelHeaders

// Barrel rows of the moved barrels list; a row is visible only while its group is
// expanded and the barrel has been moved.
internal fun LazyListScope.MovedListItems(
    density: Density,
    items: List<Barrel>,
    header: BarrelHeaders,
    packageGroupId: Int?,
    selectable: Boolean,
    content: (Int, Int?, Boolean) -> Unit,
) {
    // key(barrel.id) binds remembered state to the barrel, not to the slot position.
    items(items) { barrel ->
        key(barrel.id) {
            // Int? equality: a null packageGroupId matches only barrels whose groupId is also
            // null.
            val isMatch = header.isExpanded &&
                    barrel.groupId == packageGroupId &&
                    barrel.isMoved
            // Rebuilt only when density changes; ignores the row height and returns the
            // Dimens.negativeTitle offset in pixels.
            val initialOffsetY = remember(density) { MovedIdLookup(density) }
            // Enters sliding, expanding from the top and fading up from 0.3 alpha.
            AnimatedVisibility(
                visible = isMatch,
                enter = slideInVertically(initialOffsetY = initialOffsetY) +
                        expandVertically(expandFrom = Alignment.Top) +
                        fadeIn(initialAlpha = 0.3f),
                exit = slideOutVertically() + shrinkVertically() + fadeOut(),
                content = MovedVisibilityContent(
                    barrel = barrel,
                    selectable = selectable,
                    content = content
                )
            )
        }
    }
}
