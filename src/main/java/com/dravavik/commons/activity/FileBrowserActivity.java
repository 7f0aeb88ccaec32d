package com.dravavik.commons.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File picker: lists the folders and files of external storage, optionally only the files with the
 * extension in the filterExtension extra, and returns the chosen file's path in the filePathRet
 * extra.
 */
public class FileBrowserActivity extends Activity {

    /**
     * The calling screen must use these exact strings as its extra keys.
     */
    private static final String filterExtension = "ua.com.vassiliev.androidfilebrowser.filterExtension";
    private static final String returnFileParameter = "ua.com.vassiliev.androidfilebrowser.filePathRet";

    private String extension;

    private TextView pathView;

    private ArrayAdapter<String> adapter;

    /**
     * The entries of the current folder, in the order of the list; the first is the parent folder.
     */
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the extra is absent, and then every file is listed.
        extension = getIntent().getStringExtra(filterExtension);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        root.addView(pathView);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes entries directly; this holds only because showDir adds to
                // entries and the adapter in the same order.
                onEntryClicked(entries.get(position));
            }
        });
        root.addView(listView);
        setContentView(root);

        showDir(Environment.getExternalStorageDirectory());
    }

    private void onEntryClicked(File entry) {
        if (entry.isDirectory()) {
            showDir(entry);
        } else {
            Intent result = new Intent();
            result.putExtra(returnFileParameter, entry.getAbsolutePath());
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Lists the folder: "..", then its folders, then its files that match the extension.
     */
    private void showDir(File dir) {
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();

        File parent = dir.getParentFile();
        // Only the file system root has no parent, and then no ".." row is shown.
        if (parent != null) {
            entries.add(parent);
            adapter.add("..");
        }

        // listFiles gives null for a folder that cannot be read.
        File[] children = dir.listFiles();
        if (children == null) {
            children = new File[0];
        }
        // File sorts by path, case-sensitively on Android, so "B.txt" comes before "a.txt".
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                entries.add(child);
                adapter.add(child.getName() + "/");
            }
        }
        // This second pass over the same sorted array puts all files after all folders.
        for (File child : children) {
            // Matching ignores case and adds the dot itself: the extra "pdf" accepts "Report.PDF",
            // while ".pdf" would match only names ending in "..pdf".
            if (child.isFile() && (extension == null
                    || child.getName().toLowerCase().endsWith("." + extension.toLowerCase()))) {
                entries.add(child);
                adapter.add(child.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
