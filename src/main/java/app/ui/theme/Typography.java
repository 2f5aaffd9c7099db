/*
 * Builds text styles that all share one font family loaded from five resource fonts. One
 * app.ui.theme.Typography is made once in the static initializer from four fixed styles. Each
 * getter, given a Composer and a changed value, builds a fresh TextStyle on every call. It opens a
 * replaceable group with its own fixed key, records trace events only while a trace is running,
 * and closes the group before returning. The styles differ in font size, weight and line height.
 */
package app.ui.theme;

import runtime.ComposeTracing;

import runtime.Composer;

import unit.TextUnitKt;

import text.TextStyle;

import font.FontFamily;
import font.FontFamilyFactory;
import font.FontStyle;
import font.FontWeight;
import font.ResourceFont;

public abstract class Typography {
	/**
	 * Static initializers run in textual order, so this family exists before the static block
	 * builds its four styles from it; moving the field below that block would break them. The five
	 * fonts carry normal, light, normal, semi-bold and extra-bold weights, and only the third
	 * passes a FontStyle explicitly.
	 */
	private static final FontFamily fontFamily = FontFamilyFactory.create(
		ResourceFont.load$default(2131230722, FontWeight.weights.getNormal(), 0, 0, 12, null),
		ResourceFont.load$default(2131230721, FontWeight.weights.getLight(), 0, 0, 12, null),
		ResourceFont.load$default(2131230720, FontWeight.weights.getNormal(), FontStyle.companion.normal(), 0, 8, null),
		ResourceFont.load$default(2131230723, FontWeight.weights.getSemiBold(), 0, 0, 12, null),
		ResourceFont.load$default(2131230724, FontWeight.weights.getExtraBold(), 0, 0, 12, null));
	/**
	 * The one shared instance, set in the static block and returned as is by getTypography, unlike
	 * the getters below, which rebuild their style on every call.
	 */
	private static final app.ui.theme.Typography typography;

	public static final app.ui.theme.Typography getTypography() {
		return typography;
	}

