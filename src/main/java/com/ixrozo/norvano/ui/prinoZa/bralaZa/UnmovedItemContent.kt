package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import barrel.BarrelHeaders
import solmelin.SelectBarrelsCheckboxItemHeader

// Header item of the unmoved barrels list.
internal fun UnmovedItemContent(
    header: BarrelHeaders,
    label: String,
    detail: String,
    selectable: Boolean,
    onFirstAction: (Int, Boolean) -> Unit,
    onSecondAction: (Int, Boolean) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
            SelectBarrelsCheckboxItemHeader(
                barrelId = header.groupId,
                barrelNumber = header.groupName,
                subText = label,
                topText = detail,
                unmovedBarrelCount = header.unmovedBarrelCount,
                movedBarrelCount = header.movedBarrelCount,
                groupIsChecked = header.checked,
                expanded = header.expanded,
                selectable = selectable,
                onBarrelItemChecked = onFirstAction,
                onExpanded = onSecondAction
            )
        }
