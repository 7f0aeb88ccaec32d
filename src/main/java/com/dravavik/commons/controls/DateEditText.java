/*
 * Read-only text field that holds a date as text in Joda's long date format and lets the user
 * change it only through a DatePickerDialog opened on touch release. The dialog starts at the date
 * parsed from the current text, and a picked date is written back with setDate before the optional
 * DateSelectListener is told. The context must be an AppCompatActivity, since the touch handler
 * casts it to reach the support fragment manager.
 */
package com.dravavik.commons.controls;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravavik.commons.dialog.DatePickerDialog;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateEditText extends AppCompatEditText {
    private DateTimeFormatter formatter = DateTimeFormat.longDate();
    public DateSelectListener listener;
    public String dialogTitle = "Pick Date";
    public DateEditText(Context context) {
        super(context);
        init(context);
    }

    public DateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(final Context context) {
        // TYPE_NULL, no focus and no cursor keep the soft keyboard away, so the picker is the
        // user's only way to edit the value.
        setInputType(InputType.TYPE_NULL);
        setFocusable(false);
        setCursorVisible(false);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    DatePickerDialog newFragment = DatePickerDialog.newInstance(getDate(), dialogTitle);
                    newFragment.listener =
                            new DatePickerDialog.OnDateSetListener(){

                        @Override
                        public void onDateSet(LocalDate date) {
                            setDate(date);
                            if (listener != null)
                            listener.onDateSelected(date);
                        }
                    };
                    newFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "PickDateTime");
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    public interface DateSelectListener{
        public void onDateSelected(LocalDate date);
    }

    /**
     * Returns null when the text does not parse, for example the empty text left by setDate(null);
     * the dialog then receives null as its start date.
     */
    public LocalDate getDate(){
        LocalDate date = null;
        try
        {
            date = formatter.parseLocalDate( getText().toString() );
        }
        catch( Exception x )
        {
            x.printStackTrace();
        }

        return date;
    }

    public void setDate(LocalDate date){
        if (date == null)
        {

            setText("");
        }
        else{
            String formattedDate = formatter.print( date );
            setText( formattedDate);
        }
    }
}
