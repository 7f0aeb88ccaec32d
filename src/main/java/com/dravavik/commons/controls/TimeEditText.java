/*
 * Read-only text field that holds a time as text in Joda's short time format and lets the user
 * change it only through a picker opened on touch release. The picker starts at the time parsed
 * from the current text, and a picked time is written back with setTime; no outside listener is
 * notified. Which picker opens depends on the context type, and a context that is not an Activity
 * opens none.
 */
package com.dravavik.commons.controls;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravavik.commons.dialog.TimePickerDialog;
import com.dravavik.commons.dialog.TimePickerFragment;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeEditText extends AppCompatEditText {
    private DateTimeFormatter formatter = DateTimeFormat.shortTime();
    public String dialogTitle = "Pick Time";
    public TimeEditText(Context context) {
        super(context);
        init(context);
    }

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(final Context context) {
        setInputType(InputType.TYPE_NULL);
        setFocusable(false);
        setCursorVisible(false);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // AppCompatActivity is a subclass of Activity, so it has to be tested first;
                    // an AppCompatActivity gets TimePickerFragment through the support fragment
                    // manager, and any other Activity gets TimePickerDialog through the platform
                    // fragment manager.
                    if (context instanceof AppCompatActivity) {
                        TimePickerFragment newFragment = TimePickerFragment.newInstance(getTime(), dialogTitle, false);

                        newFragment.listener =
                                new TimePickerFragment.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(LocalTime newTime) {
                                        setTime(newTime);
                                    }
                                };
                        newFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "PickDateTime");
                    }
                    else if (context instanceof Activity) {
                        TimePickerDialog newFragment = TimePickerDialog.newInstance(getTime(), dialogTitle, false);

                        newFragment.listener =
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(LocalTime newTime) {
                                        setTime(newTime);
                                    }
                                };
                        newFragment.show(((Activity) context).getFragmentManager(), "PickDateTime");
                    }
                }
                // The touch is not consumed, so the view's default touch handling runs after the
                // picker is shown.
                return false;
            }
        });
    }

    /**
     * Returns null when the text does not parse, for example the empty text left by setTime(null),
     * and the picker then receives null as its start time.
     */
    public LocalTime getTime(){
        LocalTime time = null;
        try {
            time = formatter.parseLocalTime(getText().toString());
        } catch (Exception x) {
            x.printStackTrace();
        }
        return time;
    }

    /**
     * A null time clears the text rather than printing anything.
     */
    public void setTime(LocalTime time){
        if (time == null)
        {

            setText("");
        }
        else{
            String formattedTime = formatter.print( time );
            setText( formattedTime);
        }
    }
}
