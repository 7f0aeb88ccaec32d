/*
 * Help screen built on AboutActivity that only supplies settings: an icon, the "myTime/Help" data
 * folder and two string resource ids named for the help PDF, while onCreate adds nothing to the
 * parent's.
 */
package com.solvador.time;

import android.os.Bundle;

import com.dravavik.commons.activity.AboutActivity;

public class TripTrackerHelpActivity extends AboutActivity {

    @Override
    protected int getIconResId() {
        return R.drawable.blackwidgetscreenie;
    }

    @Override
    protected String getDataDirName() {
        return "myTime/Help";
    }

    @Override
    protected int getFileNameResId() {
        return R.string.help_pdfUri;
    }

    @Override
    protected int getHelpTextResId() {
        return R.string.help_pdfUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
