/*
 * Builds the theme list in code, not from a layout. It is an optional title above ten buttons
 * inside a scroll view, and each button is painted in its own theme's primary and text colors. A
 * press passes that button's key to onThemeChosen, which carries out the choice and always ends
 * the screen.
 */
package com.solvador.time;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.theme.BlueTheme;
import com.dravavik.commons.theme.BlueThemeDark;
import com.dravavik.commons.theme.GreenTheme;
import com.dravavik.commons.theme.GreenThemeDark;
import com.dravavik.commons.theme.LilaTheme;
import com.dravavik.commons.theme.LilaThemeDark;
import com.dravavik.commons.theme.RedTheme;
import com.dravavik.commons.theme.RedThemeDark;
import com.dravavik.commons.theme.WhiteTheme;
import com.dravavik.commons.theme.WhiteThemeDark;
import com.dravavik.commons.util.AppPreferences;

/**
 * Theme choice: stores one of the ten keys AppPreferences.getThemeSet knows, applies it and goes
 * on to the screen named by the "ACTIVITY" and "PACKAGE" extras, or back to the one before.
 */
public class ColorSetupActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTheme.applyTheme(this);

        // keys and themes are parallel arrays: index 0 pairs "0" with BlueTheme and index 5 pairs
        // "0Dark" with BlueThemeDark. A new theme must go into both at the same position, because
        // the loop indexes themes by the length of keys.
        String[] keys = {"0", "1", "2", "3", "4", "0Dark", "1Dark", "2Dark", "3Dark", "4Dark"};
        AppTheme[] themes = {new BlueTheme(this), new WhiteTheme(this), new RedTheme(this), new LilaTheme(this),
                new GreenTheme(this), new BlueThemeDark(this), new WhiteThemeDark(this), new RedThemeDark(this),
                new LilaThemeDark(this), new GreenThemeDark(this)};

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // TITLE is optional; without it the list starts directly with the buttons.
        if (getIntent().hasExtra("TITLE")) {
            TextView tvTitle = new TextView(this);
            tvTitle.setText(getIntent().getStringExtra("TITLE"));
            layout.addView(tvTitle);
        }
        for (int i = 0; i < keys.length; i++) {
            // Copied into a final local so each anonymous listener captures its own key; the loop
            // index itself cannot be captured.
            final String key = keys[i];
            Button button = new Button(this);
            // The label is the theme's class name, for example "RedThemeDark".
            button.setText(themes[i].getClass().getSimpleName());
            // getPrimaryColor and getTextColor are used as color resource ids and resolved to
            // colors here.
            button.setBackgroundColor(getResources().getColor(themes[i].getPrimaryColor()));
            button.setTextColor(getResources().getColor(themes[i].getTextColor()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onThemeChosen(key);
                }
            });
            layout.addView(button);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    private void onThemeChosen(String key) {
        AppPreferences.setCalendarTheme(this, key);
        AppTheme.applyTheme(this);

        // Both extras are needed to build the explicit Intent. With either one missing, nothing is
        // started and finishing returns the user to the previous screen.
        if (getIntent().hasExtra("ACTIVITY") && getIntent().hasExtra("PACKAGE")) {
            Intent intent = new Intent();
            intent.setClassName(getIntent().getStringExtra("PACKAGE"), getIntent().getStringExtra("ACTIVITY"));
            startActivity(intent);
        }
        // Runs on both paths, after startActivity where there is one, so this screen does not stay
        // on the back stack.
        finish();
    }
}
