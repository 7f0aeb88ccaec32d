/*
 * Default palette: getCurrent creates this class when no theme has been set. It supplies the
 * whiteblack shades with white text, icon, hint and disabled colors.
 */
package com.dravavik.commons.theme;

import android.content.Context;
import android.os.Build;

import com.dravavik.commons.R;

public class WhiteTheme extends AppTheme {

    public WhiteTheme(Context context) {
        super(context);
    }

    /**
     * Below Lollipop it returns the white holo tab indicator drawable, which the green themes also
     * return; from Lollipop on it returns -1.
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
     * Selection and highlight reuse the whiteblack primary id through unboxing.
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
