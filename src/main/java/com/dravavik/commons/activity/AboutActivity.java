package com.dravavik.commons.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.commons.util.FileOpener;
import com.dravavik.commons.util.StorageUtils;

import java.io.File;

/**
 * Help screen: the title from the "TITLE" extra, the icon of the subclass and a link to the help
 * document. A copy of the document in the subclass's help folder is opened as PDF; without one the
 * link itself is opened.
 */
public abstract class AboutActivity extends Activity {

    /**
     * Drawable resource for the icon at the top of the screen.
     */
    protected abstract int getIconResId();

    /**
     * Folder below external storage that holds the help document.
     */
    protected abstract String getDataDirName();

    /**
     * String resource with the file name of the help document.
     */
    protected abstract int getFileNameResId();

    /**
     * String resource with the link to the help document, shown on the screen.
     */
    protected abstract int getHelpTextResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra the window keeps its default title, and the title view below gets null
        // and shows no text.
        String title = getIntent().getStringExtra("TITLE");
        if (title != null) {
            setTitle(title);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels and truncated: at density 1.5 this is 24 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(this);
        icon.setImageResource(getIconResId());
        root.addView(icon);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        root.addView(titleView);

        TextView helpLink = new TextView(this);
        helpLink.setText(getHelpTextResId());
        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
        root.addView(helpLink);

        setContentView(root);
    }

    /**
     * Opens the stored help document, or the link when no copy is stored.
     */
    protected void openHelp() {
        // The path is built again at each tap, so a copy stored while the screen is open is still
        // found.
        File helpFile = new File(StorageUtils.getExternalDir(getDataDirName()), getString(getFileNameResId()));
        if (helpFile.exists()) {
            FileOpener.openPdf(helpFile, this);
        } else {
            // The help text doubles as the URL, so it must hold a full link; with no app to handle
            // it, startActivity throws ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(getHelpTextResId()))));
        }
    }
}
