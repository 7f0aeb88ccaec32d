package com.solvador.time;

/**
 * The theme choice the free build opens; it offers the same themes as ColorSetupActivity.
 */
public class FreeColorSetupActivity extends ColorSetupActivity {
}
