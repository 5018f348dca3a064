/*
 * Both builders use getPressedColor for the pressed state and the plain colour for every other
 * state.
 */
package com.vellaza.baselib.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds and text colours in a given colour that darken while pressed.
 */
public class DrawableUtils {
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] DEFAULT = {};

    public static StateListDrawable getStateListDrawable(int color) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added before DEFAULT. States are matched in order and the
        // empty set matches anything, so adding DEFAULT first would hide the pressed colour.
        drawable.addState(PRESSED, new ColorDrawable(getPressedColor(color)));
        drawable.addState(DEFAULT, new ColorDrawable(color));
        return drawable;
    }

    public static ColorStateList getColorStateList(int color) {
        return new ColorStateList(new int[][]{PRESSED, DEFAULT}, new int[]{getPressedColor(color), color});
    }

    private static int getPressedColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the value by 0.8 and keeps hue, saturation and alpha: white 0xFFFFFFFF becomes
        // 0xFFCCCCCC, since 255 × 0.8 = 204.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
