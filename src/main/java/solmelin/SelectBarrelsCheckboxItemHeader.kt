/*
 * Renders a header row for a group of barrels with a tri-state checkbox, an icon, a title, a
 * filled/total subtitle and a chevron. The row keeps no state of its own: tapping the surface
 * reports the inverse of `mirrored` through `onResizePressed`, and tapping the checkbox reports
 * the next checked value through `onCheckBoxPressed`. The caller must pass the updated `checked`
 * and `mirrored` back in for the row to change.
 */
package solmelin

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextOverflow
import com.ixrozo.norvano.R
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography

@Composable
fun SelectBarrelsCheckboxItemHeader(
    itemId: Int?,
    title: String?,
    ungroupedHeaderTitle: String,
    headerSubtitle: String,
    totalCount: Int,
    filledCount: Int,
    checked: Boolean?,
    mirrored: Boolean,
    isDisabled: Boolean,
    onCheckBoxPressed: (itemId: Int?, checked: Boolean) -> Unit,
    onResizePressed: (itemId: Int?, resized: Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null `checked` maps to `Indeterminate`, so the box can show a third state that neither
    // `true` nor `false` gives.
    val checkState = when (checked) {
        true -> ToggleableState.On
        false -> ToggleableState.Off
        else -> ToggleableState.Indeterminate
    }
    // `mirrored` is a key so the lambda is rebuilt when it changes; otherwise it would keep
    // sending the first inverted value. For example, with `mirrored` true a tap sends false.
    val resizeAction = remember(itemId, onResizePressed, mirrored) {
        {
            onResizePressed(itemId, !mirrored)
        }
    }
    // `clickable` is chained after the caller's `modifier`, so the whole surface, not just the
    // chevron, fires `resizeAction`.
    Surface(
        modifier = modifier.clickable(onClick = resizeAction),
        shadowElevation = Dimens.tiny,
    ) {
        Row(
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
                .padding(Dimens.small),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // `checked != true` means both `Off` and `Indeterminate` request true, and only `On`
            // requests false. `checked` is a key so this lambda is not left holding an old value.
            val checkChangeAction = remember(checked, onCheckBoxPressed, itemId) {
                { onCheckBoxPressed(itemId, checked != true) }
            }

            // Starts from the default checkbox colors and sets only the disabled colors and the
            // unchecked border to clay; the enabled checked colors stay at their defaults.
            val checkBoxColors = CheckboxDefaults.colors().copy(
                disabledCheckedBoxColor = ColorPalette.clay,
                disabledUncheckedBoxColor = ColorPalette.clay,
                disabledIndeterminateBoxColor = ColorPalette.clay,
                uncheckedBorderColor = ColorPalette.clay,
                disabledBorderColor = ColorPalette.clay,
                disabledUncheckedBorderColor = ColorPalette.clay,
                disabledIndeterminateBorderColor = ColorPalette.clay,
            )
            TriStateCheckbox(
                state = checkState,
                onClick = checkChangeAction,
                enabled = !isDisabled,
                colors = checkBoxColors
            )

            Image(
                painter = painterResource(R.drawable.ic_more),
                contentDescription = "Barrel icon",
                colorFilter = ColorFilter.tint(ColorPalette.tealDeep),
            )
            Spacer(
                modifier = Modifier.width(width = Dimens.xSmall),
            )
            // Weight 1 gives this column all the width left after the fixed items, which keeps the
            // chevron at the row's end.
            Column(
                modifier = Modifier.weight(weight = 1.0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null `title` falls back to `ungroupedHeaderTitle`, and any text longer than
                // two lines is cut with an ellipsis.
                Text(
                    text = title ?: ungroupedHeaderTitle,
                    color = ColorPalette.forest,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = Typography.semiBoldLarge,
                )
                // `headerSubtitle` must hold two format specifiers, filled first and total second.
                // For example, "%d of %d" with 3 and 10 gives "3 of 10". Specifiers that do not
                // match the arguments make `String.format` throw at runtime.
                Text(
                    text = String.format(headerSubtitle, filledCount, totalCount),
                    color = ColorPalette.steel,
                    style = Typography.semiBoldSmall,
                )
            }
            Image(
                painter = painterResource(R.drawable.ic_chevron_right),
                contentDescription = "Header action",
                // Mirror the chevron horizontally when not in the mirrored state
                modifier = Modifier.graphicsLayer {
                    // A scaleX of -1 flips the layer around its default center origin, so the icon
                    // stays in the same spot while it faces the other way.
                    this.scaleX = when {
                        mirrored -> 1.0f
                        else -> -1.0f
                    }
                },
                colorFilter = ColorFilter.tint(ColorPalette.sky),
            )
        }
    }
}
