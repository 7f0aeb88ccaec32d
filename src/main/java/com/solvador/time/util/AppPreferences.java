/*
 * Static getters and setters over the default SharedPreferences, and each setter commits
 * synchronously before returning. Most keys are constants, while some boolean settings are read
 * under inline key strings. Id collections (new imported records, new uploaded records, the
 * filter) are stored as one string of ids, each followed by "/", and read back into a HashSet, so
 * duplicates collapse and order is not kept. The running record id uses -1 for none, which
 * TimerController relies on. Dates are written as Joda DateTime strings and read back as
 * LocalDateTime.
 */
package com.solvador.time.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.TimeRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

/**
 * Static helpers for managing the application preferences
 * 
 *
 */
public class AppPreferences {

    /**
     * Key of the running record's key, read by TimerController. It holds -1 when no recording is
     * active.
     */
    private final static String RECORDING_TIMERECORD_ID = "RECORDING_TIMERECORD_ID";
    private final static String LAST_WIFI = "LAST_WIFI";
    private final static String LAST_VERSION = "LAST_VERSION";

    /**
     * Both keys hold "/"-terminated id lists handled by addIdToPreference, removeIdFromPreference
     * and loadRecordsFromKey.
     */
    private final static String TIME_NEW_IMPORTED = "TIME_NEW_IMPORTED";
    private final static String TIME_NEW_UPLOADED = "TIME_NEW_UPLOADED";

    private final static String ADD_SUBCATEGORY_TIMERECORDS = "ADD_SUBCATEGORY_TIMERECORDS";

    private final static String DEFAULT_HDT = "DEFAULT_HDT";
    private final static String DEFAULT_WIDGET_HDT = "DEFAULT_WIDGET_HDT";
    private final static String PREMIUM_USER = "PREMIUM_USER";
    private final static String NEVER_RATE = "NEVER_RATE";
    private final static String UPDATE_CHECK_DATE = "UPDATE_CHECK_DATE";
    private final static String RATE_LATER = "RATE_LATER";

    /**
     * Same "/"-terminated id format as the record lists, written by setFilterConfig.
     */
    private final static String FILTER_CONFIG = "FILTER_CONFIG";

    private static final String WIDGET_WITH_WAY = "WIDGET_WITH_WAY";


    private final static String TRACKING_PROFILE = "TRACKING_PROFILE";
    /**
     * The stored key string ends in "_Changed", so it is a different preference from one named
     * exactly after the constant.
     */
    private final static String CALENDAR_DAY_CONFIG = "CALENDAR_DAY_CONFIG_Changed";
    private final static String CALENDAR_ROUND_CONFIG ="CALENDAR_ROUND_CONFIG";

