package com.dravavik.commons.util;

import android.graphics.Color;

/**
 * Colours of the calendar: a category colour's darker shade and its text colour, which is always
 * black() or white().
 */
public class ColorUtils {

    public static int black() {
        return Color.BLACK;
    }

    public static int white() {
        return Color.WHITE;
    }

    /**
     * The dark brown drawn for black text.
     */
    public static int getBrown() {
        return Color.rgb(0x3E, 0x27, 0x23);
    }

    /**
     * The colour with its brightness lowered by a fifth, alpha kept.
     */
    public static Integer shade(Integer color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value drops, e.g. 0.5 to 0.4; hue and saturation are kept.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * black() on a light colour, white() on a dark one, by the perceived brightness.
     */
    public static Integer contrastingTextColor(Integer color) {
        // The weights sum to 1000, so the result is 0 to 255. White gives 255; pure red gives 76.
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        // 128 is the midpoint of 0 to 255: red at 76 gets white text, and white gets black text.
        return brightness >= 128 ? black() : white();
    }
}
