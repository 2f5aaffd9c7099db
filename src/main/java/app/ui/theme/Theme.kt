package app.ui.theme

import F0.L_2
import F0.n_2
import Z0.t0_2
import Z0.v0_2
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Built once at file level and shared by every NorvanoTheme call.
 */
private val colorScheme = n_2.h(
    primary = ColorPalette.teal,
    onPrimary = t0_2.b.f(),

    secondary = ColorPalette.teal,
    onSecondary = t0_2.b.f(),

    tertiary = ColorPalette.teal,
    onTertiary = t0_2.b.f(),

    background = ColorPalette.background,
    onBackground = t0_2.b.a(),
    surface = ColorPalette.surface,
    onSurface = t0_2.b.a(),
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

            window.statusBarColor = v0_2.j(color)
            WindowCompat.getInsetsController(window, view).setAppearanceLightStatusBars(false)
        }
    }

    L_2.a(
        colorScheme = colorScheme,
        typography = Typography.typography,
        content = content
    )
}
