/*
 * Writes start, end and image times from a separate SQLite file onto records already held by a
 * TimeDataDao. The timerecord and TimeImage tables are read into maps keyed by primary key, and
 * the file is closed before any DAO writes. Each DAO record or image is then matched by primary
 * key, its epoch-millisecond values are turned into LocalDateTime, and it is saved. An item with
 * no matching row throws on the null lookup; the exception is caught and that item is not saved.
 */
package com.solvador.time.importer;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeRecord;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class TimeDatabaseImporter {
	

	
	/**
	 * Maps each _primKey to its _start and _end values; a repeated key keeps the last row read.
	 */
	private Map<Long,TimeRow> readTimeRecords(SQLiteDatabase database)
	{
		Map<Long,TimeRow> result = new HashMap<>();
		String[] selectionArgs = null;
		Cursor cursor = database.rawQuery("select * from timerecord",selectionArgs);
		
		if (cursor.moveToFirst()) {
		    while (!cursor.isAfterLast()) {
				final TimeRow row = new TimeRow();
				row.setPrimeKey(cursor.getLong(cursor.getColumnIndex("_primKey")));
				row.setStart(cursor.getLong(cursor.getColumnIndex("_start")));
				row.setEnd(cursor.getLong(cursor.getColumnIndex("_end")));
				result.put(row.primeKey,row);
				cursor.moveToNext();
		    }
		}
		cursor.close();
		return result;
	}
	private void applyTimes(TimeRecord record, Map<Long, TimeRow> timeRows, TimeDataDao timeDataDao) {
		TimeRow timeRow = timeRows.get(record.getPrimeKey());
		// new DateTime(long) reads epoch milliseconds in the default time zone, and
		// toLocalDateTime keeps that local wall time.
		DateTime start = new DateTime(timeRow.start);
		DateTime end = new DateTime(timeRow.end);
		record.setStart(start.toLocalDateTime());
		record.setEnd(end.toLocalDateTime());
		timeDataDao.saveTimeRecord(record);
		
	}
	
	/**
	 * Reuses TimeRow with only start set, from _time, so end stays null.
	 */
	private Map<Long,TimeRow> readTimeImages(SQLiteDatabase database)
	{
		Map<Long,TimeRow> result = new HashMap<>();
		String[] selectionArgs = null;
		Cursor cursor = database.rawQuery("select * from TimeImage",selectionArgs);
		
		if (cursor.moveToFirst()) {
		    while (!cursor.isAfterLast()) {
				final TimeRow row = new TimeRow();
				row.setPrimeKey(cursor.getLong(cursor.getColumnIndex("_primKey")));
				row.setStart(cursor.getLong(cursor.getColumnIndex("_time")));
				result.put(row.primeKey,row);
				cursor.moveToNext();
		    }
		}
		cursor.close();
		return result;
	}

	/**
	 * Reads the raw times from the given database file and writes them back
	 * onto the matching time records and time images.
	 */
	@SuppressLint("NewApi")
	public void importTimes(TimeDataDao timeDataDao,File database)
	{	
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(database.getAbsolutePath(), null, 0);
		Map<Long, TimeRow> timeRows;
		Map<Long, TimeRow> timeImageRows;
		// The finally block closes the file even if a read fails; the DAO loops below run only
		// after both reads succeed.
		try {
			timeRows = readTimeRecords(sqLiteDatabase);
			timeImageRows = readTimeImages(sqLiteDatabase);
		} finally {
			sqLiteDatabase.close();
		}
		for (TimeRecord nextRecord : timeDataDao.listAllRecords()) {
			try {
				applyTimes(nextRecord, timeRows,timeDataDao);
			} catch (Exception e) {		
			}		
		}	
		for(TimeImage image : timeDataDao.getAllTimeImages()){
			try{
				TimeRow timeRow = timeImageRows.get(image.get_primeKey());
				DateTime start = new DateTime(timeRow.start);
				image.setTime(start.toLocalDateTime());
				timeDataDao.saveTimeImage(image);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	
	
	}
	
	/**
	 * Holds one row's primary key and raw millisecond times.
	 */
	class TimeRow{
		public Long primeKey = null;
		public Long start = null;
		public Long end = null;
		
		public void setPrimeKey(long value) {
			primeKey = value;
		}
		
		public void setStart(Long value){
			start=value;
		}
		
		public void setEnd(long value) {
			end = value;
		}
	}
}
