/*
 * Looks up a theme attribute in the context's theme and returns the resource id it points to, or 0
 * when the attribute id is 0 or resolves to no resource.
 */
package com.dravavik.commons.util;

import android.content.Context;
import android.util.TypedValue;

public class ThemeAttributes {
    public static int resolveThemeAttribute(Context context, int attrRes) {
        int result = 0;
        if (attrRes == 0)
            return 0;
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrRes, typedValue, true);
        result = typedValue.resourceId;
        return result;
    }
}
