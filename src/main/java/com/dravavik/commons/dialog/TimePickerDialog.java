/*
 * Lets the user pick a time of day in a framework DialogFragment. newInstance stores the time as
 * its ISO string, which onCreateView parses back with LocalTime.parse before presetting the
 * picker; with no time given, the picker keeps its own initial value. Commit hands the chosen hour
 * and minute, with seconds zeroed, to the listener and closes the dialog; cancel only closes it.
 */
package com.dravavik.commons.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.theme.AppTheme;

import org.joda.time.LocalTime;

public class TimePickerDialog extends DialogFragment {

    private TimePicker timePicker;
    private Button commitButton;
    private Button cancelButton;
    private String title;
    private boolean sundayStart;

    public static TimePickerDialog newInstance(LocalTime time, String title, boolean sundayStart) {
        TimePickerDialog f = new TimePickerDialog();

        Bundle args = new Bundle();
        if (time != null) {
            args.putString("time", time.toString());
        }
        args.putString("title", title);
        args.putBoolean("sundayStart", sundayStart);

        f.setArguments(args);

        return f;
    }

    /**
     * Called from onCreateView, before the dialog's content view is set, because
     * requestWindowFeature must come before that. The background is the theme's popup drawable
     * resource.
     */
    protected void applyWindowStyle() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LocalTime time = null;
        if (getArguments().containsKey("time")) {
            time = LocalTime.parse(getArguments().getString("time"));
        }

        title = getArguments().getString("title");
        sundayStart = getArguments().getBoolean("sundayStart");

        LayoutInflater themedInflater = inflater.cloneInContext(getActivity());
        LinearLayout fragmentRootView = (LinearLayout) themedInflater.inflate(
                AppResources.Layouts.datetimepicker, null);
        ((TextView)fragmentRootView.findViewById(AppResources.Ids.tv_title)).setText(title);

        commitButton = (Button)fragmentRootView.findViewById(AppResources.Ids.m_btCommit);
        cancelButton = (Button)fragmentRootView.findViewById(AppResources.Ids.m_btCancel);
        timePicker = (TimePicker)fragmentRootView.findViewById(AppResources.Ids.m_tpTimePicker);

        // Only a false sundayStart switches the picker to 24-hour view; a true one leaves the
        // picker's default.
        if (!sundayStart)
            timePicker.setIs24HourView(true);

        if (time != null) {
            // The picker takes hours 0-23 in either view: "14:30:00.000" sets 14 and 30.
            timePicker.setCurrentHour(time.getHourOfDay());
            timePicker.setCurrentMinute(time.getMinuteOfHour());
        }

        commitButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // listener is called without a null check, so it must be set before commit is
                // pressed.
                LocalTime pickedTime = new LocalTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                listener.onTimeSet(pickedTime);
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // no action on cancel
                TimePickerDialog.this.dismiss();
            }
        });

        applyWindowStyle();
        return fragmentRootView;
    }

    public interface OnTimeSetListener {
        void onTimeSet(LocalTime time);
    }
    /**
     * Not part of the arguments, so a dialog recreated by the framework has it null.
     */
    public OnTimeSetListener listener;
}
