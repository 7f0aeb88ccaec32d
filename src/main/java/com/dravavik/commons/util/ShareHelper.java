/*
 * Turns a list of files into content URIs under the app's FileProvider authority, puts them all
 * into one Intent that grants read access, and lets the system offer the receiving apps. If the
 * share cannot start, a dialog shows instead.
 */
package com.dravavik.commons.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.dialog.YesNoDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * Sends the files through the FileProvider to an app the user picks: one file with
     * ACTION_SEND, several with ACTION_SEND_MULTIPLE. With no app to send to, a dialog says so.
     */
    public static void shareFiles(Context context, List<File> files, FragmentManager fragmentManager) {
        // FileProvider.getUriForFile throws IllegalArgumentException when a file lies outside the
        // paths configured for this authority.
        String authority = context.getString(AppResources.StringResources.fileProvider);
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(FileProvider.getUriForFile(context, authority, file));
        }

        Intent intent;
        // Exactly one file takes the single-stream form. Zero or several files fall to
        // ACTION_SEND_MULTIPLE, so an empty list sends an empty stream list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("*/*");
        // The receiving app needs this flag to read the content URIs this app's provider hands
        // out.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // Intent, and this branch turns that into a message for the user.
            String positiveText = context.getResources().getString(AppResources.StringResources.bt_Ok);
            YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance("Application required",
                    "Please install an application to send the files", positiveText);
            yesNoDialogFragment.show(fragmentManager, "YesNoDialogFragment");
        }
    }
}
