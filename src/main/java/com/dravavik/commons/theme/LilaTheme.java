/*
 * Lila palette on a light base: five lila shades, white text, icon, hint and disabled colors, and
 * the primary id reused for selection and highlight.
 */
package com.dravavik.commons.theme;

import android.content.Context;
import android.os.Build;

import com.dravavik.commons.R;

public class LilaTheme extends AppTheme {

    public LilaTheme(Context context) {
        super(context);
    }

    /**
     * Below Lollipop it returns the lila-specific holo tab indicator drawable; on API 21 and later
     * it returns -1.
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
     * getPrimaryColor returns a boxed Integer, and unboxing it here would throw on null, which
     * this class never returns.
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
