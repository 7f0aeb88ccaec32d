/*
 * Green palette on a light base with white text, icon, hint and disabled colors;
 * AppTheme.applyTheme maps it to the GreenTheme style.
 */
package com.dravavik.commons.theme;

import android.content.Context;
import android.os.Build;

import com.dravavik.commons.R;

public class GreenTheme extends AppTheme {

    public GreenTheme(Context context) {
        super(context);
    }

    /**
     * Below Lollipop it returns a holo tab indicator drawable, here the one named for the white
     * theme; from Lollipop on it returns -1. For example, API 19 gives the drawable and API 21
     * gives -1.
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
     * Unboxes getPrimaryColor, so selection matches the primary green.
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
