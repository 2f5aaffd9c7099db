package app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Built once at file level and shared by every NorvanoTheme call.
 */
private val colorScheme = lightColorScheme(
    primary = ColorPalette.teal,
    onPrimary = Color.White,

    secondary = ColorPalette.teal,
    onSecondary = Color.White,

    tertiary = ColorPalette.teal,
    onTertiary = Color.White,

    background = ColorPalette.background,
    onBackground = Color.Black,
    surface = ColorPalette.surface,
    onSurface = Color.Black,
)

/**
 * Norvano theme.
 *
 * Applies [colorScheme] and [Typography]. When [window] is given, also sets the status bar
 * color according to the [darkTheme] flag.
 *
 * @param darkTheme Whether to use the dark status bar color. Defaults to `false`.
 * @param window The activity [Window] for status bar color control, or `null` to skip.
 * @param content The composable content to wrap with this theme.
 */
@Composable
fun NorvanoTheme(
        darkTheme: Boolean = false,
        window: Window? = null,
        content: @Composable () -> Unit
) {

    // Read here rather than inside the effect, because a composition local can only be read during
    // composition.
    val view = LocalView.current
    if (window != null) {
        // The key is a constant, so this runs once when first composed. Later changes to darkTheme
        // or window do not re-run it.
        LaunchedEffect(null) {
            val color = if (darkTheme) ColorPalette.ocean else ColorPalette.tealDeep

            window.statusBarColor = color.toArgb()
            WindowCompat.getInsetsController(window, view).setAppearanceLightStatusBars(false)
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography.typography,
        content = content
    )
}
