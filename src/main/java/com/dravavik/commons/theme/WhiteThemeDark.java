/*
 * Dark variant of the default palette: whiteblack shades and white foreground colors under
 * DarkTheme, plus the dark popup. It is the only theme shown that overrides getBackgroundColor.
 */
package com.dravavik.commons.theme;

import android.content.Context;
import android.os.Build;

import com.dravavik.commons.R;

public class WhiteThemeDark extends DarkTheme {

    public WhiteThemeDark(Context context) {
        super(context);
    }

    /**
     * Returns the white holo tab indicator drawable below Lollipop and -1 from Lollipop on, as
     * WhiteTheme does.
     */
    @Override
    public int getTabIndicator() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? -1 : R.drawable.whitetheme_tab_indicator_holo;
    }

    @Override
    public Integer getPrimaryColor() {
        return R.color.whiteblack;
    }

    @Override
    public int getSecondaryColor() {
        return R.color.whiteblack2;
    }

    @Override
    public int getTertiaryColor() {
        return R.color.whiteblack3;
    }

    @Override
    public int getQuaternaryColor() {
        return R.color.whiteblack4;
    }

    @Override
    public int getQuinaryColor() {
        return R.color.whiteblack5;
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
     * Unboxes getPrimaryColor, so selection and highlight are both R.color.whiteblack.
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
     * Overrides the popup_white default.
     */
    @Override
    public Integer getPopupBackground() {
        return R.drawable.popup_dark;
    }

    /**
     * Gives R.color.white where AppTheme returns null; it is the one shown theme with a non-null
     * background.
     */
    @Override
    public Integer getBackgroundColor() {
            return R.color.white;
    }
}
