/*
 * Holds a fixed set of colours as long values, each built once in the static initializer by
 * passing a literal to ColorKt.Color and then returned by a static getter of the same name.
 * Nothing writes these fields after class initialization, so each getter returns the same value
 * for the life of the class. The class is abstract and has no instance members, so callers only
 * use its static getters.
 */
package app.ui.theme;

import graphics.ColorKt;
import graphics.ThemeColors;

public abstract class ColorPalette {
	/**
	 * Every field here is final and must be assigned exactly once in the static block below, so a
	 * new colour needs both a field and an assignment there or the class will not compile.
	 */
	private static final long Teal;
	private static final long TealDeep;
	private static final long Aqua;
	private static final long Ivory;
	private static final long Moss;
	private static final long Indigo;
	private static final long Amber;
	private static final long Scarlet;
	private static final long Ocean;
	private static final long Slate;
	private static final long Plum;
	private static final long Olive;
	private static final long Navy;
	private static final long Magenta;
	private static final long Sand;
	private static final long Clay;
	private static final long Rust;
	private static final long Coral;
	private static final long Sky;
	private static final long Pine;
	private static final long Lime;
	private static final long Mint;
	private static final long Gold;
	private static final long Fawn;
	private static final long White;
	private static final long Haze;
	private static final long Forest;
	private static final long Steel;
	private static final long Shadow;

	public static final long getSteel() {
		return Steel;
	}

	public static final long getHaze() {
		return Haze;
	}

	public static final long getScarlet() {
		return Scarlet;
	}

	public static final long getTealDeep() {
		return TealDeep;
	}

	public static final long getPlum() {
		return Plum;
	}

	public static final long getMoss() {
		return Moss;
	}

	public static final long getTeal() {
		return Teal;
	}

	public static final long getShadow() {
		return Shadow;
	}

	public static final long getAmber() {
		return Amber;
	}

	public static final long getOlive() {
		return Olive;
	}

	public static final long getNavy() {
		return Navy;
	}

	public static final long getSand() {
		return Sand;
	}

	public static final long getClay() {
		return Clay;
	}

	public static final long getRust() {
		return Rust;
	}

	public static final long getMagenta() {
		return Magenta;
	}

	public static final long getCoral() {
		return Coral;
	}

	public static final long getSky() {
		return Sky;
	}

	public static final long getPine() {
		return Pine;
	}

	public static final long getLime() {
		return Lime;
	}

	public static final long getIvory() {
		return Ivory;
	}

	public static final long getAqua() {
		return Aqua;
	}

	public static final long getIndigo() {
		return Indigo;
	}

	public static final long getMint() {
		return Mint;
	}

	public static final long getGold() {
		return Gold;
	}

	public static final long getFawn() {
		return Fawn;
	}

	public static final long getSlate() {
		return Slate;
	}

	public static final long getOcean() {
		return Ocean;
	}

	public static final long getForest() {
		return Forest;
	}

	public static final long getWhite() {
		return White;
	}

	static {
		// Several colours are built from the same literal and so hold equal values: Scarlet and
		// Coral, Slate and Sand, Plum and Magenta, and Sky and Steel. Changing one literal does
		// not change its twin.
		Teal = ColorKt.Color(4278234537L);
		TealDeep = ColorKt.Color(4278234536L);
		Aqua = ColorKt.Color(4278241217L);
		Ivory = ColorKt.Color(4294309365L);
		Moss = ColorKt.Color(4284900966L);
		Indigo = ColorKt.Color(4289309097L);
		Amber = ColorKt.Color(4294197030L);
		Scarlet = ColorKt.Color(4285628566L);
		Ocean = ColorKt.Color(4293937522L);
		Slate = ColorKt.Color(4293784311L);
		Plum = ColorKt.Color(4294441724L);
		Olive = ColorKt.Color(4290991424L);
		Navy = ColorKt.Color(4281901417L);
		Magenta = ColorKt.Color(4294441724L);
		Sand = ColorKt.Color(4293784311L);
		Clay = ColorKt.Color(4293060848L);
		Rust = ColorKt.Color(4291548640L);
		Coral = ColorKt.Color(4285628566L);
		Sky = ColorKt.Color(4283061608L);
		Pine = ColorKt.Color(4281153352L);
		Lime = ColorKt.Color(4279703843L);
		Mint = ColorKt.Color(4293757238L);
		Gold = ColorKt.Color(4294272357L);
		Fawn = ColorKt.Color(4293213758L);
		// Haze below repeats this literal instead of reading White, so editing only this line
		// changes White but not the base that Haze is copied from.
		White = ColorKt.Color(4294967295L);
		// White at 80% alpha
		Haze = ThemeColors.copy(ColorKt.Color(4294967295L), 0.8F, 0.0F, 0.0F, 0.0F, 14, null);
		Forest = ColorKt.Color(4279902252L);
		Steel = ColorKt.Color(4283061608L);
		// No assignment here reads another field, so the order of these lines does not affect any
		// value.
		Shadow = ColorKt.Color(2147483648L);
	}
}
