/*
 * Draws a full-width bar in the deep teal colour with one teal button in its centre, which has a
 * white border and shows the title. Tapping the button calls onPressed. The bar's outer container
 * takes every other tap on it and does nothing with it.
 */
package prinoZa.component

import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography

@Composable
fun PrinoZaBottomBar(
    title: String,
    onPressed: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so its size and position apply before the
    // background and click handling are added.
    Box(
        modifier = modifier
            .background(ColorPalette.tealDeep)
            // Consumes clicks so they do not reach the content behind the bar.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { }
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.xSmall),
            horizontalArrangement = Arrangement.Center
        ) {
            // The button is wrapped in a Row with centred arrangement, so it keeps its own width
            // and sits in the middle of the bar.
            TextButton(
                onClick = { onPressed() },
                colors = ButtonDefaults.textButtonColors(
                    containerColor = ColorPalette.teal
                ),
                elevation = ButtonDefaults.buttonElevation(
                    defaultElevation = Dimens.regular
                ),
                border = BorderStroke(
                    width = Dimens.hairline,
                    color = Color.White
                )
            ) {
                // These weighted spacers sit on both sides of the title and split any spare width
                // in the button evenly, so the label stays centred.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    title,
                    color = Color.White,
                    style = Typography.typography.labelSmall
                )
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