	/**
	 * Gives 16 sp light text with a 24 sp line height. The start and end group calls must stay
	 * paired, so any early return added between them has to close the group first.
	 */
	public static final TextStyle getLightSmall(Composer composer, int changed) {
		composer.startReplaceableGroup(-711301727);
		// The trace key matches the group key above, and nothing is recorded unless a trace is
		// already in progress.
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventStart(-711301727, changed, -1,
					"com.example.app.ui.theme.<get-lightSmall> (Typography.kt:58)");
		}
		TextStyle style = new TextStyle(0L, TextUnitKt.getSp(16),
				FontWeight.weights.getLight(), null, null, fontFamily, null, 0L, null, null,
				null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(24), null, null, null, 0, 0, null,
				16646105, null);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventEnd();
		}
		composer.endReplaceableGroup();
		return style;
	}

	/**
	 * Gives 23 sp light text with a 19.5 sp line height, so the line height is smaller than the
	 * font size here, while getLightSmall pairs 16 sp with 24 sp.
	 */
	public static final TextStyle getLightMedium(Composer composer, int changed) {
		composer.startReplaceableGroup(380373557);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventStart(380373557, changed, -1,
					"com.example.app.ui.theme.<get-lightMedium> (Typography.kt:69)");
		}
		TextStyle style = new TextStyle(0L, TextUnitKt.getSp(23),
				FontWeight.weights.getLight(), null, null, fontFamily, null, 0L, null, null,
				null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(19.5D), null, null, null, 0, 0, null,
				16646105, null);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventEnd();
		}
		composer.endReplaceableGroup();
		return style;
	}

	/**
	 * Same 16 sp size and 19.5 sp line height as getBoldMedium and getSemiBoldMedium; the three
	 * differ only in weight.
	 */
	public static final TextStyle getMedium(Composer composer, int changed) {
		composer.startReplaceableGroup(-765354207);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventStart(-765354207, changed, -1,
					"com.example.app.ui.theme.<get-medium> (Typography.kt:91)");
		}

		TextStyle style = new TextStyle(0L, TextUnitKt.getSp(16),
				FontWeight.weights.getNormal(), null, null, fontFamily, null, 0L, null, null,
				null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(19.5D), null, null, null, 0, 0, null,
				16646105, null);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventEnd();
		}

		composer.endReplaceableGroup();
		return style;
	}

	/**
	 * Asks for bold, a weight none of the five loaded fonts carries, so the face drawn depends on
	 * how the family resolves a weight it lacks.
	 */
	public static final TextStyle getBoldMedium(Composer composer, int changed) {
		composer.startReplaceableGroup(367235777);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventStart(367235777, changed, -1,
					"com.example.app.ui.theme.<get-boldMedium> (Typography.kt:102)");
		}

		TextStyle style = new TextStyle(0L, TextUnitKt.getSp(16),
				FontWeight.weights.getBold(), null, null, fontFamily, null, 0L, null, null,
				null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(19.5D), null, null, null, 0, 0, null,
				16646105, null);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventEnd();
		}

		composer.endReplaceableGroup();
		return style;
	}

	/**
	 * Gives 18 sp semi-bold text with a 21.94 sp line height; among the getters only
	 * getLightMedium is larger.
	 */
	public static final TextStyle getSemiBoldLarge(Composer composer, int changed) {
		composer.startReplaceableGroup(-291908933);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventStart(-291908933, changed, -1,
					"com.example.app.ui.theme.<get-semiBoldLarge> (Typography.kt:113)");
		}

		TextStyle style = new TextStyle(0L, TextUnitKt.getSp(18),
				FontWeight.weights.getSemiBold(), null, null, fontFamily, null, 0L, null, null,
				null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(21.94D), null, null, null, 0, 0, null,
				16646105, null);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventEnd();
		}
		composer.endReplaceableGroup();
		return style;
	}

	public static final TextStyle getSemiBoldMedium(Composer composer, int changed) {
		composer.startReplaceableGroup(-1125634559);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventStart(-1125634559, changed, -1,
					"com.example.app.ui.theme.<get-semiBoldMedium> (Typography.kt:124)");
		}

		TextStyle style = new TextStyle(0L, TextUnitKt.getSp(16),
				FontWeight.weights.getSemiBold(), null, null, fontFamily, null, 0L, null, null,
				null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(19.5D), null, null, null, 0, 0, null,
				16646105, null);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventEnd();
		}
		composer.endReplaceableGroup();
		return style;
	}

	/**
	 * Same 14 sp size and 17.07 sp line height as getSmall, but at semi-bold instead of normal
	 * weight.
	 */
	public static final TextStyle getSemiBoldSmall(Composer composer, int changed) {
		composer.startReplaceableGroup(708524835);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventStart(708524835, changed, -1,
					"com.example.app.ui.theme.<get-semiBoldSmall> (Typography.kt:135)");
		}

		TextStyle style = new TextStyle(0L, TextUnitKt.getSp(14),
				FontWeight.weights.getSemiBold(), null, null, fontFamily, null, 0L, null, null,
				null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(17.07D), null, null, null, 0, 0, null,
				16646105, null);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventEnd();
		}
		composer.endReplaceableGroup();
		return style;
	}

	public static final TextStyle getSmall(Composer composer, int changed) {
		composer.startReplaceableGroup(-385588355);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventStart(-385588355, changed, -1,
					"com.example.app.ui.theme.<get-small> (Typography.kt:80)");
		}
		TextStyle style = new TextStyle(0L, TextUnitKt.getSp(14),
				FontWeight.weights.getNormal(), null, null, fontFamily, null, 0L, null, null, null,
				0L, null, null, null, 0, 0, TextUnitKt.getSp(17.07D), null, null, null, 0, 0, null, 16646105,
				null);
		if (ComposeTracing.isTraceInProgress()) {
			ComposeTracing.traceEventEnd();
		}
		composer.endReplaceableGroup();
		return style;
	}

	static {
		// These four styles pass sp(0) in the eighth argument where the getters pass 0L, and they
		// end with a different int. For example, titleSmall is 17 sp light text with a 14 sp line
		// height.
		TextStyle titleSmall = new TextStyle(0L, TextUnitKt.getSp(17), FontWeight.weights.getLight(),
				null, null, fontFamily, null, TextUnitKt.getSp(0), null,
				null, null, 0L, null,
				null, null, 0, 0, TextUnitKt.getSp(14), null,
				null, null, 0, 0, null, 16645977, null);
		TextStyle labelSmall = new TextStyle(0L, TextUnitKt.getSp(16), FontWeight.weights.getLight(),
				null, null, fontFamily, null, TextUnitKt.getSp(0), null,
				null, null, 0L, null,
				null, null, 0, 0, TextUnitKt.getSp(24), null,
				null, null, 0, 0, null, 16645977, null);
		TextStyle labelMedium = new TextStyle(0L, TextUnitKt.getSp(20), FontWeight.weights.getLight(),
				null, null, fontFamily, null, TextUnitKt.getSp(0), null,
				null, null, 0L, null,
				null, null, 0, 0, TextUnitKt.getSp(24), null,
				null, null, 0, 0, null, 16645977, null);
		TextStyle bodySmall = new TextStyle(0L, TextUnitKt.getSp(12), FontWeight.weights.getLight(),
				null, null, fontFamily, null, TextUnitKt.getSp(0), null,
				null, null, 0L, null,
				null, null, 0, 0, TextUnitKt.getSp(28), null,
				null, null, 0, 0, null, 16645977, null);
		// Only four slots receive styles: titleSmall as the ninth argument, bodySmall the twelfth,
		// labelMedium the fourteenth and labelSmall the fifteenth. Every other style slot gets
		// null.
		typography = new app.ui.theme.Typography(null, null, null, null, null, null, null, null, titleSmall, null, null, bodySmall, null, labelMedium, labelSmall, 5887, null);
	}
}
