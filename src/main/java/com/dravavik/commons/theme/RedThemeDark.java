/*
 * Dark red variant that keeps RedTheme's shades and white foreground colors but extends DarkTheme.
 * It uses the dark popup, and applyTheme maps it to the RedThemeDark style.
 */
package com.dravavik.commons.theme;

import android.content.Context;
import android.os.Build;

import com.dravavik.commons.R;

public class RedThemeDark extends DarkTheme {

    public RedThemeDark(Context context) {
        super(context);
    }

    /**
     * Same rule as RedTheme: the red holo tab indicator drawable below Lollipop and -1 from
     * Lollipop on.
     */
    @Override
    public int getTabIndicator() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? -1 : R.drawable.redtheme_tab_indicator_holo;
    }

    @Override
    public Integer getPrimaryColor() {
        return R.color.red;
    }

    @Override
    public int getSecondaryColor() {
        return R.color.red2;
    }

    @Override
    public int getTertiaryColor() {
        return R.color.red3;
    }

    @Override
    public int getQuaternaryColor() {
        return R.color.red4;
    }

    @Override
    public int getQuinaryColor() {
        return R.color.red5;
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
     * Unboxes getPrimaryColor, so selection and highlight both give R.color.red.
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
     * Replaces the popup_white default from AppTheme with popup_dark.
     */
    @Override
    public Integer getPopupBackground() {
        return R.drawable.popup_dark;
    }
}
