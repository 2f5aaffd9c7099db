package app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Theme colors, each set once and read through getters.
 */
object ColorPalette {
	// Several names share one argument and therefore one color: Slate and Sand, Plum and
	// Magenta, Scarlet and Coral, Sky and Steel, Pine and Slate800 (a dark slate). Editing
	// one of a pair leaves the other unchanged. Teal and TealDeep differ by only one in their argument.
	val teal = Color(4278234537L)
	val tealDeep = Color(4278234536L)
	val aqua = Color(4278241217L)
	val ivory = Color(4294309365L)
	val moss = Color(4284900966L)
	val indigo = Color(4289309097L)
	val amber = Color(4294197030L)
	val scarlet = Color(4285628566L)
	val ocean = Color(4293937522L)
	val slate = Color(4293784311L)
	val plum = Color(4294441724L)
	val olive = Color(4290991424L)
	val navy = Color(4281901417L)
	val magenta = Color(4294441724L)
	val sand = Color(4293784311L)
	val clay = Color(4293060848L)
	val rust = Color(4291548640L)
	val coral = Color(4285628566L)
	val sky = Color(4283061608L)
	val pine = Color(4281153352L)
	val slate800 = Color(4281153352L)
	val lime = Color(4279703843L)
	val mint = Color(4293757238L)
	val gold = Color(4294272357L)
	val fawn = Color(4293213758L)
	// Haze is built from this same argument and copied with a different alpha, so changing
	// White here does not change Haze.
	val white = Color(4294967295L)
	// White at 80% alpha
	val haze = Color(4294967295L).copy(alpha = 0.8f)
	val forest = Color(4279902252L)
	val steel = Color(4283061608L)
	val shadow = Color(2147483648L)
	val background = Color(4294309365L)
	val surface = Color(4294967295L)
}
