/*
 * Wraps the app's default SharedPreferences in static getters and setters, each of which opens the
 * store from the given Context, so the class holds no state and its methods need no call order.
 * Every setter writes its keys and calls commit, which returns only after the write finishes.
 * Getters supply a fallback when a key is absent, and some turn the stored string into an enum, a
 * theme object, a layout or a date. getActiveUnit is the one getter that also writes: on its first
 * call it picks and stores defaults.
 */
package com.dravavik.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravavik.commons.calendar.HourLayout;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.theme.BlueTheme;
import com.dravavik.commons.theme.BlueThemeDark;
import com.dravavik.commons.theme.GreenTheme;
import com.dravavik.commons.theme.GreenThemeDark;
import com.dravavik.commons.theme.LilaTheme;
import com.dravavik.commons.theme.LilaThemeDark;
import com.dravavik.commons.theme.RedTheme;
import com.dravavik.commons.theme.RedThemeDark;
import com.dravavik.commons.theme.WhiteTheme;
import com.dravavik.commons.theme.WhiteThemeDark;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class AppPreferences {

    /**
     * Stores the pair's label as the email and its value as the password. Passing null writes null
     * to both keys, which removes them, so getSyncCredentials then returns null.
     */
    public static void setSyncCredentials(Context context, TextPair syncCredential) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        if (syncCredential == null) {
            editor.putString("SYNC_USER_EMAIL", null);
            editor.putString("SYNC_USER_PW", null);
        } else {
            String email = syncCredential.getLabel();
            String pw = syncCredential.getValue();

            editor.putString("SYNC_USER_EMAIL", email);
            editor.putString("SYNC_USER_PW", pw);
        }
        // Both keys go out in one commit, so a getter called right afterwards sees either both new
        // values or neither.
        editor.commit();
    }

    public static void setAutomaticBackupInfo(String info, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("AUTOMATIC_BACKUP_INFO", info);

        editor.commit();

    }

    /**
     * getDatabaseName reads this same key and falls back to timeV2.db when nothing is stored.
     */
    public static void setDatabaseName(String databaseName, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("DATABASE_NAME_V2", databaseName);

        editor.commit();

    }

    public static void setAdsRemoved(boolean b, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("ADS_REMOVED", b);

        editor.commit();

    }

    public static void setSyncBought(boolean b, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("SYNC_BOUGHT", b);

        editor.commit();

    }


    /**
     * The string must be one of the codes getThemeSet switches on, such as "2" or "2Dark"; any
     * other value makes getThemeSet return null.
     */
    public static void setCalendarTheme(Context context, String calendarTheme) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CALENDAR_THEME_Changed", calendarTheme);
        editor.commit();

    }

    public static void setHasObdIIItem(boolean hasObdIIItem, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("HAS_OBDII_ITEM", hasObdIIItem);
        editor.commit();

    }

    public static void setDocumentsItem(boolean hasDocumentsItem, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("DOCUMENTS_ITEM", hasDocumentsItem);
        editor.commit();

    }

    public static void setHasJourneys(boolean hasJourneys, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("HAS_JOURNEYS", hasJourneys);
        editor.commit();

    }

    /**
     * The unit is stored as the decimal string of its int value, so Km becomes "0" and Mile
     * becomes "1"; getActiveUnit parses it back with Integer.parseInt.
     */
    public static void setActiveUnit(Context context, DistanceFormatter.DistanceUnit unit) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ACTIVE_UNIT", Integer.toString(unit.getValue()));
        editor.commit();
    }

    /**
     * Returns the stored unit and writes a default first if none exists. A stored number other
     * than 0 or 1 makes fromValue return null, and a non-numeric string makes parseInt throw.
     */
    public static DistanceFormatter.DistanceUnit getActiveUnit(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String activeUnitStr = prefs.getString("ACTIVE_UNIT", null);

        if (activeUnitStr == null) {
            // No unit stored yet: choose a default from the device's country
            try {
                String countryName = context.getResources().getConfiguration().locale.getDisplayCountry();

                // The match is on the country's display name text. For an English device locale
                // set to the US it reads United States, and Mile is stored; any other name stores
                // Km.
                if (countryName.equals("United States")) {

                    setActiveUnit(context, DistanceFormatter.DistanceUnit.Mile);
                } else {
                    setActiveUnit(context, DistanceFormatter.DistanceUnit.Km);
                }
                // Canada gets number-first addresses but keeps Km, because the unit check above
                // matches only United States.
                if (countryName.equals("United States") || countryName.equals("Canada")) {
                    setNumberFirstAddresses(true, context);
                }
            } catch (Exception e) {
                // Any exception while reading the locale still leaves a unit stored, so the
                // re-read below cannot be null.
                setActiveUnit(context, DistanceFormatter.DistanceUnit.Km);
            }
            // Re-reads the value that setActiveUnit just committed, so the parse below runs on the
            // stored string in both the locale path and the fallback path.
            activeUnitStr = prefs.getString("ACTIVE_UNIT", null);
        }
        DistanceFormatter.DistanceUnit activeUnit = DistanceFormatter.DistanceUnit.fromValue(Integer.parseInt(activeUnitStr));
        return activeUnit;
    }

    public static void setNumberFirstAddresses(boolean numberFirstAddresses, Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NUMBER_FIRST_ADRESSES", numberFirstAddresses);
        editor.commit();
    }


    /**
     * DateTime.toString produces the ISO-8601 form with the zone offset, and
     * getNoAdSubscriptionLater parses that form back; a null time throws NullPointerException.
     */
    public static void setNoAdSubscriptionLater(Context context, DateTime time) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("NO_AD_SUBSCRIPTION_LATER", time.toString());
        editor.commit();
    }


    public static void setNoAdSubscriptionBought(boolean bought, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NO_AD_SUBSCRIPTION_BOUGHT", bought);
        editor.commit();
    }


    public static void setHasExportSubscription(boolean bought, Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("HAS_EXPORT_SUBSCRIPTION", bought);
        editor.commit();
    }


    public static void setOldDataDeleted(Context context, boolean deleted) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("OLD_DATA_DELETED", deleted);
        editor.commit();
    }


    public static String getDatabaseName(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String databaseName = prefs.getString("DATABASE_NAME_V2", "timeV2.db");
        return databaseName;
    }

    public static boolean isAdsRemoved(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean adsRemoved = prefs.getBoolean("ADS_REMOVED", false);
        return adsRemoved;

    }


    public static boolean isSyncBought(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean bought = prefs.getBoolean("SYNC_BOUGHT", false);
        return bought;

    }


    public static boolean isNoAdSubscriptionBought(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean bought = prefs.getBoolean("NO_AD_SUBSCRIPTION_BOUGHT", false);
        return bought;

    }


    public static boolean isOldDataDeleted(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean deleted = prefs.getBoolean("OLD_DATA_DELETED", false);
        return deleted;

    }

    /**
     * Returns null whenever no email is stored, whatever the password key holds; a stored email
     * with no stored password still yields a pair, using the password fallback.
     */
    public static TextPair getSyncCredentials(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String syncUserName = prefs.getString("SYNC_USER_EMAIL", null);
        String syncPW = prefs.getString("SYNC_USER_PW", "");

        TextPair syncCredential = null;
        if (syncUserName != null) {
            syncCredential = new TextPair();
            syncCredential.setLabel(syncUserName);
            syncCredential.setValue(syncPW);
        }
        return syncCredential;
    }

    public static LocalDateTime getNoAdSubscriptionLater(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String subscriptionLater = prefs.getString("NO_AD_SUBSCRIPTION_LATER", null);
        LocalDateTime later = null;
        if (subscriptionLater != null) {
            // DateTime.parse keeps the offset written in the string and toLocalDateTime drops it,
            // so the result is the wall-clock time as it was stored, not converted to the current
            // zone.
            later = DateTime.parse(subscriptionLater).toLocalDateTime();
        }
        return later;
    }

    public static HourHeight getHourHeight(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // HOUR_PIXELS is read as a string and then parsed, so a non-numeric value makes parseInt
        // throw.
        Integer height = Integer.parseInt(prefs.getString("HOUR_PIXELS", "75"));
        // Only 75, 100 and 125 map to their own sizes; any other number, such as 90, falls back to
        // Medium, the same as 100.
        return height.equals(75) ? HourHeight.Small : height.equals(100) ? HourHeight.Medium : height.equals(125) ? HourHeight.Large : HourHeight.Medium;
    }

    /**
     * Converts the chosen size to pixels using the screen density. At a density of 2.0, Medium
     * gives 100 and 28. The third argument is always 0.
     */
    public static HourLayout getHourLayout(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        HourHeight hourHeight = getHourHeight(context);
        return hourHeight.equals(HourHeight.Small) ? new HourLayout(40 * scale, 10 * scale, 0, HourHeight.Small) :
                hourHeight.equals(HourHeight.Medium) ? new HourLayout(50 * scale, 14 * scale, 0, HourHeight.Medium) :
                        hourHeight.equals(HourHeight.Large) ? new HourLayout(60 * scale, 16 * scale, 0, HourHeight.Large) : null;
    }

    /**
     * Builds a new theme object with this context from the stored code. A null code, or one
     * outside the ten listed, such as "5", returns null, so callers must handle a missing theme.
     */
    public static AppTheme getThemeSet(Context context) {
        String activeTheme = getCalendarTheme(context);
        AppTheme theme = null;
        if (activeTheme != null)
            switch (activeTheme) {
                case "0":
                    theme = new BlueTheme(context);
                    break;
                case "1":
                    theme = new WhiteTheme(context);
                    break;
                case "2":
                    theme = new RedTheme(context);
                    break;
                case "3":
                    theme = new LilaTheme(context);
                    break;
                case "4":
                    theme = new GreenTheme(context);
                    break;
                case "0Dark":
                    theme = new BlueThemeDark(context);
                    break;
                case "1Dark":
                    theme = new WhiteThemeDark(context);
                    break;
                case "2Dark":
                    theme = new RedThemeDark(context);
                    break;
                case "3Dark":
                    theme = new LilaThemeDark(context);
                    break;
                case "4Dark":
                    theme = new GreenThemeDark(context);
                    break;
            }
        return theme;
    }

    public static String getCalendarTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String activeTheme = prefs.getString("CALENDAR_THEME_Changed", null);

        return activeTheme;
    }

    /**
     * MAP_TYPE is stored as a string, defaults to "1" and is parsed to an int; a non-numeric value
     * throws NumberFormatException.
     */
    public static int getMapType(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String mapType = prefs.getString("MAP_TYPE", "1");

        return Integer.parseInt(mapType);
    }

    /**
     * The caller supplies the fallback, so a stored SYNC_URL overrides it only once one has been
     * saved.
     */
    public static String getSyncUrl(Context context, String url) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String syncUrl = prefs.getString("SYNC_URL", url);
        return syncUrl;
    }

    public static boolean isShowMapInfo(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String showMapInfo = prefs.getString("SHOW_MAP_INFO", "0");

        // Every stored string except "0" counts as true.
        return !showMapInfo.equals("0");
    }

    /**
     * FileOpener uses this package name to build a store link when no PDF viewer is installed.
     */
    public static String getPdfReaderPackageName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String packageName = prefs.getString("PDF_READER_PACKAGE_NAME", "com.adobe.reader");
        return packageName;
    }

    /**
     * getHourHeight picks a size from the stored pixel value, and getHourLayout turns each size
     * into scaled dimensions.
     */
    public enum HourHeight {
        Small(0), Medium(1), Large(2);


        /**
         * The constructor argument is an ordinal-like index, not a pixel count.
         */
        HourHeight(int index) {
            this.index = index;
        }


        private int index;
    }

}
