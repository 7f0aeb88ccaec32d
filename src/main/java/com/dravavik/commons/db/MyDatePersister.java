package com.dravavik.commons.db;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import org.joda.time.LocalDateTime;

import java.sql.SQLException;

/**
 * Stores a Joda LocalDateTime as epoch milliseconds of that wall-clock time in the default time
 * zone, the long the old database held (TimeDatabaseImporter reads it back with
 * new DateTime(millis).toLocalDateTime()). The longs sort like the times, so range queries work.
 */
public class MyDatePersister extends BaseDataType {

    /**
     * The type holds no state, so one instance serves every field.
     */
    private static final MyDatePersister singleton = new MyDatePersister();

    private MyDatePersister() {
        super(SqlType.LONG, new Class<?>[] { LocalDateTime.class });
    }

    public static MyDatePersister getSingleton() {
        return singleton;
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
        try {
            // A default must be given as epoch millis, not as date text.
            return Long.parseLong(defaultStr);
        } catch (NumberFormatException e) {
            throw new SQLException("Problems with field " + fieldType + " parsing default LocalDateTime value: " + defaultStr, e);
        }
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
        // Read as a plain long; the conversion to LocalDateTime happens in sqlArgToJava.
        return results.getLong(columnPos);
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        // toDate() moves a time in a daylight-saving gap forward instead of failing.
        return ((LocalDateTime) javaObject).toDate().getTime();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        // The millis are read back in the current default time zone. A value written under another
        // zone comes back shifted by the difference between the zones.
        return new LocalDateTime(((Long) sqlArg).longValue());
    }

    @Override
    public boolean isEscapedValue() {
        // The longs go into SQL unquoted.
        return false;
    }
}
