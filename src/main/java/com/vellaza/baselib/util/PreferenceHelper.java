/*
 * Wraps one private SharedPreferences file. Session values sit under the public keys TOKEN,
 * MOBILE_NUMBER and NAME, which getString can also read. Each guide has its own boolean under a
 * prefixed key. Writes use apply, which returns at once and saves in the background.
 */
package com.vellaza.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and the signed-in user's session.
 */
public class PreferenceHelper {
    private static final String PREFERENCES_NAME = "vellaza_preferences";
    public static final String TOKEN = "token";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String NAME = "name";
    private static final String GUIDE_SHOWN = "guide_shown_";

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString(TOKEN, null);
    }

    public String getMobileNumber() {
        return preferences.getString(MOBILE_NUMBER, null);
    }

    /**
     * Returns null for a key that holds no value.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A guide shows until it has been shown once.
     */
    public boolean shouldShowGuide(String guide) {
        // The key is the prefix plus the guide name, for example "guide_shown_tasks". A key that
        // is missing reads as false, so a new guide shows.
        return !preferences.getBoolean(GUIDE_SHOWN + guide, false);
    }

    public void setGuideShown(String guide) {
        preferences.edit().putBoolean(GUIDE_SHOWN + guide, true).apply();
    }

    public void clearSession() {
        // Guide flags are not removed, so guides stay hidden after signing out.
        preferences.edit().remove(TOKEN).remove(MOBILE_NUMBER).remove(NAME).apply();
    }
}
