/*
 * Same time picker as the framework-based dialog, but built on BaseDialogFragment and its
 * applyWindowStyle. The optional time travels as an ISO string in the arguments and presets the
 * picker. Commit passes the picked hour and minute, with seconds at 0, to the listener and
 * dismisses; cancel just dismisses.
 */
package com.dravavik.commons.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravavik.commons.AppResources;

import org.joda.time.LocalTime;

public class TimePickerFragment extends BaseDialogFragment {
    private TimePicker timePicker;
    private Button commitButton;
    private Button cancelButton;
    private String title;
    private boolean sundayStart;

    public static TimePickerFragment newInstance(LocalTime time, String title, boolean sundayStart) {
        TimePickerFragment f = new TimePickerFragment();

        Bundle args = new Bundle();
        if (time != null) {
            args.putString("time", time.toString());
        }
        args.putString("title", title);
        args.putBoolean("sundayStart", sundayStart);

        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LocalTime time = null;
        // Without a "time" key, the picker keeps its own initial value.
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

        // A false sundayStart forces 24-hour view; a true one leaves the picker's default.
        if (!sundayStart)
            timePicker.setIs24HourView(true);

        if (time != null) {
            // Hours go in as 0-23 whatever the view, e.g. a stored "09:05:00.000" sets 9 and 5.
            timePicker.setCurrentHour(time.getHourOfDay());
            timePicker.setCurrentMinute(time.getMinuteOfHour());
        }

        commitButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                LocalTime pickedTime = new LocalTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                // No null check here: listener has to be assigned before the user can commit.
                listener.onTimeSet(pickedTime);
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // no action on cancel
                TimePickerFragment.this.dismiss();
            }
        });

        // Window styling comes from the base class and runs before the view is returned.
        applyWindowStyle();
        return fragmentRootView;
    }

    public interface OnTimeSetListener {
        void onTimeSet(LocalTime time);
    }
    /**
     * Not saved in the arguments, so it is null after the framework recreates the fragment.
     */
    public TimePickerFragment.OnTimeSetListener listener;
}
