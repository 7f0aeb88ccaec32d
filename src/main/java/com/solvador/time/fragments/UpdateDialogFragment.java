/*
 * Offers an app update. The update button opens the store page for one of two package ids, chosen
 * by whether the application's BackupHost reports backup as enabled, and cancel only closes the
 * dialog. The dialog has no title bar and a transparent window, with the theme's popup background
 * set on the layout.
 */
package com.solvador.time.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solvador.time.R;
import com.dravavik.commons.activity.BackupHost;
import com.dravavik.commons.theme.AppTheme;

public class UpdateDialogFragment extends DialogFragment {

    public static UpdateDialogFragment newInstance() {
        return new UpdateDialogFragment();
    }

    /**
     * The Application object must implement BackupHost, or this cast throws ClassCastException.
     * The package id is the only difference between the two intents.
     */
    private void openStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if(((BackupHost)getActivity().getApplication()).isBackupEnabled()) {
            intent.setData(Uri.parse("market://details?id=com.dravavik.mytimepro"));
        } else {
            intent.setData(Uri.parse("market://details?id=com.solvador.time"));
        }

        // With no app to handle the market scheme the dialog only closes.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        dismiss();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater contextInflater = inflater.cloneInContext(getActivity());
        LinearLayout ll = (LinearLayout) contextInflater.inflate(R.layout.updateinfo_fragment, null);


        Button update = (Button) ll.findViewById(R.id.btUpdate);
        Button cancel = (Button)ll.findViewById(R.id.btCancel);
        // openStore already dismisses, so the update path closes the dialog even when no store app
        // handles the intent.
        update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                openStore();
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                dismiss();
            }
        });

        // Must be requested before DialogFragment sets the returned view as the dialog's content,
        // because window features cannot be changed after that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Do not open keyboard on startup
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Make Background fully transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));


        // Make the Layout "pretty"
        ll.setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));

        return ll;
    }
}
