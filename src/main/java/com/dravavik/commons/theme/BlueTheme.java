/*
 * Blue palette on a light base: five blue shades, white for text, icons, hints and disabled items,
 * and the primary blue reused for selection and highlight.
 */
package com.dravavik.commons.theme;

import android.content.Context;

import com.dravavik.commons.R;

public class BlueTheme extends AppTheme {

    public BlueTheme(Context context) {
        super(context);
    }

    /**
     * Returns -1 on every API level, unlike the other light themes, which return a drawable below
     * Lollipop.
     */
    @Override
    public int getTabIndicator() {
        return -1;
    }

    @Override
    public Integer getPrimaryColor() {
        return R.color.blue;
    }

    @Override
    public int getSecondaryColor() {
        return R.color.blue2;
    }

    @Override
    public int getTertiaryColor() {
        return R.color.blue3;
    }

    @Override
    public int getQuaternaryColor() {
        return R.color.blue4;
    }

    @Override
    public int getQuinaryColor() {
        return R.color.blue5;
    }

    @Override
    public int getTextColor() {
        return R.color.white;
    }

    @Override
    public int getIconColor() {
        return R.color.white;
    }

    @Override
    public int getHintColor() {
        return R.color.white;
    }

    /**
     * Unboxes the Integer from getPrimaryColor; this class never returns null there.
     */
    @Override
    public int getSelectionColor() {
        return getPrimaryColor();
    }

    @Override
    public int getDisabledColor() {
        return R.color.white;
    }

    @Override
    public int getHighlightColor() {
        return getPrimaryColor();
    }
}
