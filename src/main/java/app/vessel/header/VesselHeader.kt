/*
 * Builds a fixed-height vessel screen header in Compose. A box with a teal-to-white vertical
 * gradient holds, back to front, an optional faded background image, a transparent top app bar
 * with a back button, a centered title, and a bottom row. That row has two equal-width columns
 * split by a divider. The left column shows the vessel name, plus a list button for barrel groups.
 * The right column shows either the barrel group name or the capacity, chosen by vesselType. Two
 * remembered scale factors shrink the 24sp value texts whenever a layout reports overflow.
 */
package app.vessel.header

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import app.model2.ContainerType
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography

/**
 * A null backgroundImageRes skips the image entirely. A null barrelGroupName disables the list
 * button and makes the right column show blankLabel instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VesselHeader(@DrawableRes backgroundImageRes: Int?,
                 title: String,
                 vesselLabel: String,
                 blankLabel: String,
                 barrelCountLabel: String,
                 capacityLabel: String,
                 name: String,
                 capacity: String,
                 onBackPressed: () -> Unit,
                 vesselType: ContainerType,
                 barrelGroupName: String?,
                 onBarrelListPressed: () -> Unit,
                 ) {

    // Font scales shrink step by step until the single-line texts no longer overflow
    var titleScale by remember { mutableFloatStateOf(1f) }
    // Each text keeps its own scale, so the two columns shrink independently. Because remember has
    // no keys, a reduced scale persists across recompositions, including when name or value
    // change.
    var valueScale by remember { mutableFloatStateOf(1f) }

    Box(
        modifier = Modifier
            .height(Dimens.jumbo)
            .background(
                Brush.verticalGradient(listOf(ColorPalette.teal, Color.White), endY = 2700f)
            )
    ) {
        // The image is the Box's first child, so every later child paints over it. It sits at 30%
        // opacity and is shifted down by Dimens.headline before being cropped to fill.
        backgroundImageRes?.let { resId ->
            Image(
                painter = painterResource(id = resId),
                contentDescription = "Header background",
                modifier = Modifier.align(Alignment.Center).alpha(0.3f)
                    .offset(y = Dimens.headline).fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // The bar's own title slot is left empty and its container transparent. Only the back icon
        // shows, and the gradient stays visible behind it.
        TopAppBar(
            title = { },
            navigationIcon = {
                IconButton(onClick = { onBackPressed() }) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.White
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
        // The title is centered in the whole Box rather than in the app bar, so its position does
        // not depend on the bar's height.
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            style = Typography.typography.headlineMedium.copy(
                fontSize = 26.sp,
                letterSpacing = (-0.31).sp,
                lineHeight = 32.69.sp
            )
        )

        Row(
            modifier = Modifier.align(Alignment.BottomCenter).padding(Dimens.small).fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            // Both columns use weight(1f), so they split whatever width the divider and row
            // padding leave over equally.
            Column(modifier = Modifier.align(Alignment.CenterVertically).weight(1f)) {
                Row(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    // The list button and its spacer exist only for ContainerType.BarrelGroup. For
                    // other types the name sits alone in the row.
                    if (vesselType == ContainerType.BarrelGroup) {
                        // The button is enabled only when barrelGroupName is non-null. Its
                        // disabled colors keep teal content on 80% white, so the disabled state
                        // looks only slightly faded.
                        Button(
                            onClick = { onBarrelListPressed() },
                            modifier = Modifier.size(Dimens.large).align(Alignment.CenterVertically),
                            enabled = barrelGroupName != null,
                            shape = CircleShape,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.White,
                                contentColor = ColorPalette.teal,
                                disabledContainerColor = Color.White.copy(alpha = 0.8f),
                                disabledContentColor = ColorPalette.teal
                            ),
                            contentPadding = PaddingValues(Dimens.xSmall)
                        ) {
                            Icon(imageVector = Icons.Filled.List, contentDescription = null)
                        }

                        Spacer(modifier = Modifier.width(Dimens.xSmall))
                    }

                    Text(
                        text = name,
                        color = Color.White,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        onTextLayout = {
                            if (it.hasVisualOverflow) {
                                // Writing the state triggers a recomposition and a new layout, so
                                // this repeats once per pass while the text still overflows. For
                                // example, after ten passes the size is 24 × 0.99¹⁰ ≈ 21.7sp. No
                                // lower bound is applied.
                                titleScale *= 0.99f
                            }
                        },
                        style = Typography.typography.headlineMedium.copy(
                            fontSize = 24.sp * titleScale,
                            lineHeight = 32.sp
                        )
                    )
                }

                // The caption under the name is uppercased here, so callers can pass it in any
                // case.
                Text(
                    text = vesselLabel.uppercase(),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = Color.White,
                    style = Typography.typography.headlineMedium.copy(
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 12.19.sp
                    )
                )
            }

            VerticalDivider(
                modifier = Modifier.height(Dimens.large)
                    .padding(start = Dimens.small, end = Dimens.small).alpha(0.8f),
                color = Color.White
            )

            Column(modifier = Modifier.align(Alignment.CenterVertically).weight(1f)) {
                val label: String
                val value: String
                // For a barrel group, the right column pairs the uppercased barrelCountLabel with
                // barrelGroupName, or with blankLabel when that name is null. Every other type
                // pairs the uppercased capacityLabel with capacity.
                if (vesselType == ContainerType.BarrelGroup) {
                    label = barrelCountLabel.uppercase()
                    value = barrelGroupName ?: blankLabel
                } else {
                    label = capacityLabel.uppercase()
                    value = capacity
                }

                // This text sets no overflow, so it uses the default. It shrinks through
                // valueScale in the same repeated 1% steps as the name text.
                Text(
                    text = value,
                    color = Color.White,
                    softWrap = false,
                    maxLines = 1,
                    onTextLayout = {
                        if (it.hasVisualOverflow) {
                            valueScale *= 0.99f
                        }
                    },
                    style = Typography.typography.headlineMedium.copy(
                        fontSize = 24.sp * valueScale,
                        lineHeight = 32.sp
                    )
                )

                // Unlike vesselLabel in the left column, this caption has no horizontal alignment
                // modifier. It therefore sits at the column's start.
                Text(
                    text = label,
                    color = Color.White,
                    style = Typography.typography.headlineMedium.copy(
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 12.19.sp
                    )
                )
            }
        }
    }
}
