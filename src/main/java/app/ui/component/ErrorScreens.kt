/*
 * Draws a full-screen error view: a centered column of image, title, message and a button,
 * separated by small spacers. FullScreenError takes string resource ids, resolves them through
 * ResourceUtils.getString and passes plain strings to the private content composable, which does
 * the layout. The image alone still travels as a resource id and is loaded inside the content. The
 * caller's onClick and modifier are passed through unchanged.
 */
package app.ui.component

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography
import com.ixrozo.norvano.ResourceUtils

@Composable
fun FullScreenError(
    @DrawableRes imageRes: Int,
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    @StringRes buttonTextRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The three strings are resolved here during composition. Because of this, the content
    // composable works only with text, apart from the image id it loads through painterResource.
    FullScreenErrorContent(
        imageRes = imageRes,
        title = ResourceUtils.getString(titleRes),
        message = ResourceUtils.getString(messageRes),
        buttonText = ResourceUtils.getString(buttonTextRes),
        onClick = onClick,
        modifier = modifier
    )
}

@Composable
private fun FullScreenErrorContent(
    imageRes: Int,
    title: String,
    message: String,
    buttonText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier starts the chain, so fillMaxSize and the Dimens.small padding are
    // applied after whatever it already sets.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(Dimens.small)
    ) {
        // Aligning the column to the box center places the whole group in the middle of the screen
        // both ways. horizontalAlignment then centers each child within the column's own width.
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The image is drawn as a square with Dimens.body on each side.
            Image(
                painter = painterResource(imageRes),
                contentDescription = "Error image",
                modifier = Modifier.size(Dimens.body)
            )
            Spacer(modifier = Modifier.height(Dimens.small))
            Text(
                text = title,
                style = Typography.lightSmall.copy(fontSize = 20.sp)
            )
            Spacer(modifier = Modifier.height(Dimens.small))
            Text(
                text = message,
                color = ColorPalette.teal,
                style = Typography.lightSmall,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(Dimens.small))
            // The button has a fixed width of Dimens.banner and height of Dimens.large, with a
            // white container and teal content. Each press forwards to the caller's onClick.
            Button(
                onClick = { onClick() },
                modifier = Modifier
                    .width(Dimens.banner)
                    .height(Dimens.large),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = ColorPalette.teal
                ),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = Dimens.elevation)
            ) {
                // The label sets teal again explicitly, which overrides the content color supplied
                // by the button colors.
                Text(
                    text = buttonText,
                    color = ColorPalette.teal,
                    style = Typography.lightSmall,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
