/*
 * Abstract parent of the dark variants; adds nothing beyond passing the context on.
 */
package com.dravavik.commons.theme;

import android.content.Context;

public abstract class DarkTheme extends AppTheme {

    public DarkTheme(Context context) {
        super(context);
    }

}
