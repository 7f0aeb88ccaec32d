/*
 * Dark green variant with the same green shades and white foreground colors as GreenTheme. It
 * extends DarkTheme and uses the dark popup, and applyTheme maps it to the GreenThemeDark style.
 */
package com.dravavik.commons.theme;

import android.content.Context;
import android.os.Build;

import com.dravavik.commons.R;

public class GreenThemeDark extends DarkTheme {

    public GreenThemeDark(Context context) {
        super(context);
    }

    /**
     * Pre-Lollipop devices get the white theme's holo tab indicator drawable; Lollipop and later
     * get -1.
     */
    @Override
    public int getTabIndicator() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? -1 : R.drawable.whitetheme_tab_indicator_holo;
    }

    @Override
    public Integer getPrimaryColor() {
        return R.color.green;
    }

    @Override
    public int getSecondaryColor() {
        return R.color.green2;
    }

    @Override
    public int getTertiaryColor() {
        return R.color.green3;
    }

    @Override
    public int getQuaternaryColor() {
        return R.color.green4;
    }

    @Override
    public int getQuinaryColor() {
        return R.color.green5;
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
     * Selection and highlight follow getPrimaryColor through unboxing, so both give the green id
     * R.color.green.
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
     * Overrides AppTheme's default popup_white drawable.
     */
    @Override
    public Integer getPopupBackground() {
        return R.drawable.popup_dark;
    }
}
