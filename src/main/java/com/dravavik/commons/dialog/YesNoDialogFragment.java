/*
 * Shows a titled message with a positive button, an optional negative button and an optional
 * "don't show again" checkbox. The four factories store either string resource ids or literal
 * strings. onCreateView resolves them, lets the literal strings win when both are present, and
 * hides the negative button when no negative text was given. A button click notifies each of the
 * three listeners that is set, hands the checkbox state to the checked listeners, then dismisses.
 * The dialog also closes whenever it pauses.
 */
package com.dravavik.commons.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.commons.AppResources;

public class YesNoDialogFragment extends BaseDialogFragment {
    /**
     * Its state is read only at click time, when the listeners are told whether it is ticked.
     */
    private CheckBox dontShowAgainBox;

    /**
     * Without a negative resource id, the dialog shows only the positive button.
     */
    public static YesNoDialogFragment newInstance(int title, int message, int yes) {
        YesNoDialogFragment f = new YesNoDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("yes", yes);

        f.setArguments(args);

        return f;
    }

    public static YesNoDialogFragment newInstance(int title, int message, int yes, int no) {
        YesNoDialogFragment f = new YesNoDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("yes", yes);
        args.putInt("no", no);

        f.setArguments(args);

        return f;
    }

    public static YesNoDialogFragment newInstance(String title, String message, String yes) {
        YesNoDialogFragment f = new YesNoDialogFragment();

        Bundle args = new Bundle();
        args.putString("strtitle", title);
        args.putString("strmessage", message);
        args.putString("stryes", yes);

        f.setArguments(args);

        return f;
    }

    public static YesNoDialogFragment newInstance(String title, String message, String yes, String no) {
        YesNoDialogFragment f = new YesNoDialogFragment();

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

        LayoutInflater themedInflater = inflater.cloneInContext(getActivity());
        LinearLayout fragmentRootView = (LinearLayout) themedInflater.inflate(
                AppResources.Layouts.yes_no_dialogfragment, null);
        TextView tvTitle = (TextView)fragmentRootView.findViewById(AppResources.Ids.tv_title);
        TextView tvMessage = (TextView)fragmentRootView.findViewById(AppResources.Ids.tvMessage);
        Button btnOk = (Button)fragmentRootView.findViewById(AppResources.Ids.btOk);
        Button btnCanel = (Button)fragmentRootView.findViewById(AppResources.Ids.btCancel);
        dontShowAgainBox = (CheckBox)fragmentRootView.findViewById(AppResources.Ids.dbDontShowAgain);


        // The checkbox is made visible only if a checked listener is already assigned when the
        // view is created; assigning one later doesn't reveal it.
        if (checkedActionListener != null || checkedResultListener != null) {
            dontShowAgainBox.setVisibility(View.VISIBLE);
        }

        String title = "";
        String message = "";
        String yes = "";
        // no stays null unless a negative text is found, and a null value hides the negative
        // button below.
        String no = null;
        // "title" marks the resource-id form. Each id is resolved with getString, which throws for
        // an id that is not in the resources.
        if (getArguments().containsKey("title")) {
            int rt = getArguments().getInt("title");
            int rm = getArguments().getInt("message");
            int ry = getArguments().getInt("yes");

            if (getArguments().containsKey("no")) {
                int rn = getArguments().getInt("no");
                no = getString(rn);
            } else {
                btnCanel.setVisibility(View.GONE);
            }

            yes = getString(ry);
            title = getString(rt);
            message = getString(rm);
        }

        // Literal strings, when present, replace whatever the resource branch set.
        if (getArguments().containsKey("strtitle")) {
            title = getArguments().getString("strtitle");
            message = getArguments().getString("strmessage");
            yes = getArguments().getString("stryes");

            if (getArguments().containsKey("strno")) {
                no = getArguments().getString("strno");
            }

        }

        tvTitle.setText(title);

        // None of the factories put "html", so a caller has to add that key to the arguments to
        // get HTML rendering.
        if (getArguments().containsKey("html")) {
            // message is HTML with clickable links
            tvMessage.setText(Html.fromHtml(message));
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            tvMessage.setText(message);
        }

        btnOk.setText(yes);

        // Example: newInstance("T", "M", "OK") stores no "strno", so no stays null and only the
        // positive button shows.
        if (no != null)
            btnCanel.setText(no);
        else
            btnCanel.setVisibility(View.GONE);

        // Listeners are called in a fixed order: action first, then checked-action, then
        // checked-result, each only if set. The dialog dismisses afterwards regardless.
        btnOk.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onPositive();

                if (checkedActionListener != null)
                    checkedActionListener.onPositiveChecked(dontShowAgainBox.isChecked());

                if (checkedResultListener != null)
                    checkedResultListener.onPositive(dontShowAgainBox.isChecked());

                YesNoDialogFragment.this.dismiss();
            }
        });

        btnCanel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onNegative();

                if (checkedActionListener != null)
                    checkedActionListener.onPositive();

                if (checkedResultListener != null)
                    checkedResultListener.onNegative(dontShowAgainBox.isChecked());

                YesNoDialogFragment.this.dismiss();
            }
        });

        applyWindowStyle();
        return fragmentRootView;

    }

    public interface ActionListener {
        void onPositive();
        void onNegative();
    }

    public interface CheckedActionListener {
        void onPositive();
        void onPositiveChecked(boolean checked);
    }

    public interface CheckedResultListener {
        void onPositive(boolean checked);
        void onNegative(boolean checked);
    }

    /**
     * Public fields set by the caller. None is kept in the arguments, so a recreated dialog has
     * all three null.
     */
    public YesNoDialogFragment.ActionListener actionListener;
    public YesNoDialogFragment.CheckedActionListener checkedActionListener;
    public YesNoDialogFragment.CheckedResultListener checkedResultListener;

    @Override
    public void onPause() {
        super.onPause();
        // Closes on pause without throwing when the host's state is already saved.
        dismissAllowingStateLoss();
    }

}
