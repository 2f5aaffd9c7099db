/*
 * Shows a label string as a Compose Text with Dimens.small padding on its end, so the text is kept
 * clear of what follows it.
 */
package prinoZa.component

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Dimens

internal class DropdownLabelContent(private val label: String) {
    @Composable
    fun renderLabel() {
        Text(
            text = label,
            modifier = Modifier.padding(end = Dimens.small)
        )
    }
}
