/*
 * Stores the light or dark appearance choice as one boolean in private shared preferences. When
 * the value has never been saved, isLight returns false.
 */
package com.quanetro.vortex.Classes;

import android.content.Context;

/** Stores the appearance mode. */
public final class ThemePreferences {
    private static final String PREFS = "vortex_appearance";
    private static final String KEY_LIGHT = "light_theme";

    private ThemePreferences() {}

    public static boolean isLight(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_LIGHT, false);
    }

    public static void save(Context context, boolean light) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_LIGHT, light).apply();
    }
}
