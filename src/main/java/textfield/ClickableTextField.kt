/*
 * Draws a read-only field as layers stacked in one Box: the value text, a title placeholder over
 * it while the value is blank, an action slot at the end and a divider at the bottom. The value is
 * never edited here; it changes only through onValueChange in the caller.
 */
package textfield

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography
import com.ixrozo.norvano.R
import selectlocation.TextFieldState
import ui.component.textfield.TextFieldPlaceholder

/**
 * A form field whose value is picked rather than typed, drawn like InputTextField: a tap calls
 * onClick. With buttonEnabled, a set value shows a clear button that sends an empty value through
 * onValueChange; otherwise the trailing icon shows.
 */
@Composable
fun ClickableTextField(
    textFieldState: TextFieldState,
    onValueChange: (String) -> Unit,
    title: String,
    trailingIcon: @Composable () -> Unit,
    onClick: () -> Unit,
    buttonEnabled: Boolean,
    modifier: Modifier = Modifier
) {
    // While isHighlighted is set, amber at 10% opacity replaces the plum background. Because the
    // clickable fills the full width, a tap anywhere in the row reaches onClick.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                if (textFieldState.isHighlighted) ColorPalette.amber.copy(alpha = 0.1f)
                else ColorPalette.plum
            )
            .clickable(onClick = onClick)
    ) {
        // The minimum height keeps an empty field as tall as a filled one. The end padding leaves
        // room for the icon drawn over the text's end.
        Text(
            text = textFieldState.text,
            modifier = Modifier
                .heightIn(min = Dimens.section)
                .fillMaxWidth()
                .padding(start = Dimens.small, end = Dimens.large, top = Dimens.regular, bottom = Dimens.small),
            style = Typography.lightMedium
        )
        // isBlank is true for a value of only spaces, so the title still shows over such a value.
        // isMandatory is passed through to the placeholder.
        TextFieldPlaceholder(
            placeholder = title,
            showPlaceholder = textFieldState.text.isBlank(),
            isMandatory = textFieldState.isMandatory
        )
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = Dimens.small)
        ) {
            // The clear button appears only when the flag is set and the value is not blank;
            // otherwise the caller's trailingIcon is drawn. The image has its own clickable, so
            // the clear tap is handled there and does not go to the outer onClick.
            if (buttonEnabled && textFieldState.text.isNotBlank()) {
                Image(
                    modifier = Modifier.clickable { onValueChange("") },
                    painter = painterResource(R.drawable.clear),
                    contentDescription = "Clear text"
                )
            } else {
                trailingIcon()
            }
        }
        HorizontalDivider(
            modifier = Modifier.align(Alignment.BottomCenter),
            color = ColorPalette.clay
        )
    }
}