	/**
	 * Null is written as -1, so getRecordingTimeRecordId has a single value meaning no recording.
	 * The synchronous commit lets a read straight after this call see the new value.
	 */
	public static void setRecordingTimeRecordId(Context context, Long recordId) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		if (recordId == null) {
			editor.putLong(RECORDING_TIMERECORD_ID, -1L);
		} else {
			editor.putLong(RECORDING_TIMERECORD_ID, recordId.longValue());
		}
		editor.commit();
	}
	

	/**
	 * Gives -1 both when the key was never written and after setRecordingTimeRecordId(null).
	 */
	public static long getRecordingTimeRecordId(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getLong(RECORDING_TIMERECORD_ID, -1L);
	}
	
	public static void setLastVersion(int version, Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putInt(LAST_VERSION, version);
		editor.commit();
	}
	
	/**
	 * Returns -1 when no version was ever stored.
	 */
	public static int getLastVersion(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getInt(LAST_VERSION, -1);
	}
	
	public static String getLastWifi(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getString(LAST_WIFI, null);
	}
	public static void setLastWifi(Context context, String lastWifi) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putString(LAST_WIFI, lastWifi);
		editor.commit();
	}
	
	/**
	 * This and the following boolean getters read inline key strings rather than constants. Their
	 * defaults differ: false here, true for auto start/stop, auto positioning and Bluetooth
	 * trigger.
	 */
	public static boolean isSundayWeekStart(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean("sundayweekstart", false);
	}
	

    /**
     * getBoolean returns a primitive, so this Boolean and the similar getters below are never
     * null.
     */
    public static Boolean isAutoStartStop(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("autostartstop", true);
    }

    public static Boolean isAutoPositioning(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean("autopositioning", true);
	}
    public static Boolean isShowCalendarInFullscreen(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("showcalendarinfullscreen", false);
    }

    public static Boolean isBluetoothTriggerLocation(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("bluetoothtriggerlocation", true);
    }

    public static Boolean isWifiTriggerLocation(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("wifihtriggerlocation", false);
    }

    public static void setWidgetWithWay(Context context, boolean withWay) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = settings.edit();
        editor.putBoolean(WIDGET_WITH_WAY, withWay);
        editor.commit();
    }

    public static boolean isWidgetWithWay(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(WIDGET_WITH_WAY, false);
    }

    /**
     * Returns -1 while unset, or after clearDefaultHdtIfMatches removed the key.
     */
    public static Long getDefaultHdt(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(DEFAULT_HDT, -1L);
    }

    public static Boolean isNeverRate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NEVER_RATE, false);
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws a NullPointerException.
     * setPremiumUser behaves the same.
     */
    public static void setNeverRate(Context context, Boolean never) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = settings.edit();
        editor.putBoolean(NEVER_RATE, never);
        editor.commit();
    }

    public static void setPremiumUser(Context context, Boolean premium) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = settings.edit();
        editor.putBoolean(PREMIUM_USER, premium);
        editor.commit();
    }

    public static void addNewImportedRecord(Long id, Context context) {
        addIdToPreference(id, context, TIME_NEW_IMPORTED);
    }

    public static void removeNewImportedRecord(Long id, Context context) {
        removeIdFromPreference(id, context, TIME_NEW_IMPORTED);
    }

    public static void addNewUploadedRecord(Long id, Context context) {
        addIdToPreference(id, context, TIME_NEW_UPLOADED);
    }

    public static void removeNewUploadedRecord(Long id, Context context) {
        removeIdFromPreference(id, context, TIME_NEW_UPLOADED);
    }

    /**
     * Parses the stored list, drops the id and rewrites the whole string. For example, "12/7/"
     * minus 7 becomes "12/". An empty stored string splits to one empty part, which is skipped. A
     * non-numeric part throws NumberFormatException. Removing an id that is not present still
     * rewrites the string, possibly in a new order.
     */
    private static void removeIdFromPreference(Long id, Context context, String preferenceKey) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String oldValue = settings.getString(preferenceKey, "");
        String[] importedArray = oldValue.split("/");
        Set<Long> allExistingIds = new HashSet<Long>();
        for (String importedId : importedArray) {
            if (importedId.length() != 0) {
                allExistingIds.add(Long.parseLong(importedId));
            }
        }
        if(allExistingIds.contains(id)){
            allExistingIds.remove(id);
        }
        Iterator<Long> iter = allExistingIds.iterator();
        String newValue = "";
        while(iter.hasNext()) {
            newValue = newValue + iter.next().toString() + "/";
        }
        Editor editor = settings.edit();
        editor.putString(preferenceKey, newValue);
        editor.commit();
    }

    /**
     * Adding an id already present leaves the set unchanged. For example, "3/5/" plus 5 stays
     * {3,5}, while plus 9 gives all three ids, each followed by "/", in HashSet order. The id must
     * be non-null, because every element is written with toString.
     */
    private static void addIdToPreference(Long id, Context context, String preferenceKey) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String oldValue = settings.getString(preferenceKey, "");
        String[] importedArray = oldValue.split("/");
        Set<Long> allExistingIds = new HashSet<Long>();
        for (String importedId : importedArray) {
            if (importedId.length() != 0) {
                allExistingIds.add(Long.parseLong(importedId));
            }
        }
        allExistingIds.add(id);
        Iterator<Long> iter = allExistingIds.iterator();
        String newValue = "";
        while(iter.hasNext()) {
            newValue = newValue + iter.next().toString() + "/";
        }
        Editor editor = settings.edit();
        editor.putString(preferenceKey, newValue);
        editor.commit();
    }

    public static List<TimeRecord> getNewImportedRecords(Context context, TimeDataDao timeStore) {
        return loadRecordsFromKey(context, timeStore, TIME_NEW_IMPORTED);
    }

    public static List<TimeRecord> getNewUploadedRecords(Context context, TimeDataDao timeStore) {
        return loadRecordsFromKey(context, timeStore, TIME_NEW_UPLOADED);
    }

    /**
     * Each stored id becomes one findRecordById call. The result is appended as returned, with no
     * filtering, in HashSet order, so the list is empty when nothing is stored.
     */
    private static List<TimeRecord> loadRecordsFromKey(Context context, TimeDataDao timeStore, String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String oldValue = settings.getString(key, "");
        String[] importedArray = oldValue.split("/");
        Set<Long> allExistingIds = new HashSet<Long>();
        for (String importedId : importedArray) {
            if (importedId.length() != 0) {
                allExistingIds.add(Long.parseLong(importedId));
            }
        }
        List<TimeRecord> allImportedRecords = new ArrayList<TimeRecord>();
        for (Long existingId : allExistingIds) {
            allImportedRecords.add(timeStore.findRecordById(existingId));
        }
        return allImportedRecords;
    }

    public static void setTrackingProfile(Context context, String profile) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = settings.edit();
        editor.putString(TRACKING_PROFILE, profile);
        editor.commit();
    }


    /**
     * Returns "0" when no profile was ever stored.
     */
    public static String getTrackingProfile(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String profile = settings.getString(TRACKING_PROFILE, "0");
        return profile;
    }

    /**
     * Stores the ISO string of the DateTime with its offset. A null date throws a
     * NullPointerException.
     */
    public static void setUpdateCheckDate(Context context, DateTime date) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = settings.edit();
        editor.putString(UPDATE_CHECK_DATE, date.toString());
        editor.commit();
    }

    /**
     * DateTime.parse keeps the offset written in the string, so the returned local fields are
     * those of the zone in effect when the date was saved. Returns null when no date was saved.
     */
    public static LocalDateTime getUpdateCheckDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String date = settings.getString(UPDATE_CHECK_DATE, null);
        LocalDateTime result = null;
        if (date != null) {
            result = DateTime.parse(date).toLocalDateTime();
        }
        return result;
    }

    public static void setRateLater(Context context, DateTime date) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = settings.edit();
        editor.putString(RATE_LATER, date.toString());
        editor.commit();
    }

    public static LocalDateTime getRateLater(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String date = settings.getString(RATE_LATER, null);
        LocalDateTime result = null;
        if (date != null) {
            result = DateTime.parse(date).toLocalDateTime();
        }
        return result;
    }

    /**
     * The Long is unboxed by putLong, so a null id throws. setDefaultWidgetHdt has the same rule.
     */
    public static void setDefaultHdt(Context context, Long id) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = settings.edit();
        editor.putLong(DEFAULT_HDT, id);
        editor.commit();
    }

    public static void setDefaultWidgetHdt(Context context, Long id) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = settings.edit();
        editor.putLong(DEFAULT_WIDGET_HDT, id);
        editor.commit();
    }

    /**
     * Returns -1 while no widget category has been stored.
     */
    public static Long getDefaultWidgetHdt(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(DEFAULT_WIDGET_HDT, -1L);
    }

    /**
     * Compares by equals with the stored value, which is -1 when unset. A null id therefore never
     * matches. After removal, getDefaultHdt falls back to -1.
     */
    public static void clearDefaultHdtIfMatches(Context context, Long id) {
        if (getDefaultHdt(context).equals(id)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = settings.edit();
            editor.remove(DEFAULT_HDT);
            editor.commit();
        }
    }

    /**
     * The day count is stored as a string, and getCalendarDayConfig parses it back.
     */
    public static void setCalendarDayConfig(Context context, int days) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = settings.edit();
        editor.putString(CALENDAR_DAY_CONFIG, Integer.valueOf(days).toString());
        editor.commit();
    }

    /**
     * Returns 5 when unset. A stored value that is not an integer throws NumberFormatException.
     */
    public static int getCalendarDayConfig(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String days = settings.getString(CALENDAR_DAY_CONFIG, "5");
        return Integer.parseInt(days);
    }

    public static void setAddSubcategoryTimeRecords(boolean add, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = settings.edit();
        editor.putBoolean(ADD_SUBCATEGORY_TIMERECORDS, add);
        editor.commit();
    }


    public static boolean isAddSubcategoryTimeRecords(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(ADD_SUBCATEGORY_TIMERECORDS, false);
    }
    /**
     * Writes each id followed by "/" in set iteration order. For example, {4,8} becomes "4/8/" or
     * "8/4/", and an empty set stores "".
     */
    public static void setFilterConfig(Set<Long> selection, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String filterConfiguration = "";
        for (Long id : selection) {
            filterConfiguration = filterConfiguration + id.toString() + "/";
        }

        Editor editor = settings.edit();
        editor.putString(FILTER_CONFIG, filterConfiguration);
        editor.commit();
    }

    /**
     * Empty parts are skipped, so an unset or empty value yields an empty set.
     */
    public static Set<Long> getFilterConfig(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String filterValues = settings.getString(FILTER_CONFIG, "");
        String[] filterArray = filterValues.split("/");
        Set<Long> selectedFilter = new HashSet<Long>();
        for (String filterVal : filterArray) {
            if (filterVal.length() != 0) {
                selectedFilter.add(Long.parseLong(filterVal));
            }
        }
        return selectedFilter;
    }

    /**
     * The rounding value is kept as a string, parsed on read, with a default of 0 minutes.
     */
    public static int getCalendarRoundConfig(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String minutes = settings.getString(CALENDAR_ROUND_CONFIG, "0");
        return Integer.parseInt(minutes);
    }


}
