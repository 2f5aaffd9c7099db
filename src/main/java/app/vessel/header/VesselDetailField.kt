/*
 * Shows one labelled value: a small scarlet title above a large bold teal description. Both sit
 * aligned to the start of a white, full-width column.
 */
package app.vessel.header

import androidx.compose.ui.graphics.Color
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight

@Composable
fun VesselDetailField(
    title: String,
    description: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first, so any padding it adds sits outside the white
    // background and the Dimens.small padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.White)
            .padding(Dimens.small),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // copy keeps the rest of bodyMedium, such as the font family, and overrides only the size,
        // weight, line height and a slight negative letter spacing.
        Text(
            text = title,
            color = ColorPalette.scarlet,
            style = Typography.typography.bodyMedium.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 19.5.sp,
                letterSpacing = (-0.21).sp,
            ),
        )
        // Dimens.xSmall separates the label from the value below, which reuses bodyMedium at 24sp
        // bold.
        Spacer(modifier = Modifier.height(Dimens.xSmall))
        Text(
            text = description,
            color = ColorPalette.tealDeep,
            style = Typography.typography.bodyMedium.copy(
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 29.26.sp,
            ),
        )
    }
}
