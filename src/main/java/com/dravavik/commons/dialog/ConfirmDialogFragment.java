/*
 * Asks the user to confirm, with a title, a message and two buttons. The texts come from the
 * string arguments set by newInstance or, when an "ititle" key is present, from string resource
 * ids, which then override the strings. Either button notifies the optional listener and dismisses
 * the dialog, and the dialog also closes whenever it pauses.
 */
package com.dravavik.commons.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.commons.AppResources;

public class ConfirmDialogFragment extends BaseDialogFragment {

    public static ConfirmDialogFragment newInstance(String title, String message, String yes, String no) {
        ConfirmDialogFragment f = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putString("strtitle", title);
        args.putString("strmessage", message);
        args.putString("stryes", yes);
        args.putString("strno", no);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating through a clone bound to the activity gives the views the activity's theme.
        LayoutInflater themedInflater = inflater.cloneInContext(getActivity());
        LinearLayout fragmentRootView = (LinearLayout) themedInflater.inflate(
                AppResources.Layouts.yes_no_nocheck_dialogfragment, null);
        TextView tvTitle = (TextView)fragmentRootView.findViewById(AppResources.Ids.tv_title);
        TextView tvMessage = (TextView)fragmentRootView.findViewById(AppResources.Ids.tvMessage);
        Button btnOk = (Button)fragmentRootView.findViewById(AppResources.Ids.btOk);
        Button btnCanel = (Button)fragmentRootView.findViewById(AppResources.Ids.btCancel);

        // Empty strings remain when neither argument set is present.
        String title = "";
        String message = "";
        String yes = "";
        String no = "";
        if (getArguments().containsKey("strtitle")) {
            title = getArguments().getString("strtitle");
            message = getArguments().getString("strmessage");
            yes = getArguments().getString("stryes");
            no = getArguments().getString("strno");
        }

        // A missing int key reads as 0, and getString(0) throws Resources.NotFoundException, so
        // all four resource keys must be set together.
        if (getArguments().containsKey("ititle")) {
            int rt = getArguments().getInt("ititle");
            int rm = getArguments().getInt("imessage");
            int ry = getArguments().getInt("iyes");
            int rn = getArguments().getInt("ino");

            title = getResources().getString(rt);
            message = getResources().getString(rm);
            yes = getResources().getString(ry);
            no = getResources().getString(rn);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);

        btnOk.setText(yes);
        btnCanel.setText(no);

        // The listener is optional; the dialog dismisses whether or not it is set.
        btnOk.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onYes();
                ConfirmDialogFragment.this.dismiss();
            }
        });

        btnCanel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onNo();
                ConfirmDialogFragment.this.dismiss();
            }
        });

        applyWindowStyle();

        return fragmentRootView;

    }

    public interface ConfirmListener {
        void onYes();
        void onNo();
    }

    /**
     * Set by the caller after newInstance. It is not stored in the arguments, so a copy recreated
     * by the framework starts with it null.
     */
    public ConfirmDialogFragment.ConfirmListener listener;

    @Override
    public void onPause() {
        super.onPause();
        // dismissAllowingStateLoss closes the dialog even after the activity's state is saved,
        // where dismiss would throw.
        dismissAllowingStateLoss();
    }


}
