/*
 * Turns each screen view into one debug log line through LogUtils.
 */
package com.vellaza.baselib.util;

import android.content.Context;

/**
 * Stands in for the analytics service, which is not part of this app: a screen view is written
 * to the log.
 */
public class AnalyticsUtils {
    private static final String TAG = LogUtils.makeLogTag(AnalyticsUtils.class);

    /**
     * itemId and extra may be null.
     */
    public static void trackScreen(Context context, String screenName, String itemId, String extra) {
        // For example, trackScreen(ctx, "Task", "12", null) logs "screen Task 12", because a null
        // part adds nothing.
        LogUtils.log(TAG, "screen " + screenName + (itemId != null ? " " + itemId : "") + (extra != null ? " " + extra : ""));
    }
}
