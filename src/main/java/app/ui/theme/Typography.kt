/*
 * Supplies the theme's text styles, all drawn from one family of five bundled font faces chosen by
 * weight. The @Composable getters can be read only from composable code and return a new TextStyle
 * on each read, while typography is the object a Material theme takes.
 */
package app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Typography as MaterialTypography

/**
 * Font family and text styles for the theme. The fixed styles are built once; the getters build
 * theirs on every call.
 */
object Typography {
	/**
	 * Declared above the styles because they read fontFamily, and initializers run in textual
	 * order.
	 */
	private val fontFamily = FontFamily(
		Font(2131230722, FontWeight.Normal),
		Font(2131230721, FontWeight.Light),
		Font(2131230720, FontWeight.Normal, FontStyle.Normal),
		Font(2131230723, FontWeight.SemiBold),
		Font(2131230724, FontWeight.ExtraBold))

	/**
	 * Light weight matches the family's declared Light face; the 24sp line height is 1.5 times the
	 * 16sp text.
	 */
	val lightSmall: TextStyle
		@Composable get() = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Light, fontFamily = fontFamily, lineHeight = 24.sp)

	val lightMedium: TextStyle
		@Composable get() = TextStyle(fontSize = 23.sp, fontWeight = FontWeight.Light, fontFamily = fontFamily, lineHeight = 19.5.sp)

	val medium: TextStyle
		@Composable get() = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFamily = fontFamily, lineHeight = 19.5.sp)

	/**
	 * No face in the family is declared Bold, so Compose picks the nearest declared weight for
	 * this style.
	 */
	val boldMedium: TextStyle
		@Composable get() = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = fontFamily, lineHeight = 19.5.sp)

	/**
	 * Line height here is about 1.219 times the font size: 18 gives 21.94, 16 gives 19.5, 14 gives
	 * 17.07.
	 */
	val semiBoldLarge: TextStyle
		@Composable get() = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = fontFamily, lineHeight = 21.94.sp)

	/**
	 * Uses the SemiBold face declared in the family, as do semiBoldLarge and semiBoldSmall.
	 */
	val semiBoldMedium: TextStyle
		@Composable get() = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = fontFamily, lineHeight = 19.5.sp)

	val semiBoldSmall: TextStyle
		@Composable get() = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = fontFamily, lineHeight = 17.07.sp)

	/**
	 * Same size and line height as semiBoldSmall, at Normal weight.
	 */
	val small: TextStyle
		@Composable get() = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = fontFamily, lineHeight = 17.07.sp)

	// These four styles are built once and shared by every reader of typography.
	val typography = MaterialTypography(
		titleSmall = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Light, fontFamily = fontFamily, letterSpacing = 0.sp, lineHeight = 14.sp),
		bodySmall = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Light, fontFamily = fontFamily, letterSpacing = 0.sp, lineHeight = 28.sp),
		labelMedium = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Light, fontFamily = fontFamily, letterSpacing = 0.sp, lineHeight = 24.sp),
		labelSmall = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Light, fontFamily = fontFamily, letterSpacing = 0.sp, lineHeight = 24.sp))
}
