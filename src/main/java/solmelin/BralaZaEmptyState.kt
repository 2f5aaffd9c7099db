/*
 * Draws a full-screen empty-state placeholder: an illustration, a title and a description, stacked
 * and centered both ways. The caller supplies both strings and can add its own layout constraints
 * through modifier.
 */
package solmelin

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.ixrozo.norvano.R
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography

/**
 * The caller's modifier comes first in the chain, so padding or size limits it adds take effect
 * before fillMaxSize fills the remaining space and the offset is applied.
 */
@Composable
fun BralaZaEmptyState(
    title: String,
    description: String,
    modifier: Modifier = Modifier
) {
    // The offset moves the drawn column down by Dimens.headline without changing its measured
    // size, so the content sits below true center and may overflow the bottom.
    Column(
        modifier = modifier.fillMaxSize().offset(y = Dimens.headline),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The content description is fixed text and does not follow title, so screen readers
        // announce the same phrase wherever this placeholder is used.
        Image(
            painter = painterResource(id = R.drawable.ic_notif_empty_state),
            contentDescription = "Empty list"
        )
        // The gap between the image and the title is Dimens.small; a separate Dimens.xSmall spacer
        // separates the title from the description.
        Spacer(modifier = Modifier.height(Dimens.small))
        Text(
            text = title,
            style = Typography.semiBoldMedium,
            color = ColorPalette.pine
        )
        Spacer(modifier = Modifier.height(Dimens.xSmall))
        Text(
            text = description,
            style = Typography.semiBoldSmall,
            color = ColorPalette.coral
        )
    }
}
