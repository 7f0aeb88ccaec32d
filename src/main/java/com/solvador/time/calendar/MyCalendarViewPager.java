/*
 * Extends the support ViewPager so that the code constructor and the XML-inflation constructor
 * both call one shared private init step after the superclass is built.
 */
package com.solvador.time.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyCalendarViewPager extends ViewPager {

    public MyCalendarViewPager(Context context) {
        super(context);

        init();
    }

    public MyCalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
    	
      
    }
    
}
