/*
 * Draws a single-line text input that does not hold its own text: it shows textFieldState.text and
 * sends every edit or clear to onTextFieldChange, so the caller must write the new value back into
 * textFieldState for it to appear. The only local state is whether the field has focus. That flag
 * and the current text decide whether TextFieldPlaceholder shows the placeholder full size or
 * shrunk. The same text decides whether the trailing slot shows a clear button or the caller's
 * icon.
 */
package ui.component.textfield

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import com.ixrozo.norvano.R
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography
import selectlocation.TextFieldState

@Composable
fun InputTextField(
    textFieldState: TextFieldState,
    onTextFieldChange: (String) -> Unit,
    placeholder: String,
    icon: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {

    // Kept here because only the field knows its focus; the placeholder reads it to know when to
    // shrink.
    val hasFocus = remember { mutableStateOf(false) }

    // Everything below is stacked in this Box, so the placeholder, the trailing slot and the
    // divider all draw over the field's area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                if (textFieldState.isHighlighted) ColorPalette.amber.copy(alpha = 0.1f)
                else ColorPalette.plum
            )
    ) {
        // The value shown always comes from textFieldState, and the edit is only passed to the
        // callback. For example, pasting "a\nb" reports "a b".
        BasicTextField(
            value = textFieldState.text,
            onValueChange = {
                // Line breaks are replaced by spaces so the value stays on one line
                onTextFieldChange(it.lines().joinToString(" "))
            },
            modifier = Modifier
                .heightIn(min = Dimens.section)
                .fillMaxWidth()
                .padding(
                    start = Dimens.small,
                    end = Dimens.large,
                    top = Dimens.regular,
                    bottom = Dimens.small
                )
                .onFocusChanged {
                    // Set on every focus change, so the placeholder shrinks as soon as the field
                    // gains focus, even while the text is still empty.
                    hasFocus.value = it.isFocused
                },
            textStyle = Typography.lightMedium,
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done)
        )

        // The placeholder is full size only when the field is unfocused and the text is blank, for
        // example "" or "   ".
        TextFieldPlaceholder(
            placeholder = placeholder,
            showPlaceholder = hasFocus.value.not() && textFieldState.text.isBlank(),
            isMandatory = textFieldState.isMandatory
        )

        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(
                    end = Dimens.small
                )
        ) {
            // This uses the same blank test as the placeholder, so text made only of spaces still
            // shows the caller's icon and no clear button.
            if (textFieldState.text.isBlank()
                    .not()
            ) {
                Image(
                    modifier = Modifier.clickable {
                        // Clearing goes through the same callback as typing, so the caller sees it
                        // as an edit to "".
                        onTextFieldChange("")
                    },
                    painter = painterResource(R.drawable.clear),
                    contentDescription = "Clear text"
                )
            } else {
                icon.invoke()
            }
        }
        // Aligned to the bottom of the Box, so it sits under the field at any height.
        HorizontalDivider(
            modifier = Modifier.align(Alignment.BottomCenter),
            color = ColorPalette.clay
        )
    }
}
