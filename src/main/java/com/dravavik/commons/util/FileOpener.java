/*
 * Opens a file in another app through a FileProvider content URI and shows a dialog when no app
 * can view it. Both open methods build the view intent with createViewIntent, which grants URI
 * access to each matching app before the intent starts. The PDF path wraps the intent in a chooser
 * and offers the store page of the reader package set in AppPreferences, while the spreadsheet
 * path shows only a notice. The dialogs appear only when the context is an AppCompatActivity.
 */
package com.dravavik.commons.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.dialog.YesNoDialogFragment;

import java.io.File;
import java.util.List;

public class FileOpener {

    /**
     * The authority comes from a string resource and must match the app's FileProvider
     * declaration, and the file must lie in a path that provider exposes, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static Intent createViewIntent(File file, Context context, Uri uri, String mimeType) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = FileProvider.getUriForFile(context, context.getString(AppResources.StringResources.fileProvider), file);
        target.setDataAndType(contentUri, mimeType);
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Grant read and write access to every app that can handle the intent
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        return target;
    }

    public static void openPdf(File file, Context context) {

        Uri path = FileProvider.getUriForFile(context, context.getString(AppResources.StringResources.fileProvider), file);

        Intent target = createViewIntent(file, context, path, "application/pdf");
        // Read before the try and declared final so the dialog listener can still use it when the
        // user confirms later.
        final String pdfReaderPackageName = AppPreferences.getPdfReaderPackageName(context);
        Intent intent = Intent.createChooser(target, "Open File");
        try {
            // A chooser always resolves, so the plain intent tells whether a viewer exists.
            if (target.resolveActivity(context.getPackageManager()) == null)
                throw new ActivityNotFoundException();
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String requiredTitle = context.getResources().getString(AppResources.StringResources.adobe_reader_required_title);
            String requiredMessage = context.getResources().getString(AppResources.StringResources.adobe_reader_required_message);
            String positiveText = context.getResources().getString(AppResources.StringResources.dialog_yes);
            String negativeText = context.getResources().getString(AppResources.StringResources.dialog_cancel);

            YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance(requiredTitle,
                    requiredMessage, positiveText, negativeText);
            yesNoDialogFragment.actionListener = new YesNoDialogFragment.ActionListener() {
                @Override
                public void onPositive() {

                    // Open the store page of the PDF reader
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + pdfReaderPackageName));
                    context.startActivity(intent);

                }

                @Override
                public void onNegative() {
                }
            };
            try {
                // The cast fails when the context is not an AppCompatActivity; that failure and
                // any error from show are swallowed, so the user then sees no dialog.
                yesNoDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "YesNoDialogFragment");
            } catch (Exception ex) {

            }

        }

    }

    public static void openExcel(File file, Context context) {

        Uri path = FileProvider.getUriForFile(context, context.getString(AppResources.StringResources.fileProvider), file);

        Intent target = createViewIntent(file, context, path, "application/vnd.ms-excel");
        try {
            // There is no resolve check here, so a missing viewer is detected only when
            // startActivity throws ActivityNotFoundException.
            context.startActivity(target);
        } catch (ActivityNotFoundException e) {

            String positiveText = context.getResources().getString(AppResources.StringResources.bt_Ok);

            try {
                AppCompatActivity activity = (AppCompatActivity) context;
                // Built with a single button text, so the dialog serves as a notice with no action
                // attached.
                YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance("Application required",
                        "Please install application to view excel", positiveText);
                yesNoDialogFragment.show(activity.getSupportFragmentManager(), "YesNoDialogFragment");
            } catch (Exception ex) {
            }

        }

    }
}
