/*
 * Read-only text field that holds a float as formatted text and lets the user change it only
 * through a NumericInputDialogFragment opened on touch release. Display and parsing use separate
 * objects: formatter (one decimal by default, replaceable with setNumberFormat) writes the text,
 * while a DistanceFormatter built from the active unit preference reads it back. An entered float
 * is written back with setFloat before the optional FloatSelectListener is told, and integer
 * entries are ignored. The context must be an AppCompatActivity for the fragment-manager cast.
 */
package com.dravavik.commons.controls;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravavik.commons.dialog.NumericInputDialogFragment;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.DistanceFormatter;

import java.text.NumberFormat;

public class FloatEditText extends AppCompatEditText {
    private NumberFormat formatter;
    private DistanceFormatter parser;
    public FloatSelectListener listener;
    public String dialogTitle = "Pick Float";
    public FloatEditText(Context context) {
        super(context);
        init(context);
    }

    public FloatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(final Context context) {
        parser = new DistanceFormatter(AppPreferences.getActiveUnit(context));
        formatter = DistanceFormatter.getOneDecimalFormat();
        setInputType(InputType.TYPE_NULL);
        setFocusable(false);
        setCursorVisible(false);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Text for which parseFloatLenient returns null opens the dialog at 0.
                    Float initial = parser.parseFloatLenient(getText().toString());
                    if (initial==null) {
                        initial = 0f;
                    }

                    // The dialog is given the formatter's minimum fraction digits, so a formatter
                    // set with setNumberFormat changes the precision it offers.
                    NumericInputDialogFragment newFragment = NumericInputDialogFragment.newInstance(initial, dialogTitle, formatter.getMinimumFractionDigits());
                    newFragment.listener =
                            new NumericInputDialogFragment.NumberInputListener() {
                                @Override
                                public void onFloatEntered(Float floatNumber) {
                                    setFloat(floatNumber);
                                    if (listener!=null)
                                        listener.onFloatSelected(floatNumber);
                                }

                                @Override
                                public void onIntegerEntered(Integer value) {

                                }
                            };
                    // The dialog gets the same formatter the field uses for its text.
                    newFragment.setNumberFormat(formatter);

                    newFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "NumericInputDialogFragment");
                }
                return false;
            }
        });
    }

    public interface FloatSelectListener{
        public void onFloatSelected(Float floatValue);
    }

    /**
     * Reads through the DistanceFormatter, not through formatter, so text written with a custom
     * NumberFormat is read back only as far as that parser accepts it.
     */
    public Float getFloat(){
        Float value = parser.parseFloatLenient( getText().toString() );
        return value;
    }

    public void setFloat(Float value){
        if (value == null)
        {

            setText("");
        }
        else{
            String formattedFloat = formatter.format( value );
            setText( formattedFloat);
        }
    }

    /**
     * Takes effect for later setFloat calls and dialogs; the text already shown is not
     * reformatted.
     */
    public void setNumberFormat(NumberFormat numberFormat) {
        this.formatter = numberFormat;
    }
}
