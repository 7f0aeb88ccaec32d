/*
 * Dark lila variant that keeps the lila shades and white foreground colors of LilaTheme but
 * extends DarkTheme. It uses the dark popup drawable, and applyTheme maps it to the LilaThemeDark
 * style.
 */
package com.dravavik.commons.theme;

import android.content.Context;
import android.os.Build;

import com.dravavik.commons.R;

public class LilaThemeDark extends DarkTheme {

    public LilaThemeDark(Context context) {
        super(context);
    }

    /**
     * Shares the lila holo tab indicator with LilaTheme below Lollipop and returns -1 from
     * Lollipop on.
     */
    @Override
    public int getTabIndicator() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? -1 : R.drawable.lilatheme_tab_indicator_holo;
    }

    @Override
    public Integer getPrimaryColor() {
        return R.color.lila;
    }

    @Override
    public int getSecondaryColor() {
        return R.color.lila2;
    }

    @Override
    public int getTertiaryColor() {
        return R.color.lila3;
    }

    @Override
    public int getQuaternaryColor() {
        return R.color.lila4;
    }

    @Override
    public int getQuinaryColor() {
        return R.color.lila5;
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
     * Selection and highlight both resolve to R.color.lila through the unboxed primary id.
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
     * Overrides the popup_white default from AppTheme.
     */
    @Override
    public Integer getPopupBackground() {
        return R.drawable.popup_dark;
    }
}
