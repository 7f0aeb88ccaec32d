/*
 * Checks that MyDatePersister stores a LocalDateTime as a Long that converts back unchanged. The
 * same Long must read back through Joda's DateTime millis constructor and must grow with time, so
 * stored values sort like the times.
 */
package com.dravavik.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.junit.Test;

public class MyDatePersisterTest {

    @Test
    public void storesTheMillisTheImporterReadsBackInOrder() throws Exception {
        MyDatePersister persister = MyDatePersister.getSingleton();
        LocalDateTime start = new LocalDateTime(2024, 3, 5, 8, 30);
        Long stored = (Long) persister.javaToSqlArg(null, start);

        // 8:30 on 5 March 2024 must survive the round trip exactly.
        assertEquals(start, persister.sqlArgToJava(null, stored, 0));
        // TimeDatabaseImporter reads an old value this way
        assertEquals(start, new DateTime(stored.longValue()).toLocalDateTime());
        // range queries compare the stored longs
        assertTrue(stored < (Long) persister.javaToSqlArg(null, start.plusMinutes(1)));
    }
}
