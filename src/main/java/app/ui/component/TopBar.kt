/*
 * Wraps the Material 3 centre-aligned top app bar, drawing the title in white with the theme's
 * semi-bold large style over a caller-chosen container colour. The navigation and action slots
 * pass straight through.
 */
package app.ui.component

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import app.ui.theme.Typography

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(
    title: String,
    containerColor: Color,
    navigationIcon: @Composable () -> Unit,
    actionIcon: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The testTag values let UI tests find the bar and its title; actionIcon is called inside the
    // actions row.
    CenterAlignedTopAppBar(
        title = {
            Text(
                text = title,
                modifier = Modifier.testTag("topBarTitle"),
                color = Color.White,
                style = Typography.semiBoldLarge
            )
        },
        modifier = modifier.testTag("topAppBar"),
        navigationIcon = navigationIcon,
        actions = { actionIcon() },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = containerColor
        ),
    )
}
