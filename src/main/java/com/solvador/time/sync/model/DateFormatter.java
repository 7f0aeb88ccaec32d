package com.solvador.time.sync.model;

import org.joda.time.LocalDateTime;

/**
 * Date-time text of the sync service, the same "d.M.yyyy/H:m" form a RecordModel carries.
 */
public class DateFormatter {

    public static String format(LocalDateTime time) {
        // Delegates so both produce the same text; change the form in RecordModel only.
        return RecordModel.formatDateTime(time);
    }
}
