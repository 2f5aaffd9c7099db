package app.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing and size values in dp, each assigned exactly once and read through getters.
 */
object Dimens {
	// Field order is not size order; Jumbo (240) is the largest value, larger than Banner
	// (180).
	val zero = 0.dp
	val hairline = 1.dp
	val tiny = 4.dp
	val xSmall = 8.dp
	val small = 16.dp
	val compact = 24.dp
	val regular = 32.dp
	val large = 48.dp
	val xLarge = 64.dp
	val jumbo = 240.dp
	// Some names share a value. Headline and Title are both 40, and Display and Hero are both
	// 100. Editing one does not update its twin.
	val headline = 40.dp
	val caption = 28.dp
	// NegativeHeadline and NegativeTitle mirror the 40 values. NegativeTiny is -5, not the
	// negation of Tiny (4), so the two do not cancel.
	val negativeHeadline = (-40).dp
	val display = 100.dp
	val title = 40.dp
	val negativeTitle = (-40).dp
	val subtitle = 76.dp
	val negativeTiny = (-5).dp
	val body = 84.dp
	val banner = 180.dp
	val action = 44.dp
	val section = 56.dp
	val hero = 100.dp
	val elevation = 2.dp
	// The scanner window's corner marks: their length and their corner radius.
	val targetCornerSize = 24.dp
	val targetCornerLine = 4.dp
}
