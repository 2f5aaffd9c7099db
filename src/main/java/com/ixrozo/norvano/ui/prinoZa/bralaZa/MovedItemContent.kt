package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import barrel.BarrelHeaders
import solmelin.SelectBarrelsCheckboxItemHeader

// Header item of the moved barrels list.
internal fun MovedItemContent(
    header: BarrelHeaders,
    label: String,
    detail: String,
    selectable: Boolean,
    onFirstAction: (Int?, Boolean) -> Unit,
    onSecondAction: (Int?, Boolean) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
            SelectBarrelsCheckboxItemHeader(
                itemId = header.groupId,
                title = header.groupName,
                ungroupedHeaderTitle = label,
                headerSubtitle = detail,
                totalCount = header.unmovedBarrelCount,
                filledCount = header.movedBarrelCount,
                checked = header.isChecked,
                mirrored = header.isExpanded,
                isDisabled = selectable,
                onCheckBoxPressed = onFirstAction,
                onResizePressed = onSecondAction
            )
        }
