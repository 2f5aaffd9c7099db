package solmelin

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import com.ixrozo.norvano.R
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography

/**
 * Renders a single selectable barrel row with a leading checkbox, a barrel icon,
 * and title/subtitle content.
 *
 * @param barrelId Barrel identifier passed to the selection callback.
 * @param title Main label displayed for the barrel row.
 * @param subtitle Supporting label displayed below the main title.
 * @param checked Selection state shown by the checkbox; a press reports its inverse.
 * @param volume Optional value forwarded to the selection callback.
 * @param disabled When `true`, the row and its checkbox do not react to presses.
 * @param onBarrelPressed Callback invoked when the row is tapped or its checkbox is toggled.
 * @param modifier Modifier applied to the outer container.
 */
@Composable
internal fun SelectBarrelsCheckBoxItem(
    barrelId: Int,
    title: String,
    subtitle: String,
    checked: Boolean,
    volume: Int?,
    disabled: Boolean,
    onBarrelPressed: (Int, Int?, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered once from the first `checked`, so later changes to `checked` do not update it.
    // Both press handlers overwrite it with `!checked` before reading it, so the callback always
    // reports the inverse of the current `checked`. The checkbox itself draws `checked`, not this
    // value.
    var isChecked by remember { mutableStateOf(checked) }

    // The whole row is pressable, so a tap outside the checkbox toggles the selection too.
    // `enabled = !disabled` matches the checkbox's own `enabled`, so a disabled row ignores
    // presses everywhere.
    Box(
        modifier = modifier
            .background(ColorPalette.magenta)
            .fillMaxWidth()
            .clickable(
                enabled = !disabled,
                onClick = {
                    isChecked = !checked
                    onBarrelPressed(barrelId, volume, isChecked)
                },
            ),
    ) {
        Row(
            modifier = Modifier
                .padding(Dimens.small)
                .align(Alignment.Center),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the unchecked border uses clay while enabled. Every disabled box and border
            // also uses clay, so disabled rows look the same whether checked, unchecked or
            // indeterminate.
            Checkbox(
                checked = checked,
                onCheckedChange = {
                    isChecked = !checked
                    onBarrelPressed(barrelId, volume, isChecked)
                },
                enabled = !disabled,
                colors = CheckboxDefaults.colors().copy(
                    disabledCheckedBoxColor = ColorPalette.clay,
                    disabledUncheckedBoxColor = ColorPalette.clay,
                    disabledIndeterminateBoxColor = ColorPalette.clay,
                    uncheckedBorderColor = ColorPalette.clay,
                    disabledBorderColor = ColorPalette.clay,
                    disabledUncheckedBorderColor = ColorPalette.clay,
                    disabledIndeterminateBorderColor = ColorPalette.clay,
                ),
            )

            Image(
                painter = painterResource(id = R.drawable.ic_barrel_svg),
                contentDescription = "Barrel icon",
                colorFilter = ColorFilter.tint(ColorPalette.tealDeep),
            )
            Spacer(modifier = Modifier.width(Dimens.xSmall))
            Column {
                // The title stops at two lines and ends with an ellipsis. The subtitle below has
                // no line limit.
                Text(
                    text = title,
                    color = ColorPalette.forest,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = Typography.semiBoldLarge,
                )
                Spacer(modifier = Modifier.height(Dimens.hairline))
                Text(
                    text = subtitle,
                    color = ColorPalette.steel,
                    style = Typography.semiBoldSmall,
                )
            }
        }
    }
}
