/*
 * Holds app-wide locale and tint settings, built once when the class loads. The static block
 * creates the singleton and builds a two-state ColorStateList from colors looked up through
 * ColorResolver. It also fixes the supported locale list that getSupportedLocales returns.
 */
package com.ixrozo.norvano;

import android.content.res.ColorStateList;

import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import theme.ColorResolver;

public final class LocaleConfig {
    public static final LocaleConfig INSTANCE;
    private static final ColorStateList tintColors;
    private static final List<Locale> supportedLocales;
    public static final int DEFAULT_SPAN = 8;

    public final List<Locale> getSupportedLocales() {
        return supportedLocales;
    }

    private LocaleConfig() {
    }

    static {
        INSTANCE = new LocaleConfig();
        // A negative id means the state is absent, so row 0 matches when that state is off and row
        // 1 when it is on. ColorStateList uses the first row that matches.
        int[][] states = new int[][]{{-16842912}, {16842912}};
        int[] colors = new int[2];
        ColorResolver resolver = ColorResolver.INSTANCE;
        // Each colors index pairs with the states row at the same index: colorAccent for the off
        // row and backgroundColor for the on row.
        colors[0] = resolver.resolve(R.color.colorAccent);
        colors[1] = resolver.resolve(R.color.backgroundColor);
        tintColors = new ColorStateList(states, colors);
        // The order is English, Spanish, French, Italian. Locale has no Spanish constant, so
        // Spanish is built from its language code.
        supportedLocales = CollectionsKt.listOf(new Locale[]{Locale.ENGLISH, new Locale("es"), Locale.FRENCH, Locale.ITALIAN});
    }
}
