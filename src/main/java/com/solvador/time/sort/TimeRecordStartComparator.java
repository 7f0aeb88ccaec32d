/*
 * Orders TimeRecord objects by ascending start through the raw Comparator interface; it casts each
 * argument, so any other element type throws ClassCastException.
 */
package com.solvador.time.sort;

import com.solvador.time.entities.TimeRecord;

import java.util.Comparator;

public class TimeRecordStartComparator implements Comparator {
    public int compareByStart(TimeRecord record1, TimeRecord record2)
    {
        return record1.getStart().compareTo(record2.getStart());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByStart((TimeRecord)o1,(TimeRecord)o2);
    }

}
