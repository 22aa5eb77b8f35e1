package com.garbevan.api.util;

import android.content.Context;

/**
 * The player's answers to the terms of use, by agreement version, kept in preferences.
 */
public class Preferences {
    private static final String PREFERENCES = "garbevan_preferences";

    public static void saveStateOfAgreement(Context context, String version, boolean agreed) {
        save(context, "agreement_" + version, agreed);
    }

    public static void savePushStateOfAgreement(Context context, String version, boolean agreed) {
        save(context, "push_agreement_" + version, agreed);
    }

    private static void save(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
