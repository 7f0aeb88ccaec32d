/*
 * Holds one process-wide theme object that supplies color, drawable and size resource ids, and
 * switches a Context's style to match it. applyTheme reads the stored choice through
 * AppPreferences and replaces the static current theme when one is returned. It then calls
 * Context.setTheme with the style that matches the concrete class. getCurrent falls back to a
 * WhiteTheme when nothing has been set.
 */
package com.dravavik.commons.theme;

import android.content.Context;

import com.dravavik.commons.R;
import com.dravavik.commons.util.AppPreferences;

public abstract class AppTheme {

    /**
     * Shared by all callers and written both by applyTheme and by the lazy default in getCurrent;
     * null until one of them runs.
     */
    public static AppTheme current;
    private Context context;
    private float density = 1.0f;

    public AppTheme(Context context) {
        // Keeps the application context rather than the passed one.
        this.context = context.getApplicationContext();
        // Read once from the passed context; later display changes do not update it.
        density = context.getResources().getDisplayMetrics().density;
    }

    public static AppTheme getCurrent(Context context) {
        if (current == null) {
            current = new WhiteTheme(context);
        }
        return current;
    }

    public static void applyTheme(Context context) {
        AppTheme theme = AppPreferences.getThemeSet(context);
        if (theme != null) {
            current = theme;

            // current was just set non-null, so getCurrent returns theme here. None of the ten
            // classes listed extends another, so at most one branch matches, and any other
            // subclass gets no setTheme call.
            if (getCurrent(context) instanceof WhiteTheme) {
                context.setTheme(R.style.WhiteTheme);
            }
            if (getCurrent(context) instanceof RedTheme) {
                context.setTheme(R.style.RedTheme);
            }
            if (getCurrent(context) instanceof LilaTheme) {
                context.setTheme(R.style.LilaTheme);
            }
            if (getCurrent(context) instanceof GreenTheme) {
                context.setTheme(R.style.GreenTheme);
            }
            if (getCurrent(context) instanceof BlueTheme) {
                context.setTheme(R.style.BlueTheme);
            }

            if (getCurrent(context) instanceof WhiteThemeDark) {
                context.setTheme(R.style.WhiteThemeDark);
            }
            if (getCurrent(context) instanceof RedThemeDark) {
                context.setTheme(R.style.RedThemeDark);
            }
            if (getCurrent(context) instanceof LilaThemeDark) {
                context.setTheme(R.style.LilaThemeDark);
            }
            if (getCurrent(context) instanceof GreenThemeDark) {
                context.setTheme(R.style.GreenThemeDark);
            }
            if (getCurrent(context) instanceof BlueThemeDark) {
                context.setTheme(R.style.BlueThemeDark);
            }
        }
    }

    public abstract Integer getPrimaryColor();

    public abstract int getSecondaryColor();

    public abstract int getTertiaryColor();

    public abstract int getQuaternaryColor();

    public abstract int getQuinaryColor();

    public abstract int getTextColor();

    public abstract int getIconColor();

    public abstract int getHintColor();

    public abstract int getSelectionColor();

    public abstract int getDisabledColor();

    public abstract int getHighlightColor();

    public Integer getPopupBackground() {
        return R.drawable.popup_white;
    }

    public Integer getBackgroundColor() {
        return null;
    }

    public int getTabIndicator() {
        return -1;
    }

    /**
     * The cast rounds toward zero, so a density of 1.5 gives 3 and a density of 2.625 gives 5.
     */
    public int getStrokeWidth() {
        return (int) (2 * density);
    }
}
