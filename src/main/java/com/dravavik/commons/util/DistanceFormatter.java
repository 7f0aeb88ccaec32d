/*
 * Converts metre values to kilometres or miles and formats them according to the unit held in the
 * public unit field, which every instance method reads. Static helpers build number formats for
 * the default locale with fixed decimal places. The nested enum maps each unit to the int that
 * preferences store.
 */
package com.dravavik.commons.util;

import android.content.Context;

import com.dravavik.commons.AppResources;

import java.text.NumberFormat;

public class DistanceFormatter {
    public DistanceUnit unit;

    public DistanceFormatter(DistanceUnit unit) {
        this.unit = unit;
    }

    /**
     * Each call returns a new format for the default locale with exactly one decimal and no
     * grouping, so 1234.56 becomes 1234.6 in an English locale.
     */
    public static NumberFormat getOneDecimalFormat() {
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(1);
        f.setMaximumFractionDigits(1);
        f.setGroupingUsed(false);
        return f;
    }

    public static NumberFormat getTwoDecimalFormat() {
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(2);
        f.setMaximumFractionDigits(2);
        f.setGroupingUsed(false);
        return f;
    }

    public static NumberFormat getThreeDecimalFormat() {
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(3);
        f.setMaximumFractionDigits(3);
        f.setGroupingUsed(false);
        return f;
    }

    /**
     * Km gives 1000 and Mile gives 1609.344, so 1609.344 metres is 1.0 in miles. A null unit
     * throws at equals.
     */
    public float getMetersPerUnit() {
        return unit.equals(DistanceUnit.Km) ? 1000f : unit.equals(DistanceUnit.Mile) ? 1609.344f : -1f;
    }

    /**
     * Returns null instead of throwing. For example, "3,5" fails the first parse and becomes 3.5
     * after the comma swap, while null or "abc" fails both parses and yields null.
     */
    public Float parseFloatLenient(String value) {
        Float resultFloat = null;

        try {
            resultFloat = Float.parseFloat(value);
        } catch (Exception e) {
            // Retry with a comma used as decimal separator
            try {
                String valueWithPoint = value.replace(",", ".");
                resultFloat = Float.parseFloat(valueWithPoint);
            } catch (Exception ex) {
            }
        }

        return resultFloat;
    }

    public String getSpeedUnitLabel(Context context) {
        return unit.equals(DistanceUnit.Km) ? "km/h" : "mph";
    }

    @Deprecated
    public String formatDistance(Float metres, Context context) {
        String unitStr = unit.equals(DistanceUnit.Km) ? context.getResources().getString(AppResources.StringResources.km) : context.getResources().getString(AppResources.StringResources.miles);
        return getOneDecimalFormat().format(metres / getMetersPerUnit()) + " " + unitStr;
    }

    public Float toUnits(Float meters, Context context) {
        return meters / getMetersPerUnit();
    }

    /**
     * Km users get day-first dates and Mile users month-first ones, so date order follows the
     * distance unit.
     */
    public String getDateFormatPattern() {
        return unit.equals(DistanceUnit.Km) ? "dd MMM yyyy HH:mm:ss" : "MMM/dd/yyyy HH:mm:ss";
    }

    public enum DistanceUnit {
        Km(0), Mile(1);

        private int value;

        DistanceUnit(int value) {
            this.value = value;
        }

        /**
         * Reverses getValue for 0 and 1; any other int returns null.
         */
        public static DistanceUnit fromValue(int value) {
            DistanceUnit unit = null;
            switch (value) {
                case 0:
                    unit = DistanceUnit.Km;
                    break;
                case 1:
                    unit = DistanceUnit.Mile;
                    break;
            }
            return unit;
        }

        public int getValue() {
            return value;
        }
    }
}
