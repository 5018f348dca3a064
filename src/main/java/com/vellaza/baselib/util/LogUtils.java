/*
 * Builds prefixed tags and writes debug lines; makeLogTag(AnalyticsUtils.class) gives
 * "vellaza_AnalyticsUtils".
 */
package com.vellaza.baselib.util;

import android.util.Log;

public class LogUtils {
    private static final String LOG_PREFIX = "vellaza_";

    public static String makeLogTag(Class<?> cls) {
        return LOG_PREFIX + cls.getSimpleName();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
