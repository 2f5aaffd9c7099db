/*
 * Defines a fixed set of sizes, each made once in the static initializer by passing a whole number
 * to DipCalcState.dp and then returned unchanged by a static getter of the same name. The class is
 * abstract with no instance state, and nothing reassigns the fields after class initialization.
 */
package app.ui.theme;

import unit.DipCalcState;

public abstract class Dimens {
	/**
	 * Each field is final and must be assigned exactly once in the static block, so a field
	 * declared here without an assignment there will not compile.
	 */
	private static final float Zero;
	private static final float Hairline;
	private static final float Tiny;
	private static final float XSmall;
	private static final float Small;
	private static final float Compact;
	private static final float Regular;
	private static final float Large;
	private static final float XLarge;
	private static final float Jumbo;
	private static final float Headline;
	private static final float Caption;
	private static final float NegativeHeadline;
	private static final float Display;
	private static final float Title;
	private static final float NegativeTitle;
	private static final float Subtitle;
	private static final float NegativeTiny;
	private static final float Body;
	private static final float Banner;
	private static final float Action;
	private static final float Section;
	private static final float Hero;

	public static final float getDisplay() {
		return Display;
	}

	public static final float getNegativeTitle() {
		return NegativeTitle;
	}

	public static final float getCaption() {
		return Caption;
	}

	public static final float getXLarge() {
		return XLarge;
	}

	public static final float getRegular() {
		return Regular;
	}

	public static final float getCompact() {
		return Compact;
	}

	public static final float getXSmall() {
		return XSmall;
	}

	public static final float getTiny() {
		return Tiny;
	}

	public static final float getHairline() {
		return Hairline;
	}

	public static final float getSmall() {
		return Small;
	}

	public static final float getLarge() {
		return Large;
	}

	public static final float getZero() {
		return Zero;
	}

	public static final float getNegativeHeadline() {
		return NegativeHeadline;
	}

	public static final float getBanner() {
		return Banner;
	}

	public static final float getBody() {
		return Body;
	}

	public static final float getTitle() {
		return Title;
	}

	public static final float getSection() {
		return Section;
	}

	public static final float getAction() {
		return Action;
	}

	public static final float getNegativeTiny() {
		return NegativeTiny;
	}

	public static final float getHero() {
		return Hero;
	}

	public static final float getSubtitle() {
		return Subtitle;
	}

	public static final float getJumbo() {
		return Jumbo;
	}

	public static final float getHeadline() {
		return Headline;
	}

	static {
		// The inputs do not rise in the order written: Jumbo gets 240 while the later Headline and
		// Caption get 40 and 28, so declaration order says nothing about size.
		Zero = DipCalcState.dp(0);
		Hairline = DipCalcState.dp(1);
		Tiny = DipCalcState.dp(4);
		XSmall = DipCalcState.dp(8);
		Small = DipCalcState.dp(16);
		Compact = DipCalcState.dp(24);
		Regular = DipCalcState.dp(32);
		Large = DipCalcState.dp(48);
		XLarge = DipCalcState.dp(64);
		Jumbo = DipCalcState.dp(240);
		// Some names share a value: Headline and Title are both 40, NegativeHeadline and
		// NegativeTitle are both -40, and Display and Hero are both 100. Each comes from its own
		// call, so changing one leaves its twin as it is.
		Headline = DipCalcState.dp(40);
		Caption = DipCalcState.dp(28);
		// NegativeHeadline, NegativeTitle and NegativeTiny are the only negative inputs in this
		// block, giving -40, -40 and -5.
		NegativeHeadline = DipCalcState.dp(-40);
		Display = DipCalcState.dp(100);
		Title = DipCalcState.dp(40);
		NegativeTitle = DipCalcState.dp(-40);
		Subtitle = DipCalcState.dp(76);
		NegativeTiny = DipCalcState.dp(-5);
		Body = DipCalcState.dp(84);
		Banner = DipCalcState.dp(180);
		Action = DipCalcState.dp(44);
		Section = DipCalcState.dp(56);
		Hero = DipCalcState.dp(100);
	}
}
