/*
 * Draws a field's placeholder that animates between two looks: full size when showPlaceholder is
 * true, and shrunk and lifted when it is false. Two animated values, a vertical offset and a
 * scale, follow that one flag. The box reserves only the scaled width of the screen but measures
 * its content at the full width, so the scaled text does not wrap. When isMandatory is true, an
 * asterisk comes before the text.
 */
package ui.component.textfield

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography

@Composable
fun TextFieldPlaceholder(
    placeholder: String,
    showPlaceholder: Boolean,
    isMandatory: Boolean,
    modifier: Modifier = Modifier
) {
    // Moves between zero and Dimens.negativeTiny, animated on each change of showPlaceholder.
    val offsetY by animateDpAsState(
        targetValue = if (showPlaceholder) {
            Dimens.zero
        } else {
            Dimens.negativeTiny
        },
        label = "offsetY"
    )

    // Animates to 1 when shown and to 0.75 when not, and is used for both the reserved width and
    // the drawn scale.
    val scale by animateFloatAsState(
        targetValue = if (showPlaceholder) {
            1f
        } else {
            0.75f
        },
        label = "scale"
    )

    // The screen width in dp is used as the unscaled width of the content.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp


    // The content is measured at full screen width while only the scaled width is reserved
    Box(
        modifier = modifier
            .size(width = scale * screenWidthDp, height = Dimens.section)
            .requiredSize(width = screenWidthDp, height = Dimens.section)
            .offset(y = offsetY)
            .scale(scale)
    ) {
        // Top padding drops to zero when shrunk, which adds to the upward offset.
        Row (
            modifier = Modifier.padding(
                start = Dimens.small,
                top = if (showPlaceholder) Dimens.small else Dimens.zero
            ),
            verticalAlignment = Alignment.CenterVertically
        ){
            // The asterisk has its own top padding so it lines up with the placeholder text in the
            // row.
            if (isMandatory){
                Text(
                    modifier = Modifier.padding(
                        top = Dimens.tiny
                    ),
                    text = "*",
                    color = ColorPalette.amber,
                    style = Typography.lightMedium
                )
            }
            Text(
                modifier = Modifier,
                text = placeholder,
                style = Typography.lightMedium,
                color = ColorPalette.indigo
            )
        }
    }
}
