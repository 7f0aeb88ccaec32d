/*
 * Dark counterpart of the blue palette with the same blue shades and white text, icon, hint and
 * disabled colors. As a DarkTheme it is mapped to the BlueThemeDark style in AppTheme.applyTheme,
 * and it uses the dark popup drawable.
 */
package com.dravavik.commons.theme;

import android.content.Context;

import com.dravavik.commons.R;

public class BlueThemeDark extends DarkTheme {

    public BlueThemeDark(Context context) {
        super(context);
    }

    /**
     * Returns -1 on every API level, without the pre-Lollipop drawable that the other dark themes
     * return.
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
     * Selection and highlight both reuse the primary blue id through an unboxed call, so changing
     * getPrimaryColor changes all three.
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

    /**
     * The dark popup replaces the base class's white popup.
     */
    @Override
    public Integer getPopupBackground() {
        return R.drawable.popup_dark;
    }
}
