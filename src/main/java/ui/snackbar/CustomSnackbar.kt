/*
 * Draws a Material 3 snackbar from SnackbarData, with one layout for CustomSnackbarVisuals and a
 * fallback for any other visuals. In the custom branch, the type picks the message colour, and a
 * non-null description switches to a stacked two-line layout. The fallback shows only the message
 * in the default content colour, inside a fixed height. Both branches share the lime container,
 * the action slot beside the message, and an action button that dismisses the snackbar.
 */
package ui.snackbar

import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography

@Composable
fun CustomSnackbar(
    snackbarData: SnackbarData,
    modifier: Modifier = Modifier
) {
    // The safe cast gives null for any other SnackbarVisuals implementation, which sends that
    // snackbar to the fallback layout in the else branch.
    val snackbarVisual = snackbarData.visuals as? CustomSnackbarVisuals
    if (snackbarVisual != null) {
        // The type sets only the message colour. Any type not listed, including the Default that
        // CustomSnackbarVisuals uses, falls to Color.White.
        val contentColor =
            when (snackbarVisual.snackbarType) {
                // For example, a Success snackbar draws its message in navy on the lime container,
                // while its description and action label stay white.
                SnackbarType.Success -> ColorPalette.navy
                SnackbarType.Warning -> ColorPalette.mint
                SnackbarType.Error -> ColorPalette.fawn
                else -> Color.White
            }
        // Without an actionLabel the action slot stays empty. Because actionOnNewLine is false, a
        // label sits on the same row as the message instead of below it.
        Snackbar(
            modifier = modifier
                .wrapContentWidth()
                .padding(Dimens.small),
            action = {
                snackbarVisual.actionLabel?.let { actionLabel ->
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // Tapping calls dismiss(), not performAction(), so the host's showSnackbar
                        // call resumes with SnackbarResult.Dismissed even when the user pressed
                        // the action.
                        TextButton(onClick = { snackbarData.dismiss() }) {
                            // The label is always white, whatever the snackbar type.
                            Text(actionLabel, color = Color.White, style = Typography.semiBoldSmall)
                        }
                    }
                }
            },
            actionOnNewLine = false,
            shape = SnackbarDefaults.shape,
            containerColor = ColorPalette.lime,
            contentColor = SnackbarDefaults.contentColor,
            actionContentColor = SnackbarDefaults.actionContentColor,
            dismissActionContentColor = SnackbarDefaults.dismissActionContentColor,
            content = {
                val desc = snackbarVisual.description
                if (desc != null) {
                    // When a description is present, the message is capped at two lines with an
                    // ellipsis, and the description below it has no line limit.
                    Column {
                        Text(
                            snackbarVisual.message,
                            color = contentColor,
                            style = Typography.boldMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                        // Keeps a small fixed gap between the coloured message and the white
                        // description.
                        Spacer(modifier = Modifier.height(Dimens.tiny))
                        Text(
                            desc,
                            color = Color.White,
                            style = Typography.small
                        )
                    }
                } else {
                    // This branch sets no maxLines, so the message can wrap to as many lines as
                    // the snackbar's size allows.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            snackbarVisual.message,
                            color = contentColor,
                            style = Typography.boldMedium,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        )
    } else {
        // This layout has a fixed Dimens.hero height instead of wrapContentWidth, so text past two
        // lines is cut by TextOverflow.Ellipsis.
        Snackbar(
            modifier = modifier
                .height(Dimens.hero)
                .padding(Dimens.small),
            action = {
                snackbarData.visuals.actionLabel?.let { actionLabel ->
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // Same dismiss-only behaviour as the custom layout, so pressing the action
                        // is reported as a dismissal.
                        TextButton(onClick = { snackbarData.dismiss() }) {
                            Text(actionLabel, color = Color.White, style = Typography.semiBoldSmall)
                        }
                    }
                }
            },
            actionOnNewLine = false,
            shape = SnackbarDefaults.shape,
            containerColor = ColorPalette.lime,
            contentColor = SnackbarDefaults.contentColor,
            actionContentColor = SnackbarDefaults.actionContentColor,
            dismissActionContentColor = SnackbarDefaults.dismissActionContentColor,
            content = {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // No colour is passed, so the text uses the content colour Snackbar provides,
                    // here SnackbarDefaults.contentColor.
                    Text(
                        text = snackbarData.visuals.message,
                        style = Typography.boldMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        )
    }
}
