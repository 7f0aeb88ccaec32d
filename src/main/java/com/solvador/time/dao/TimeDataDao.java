/*
 * Persists and queries the time-tracking entities through ORMLite DAOs taken from one
 * DatabaseHelper, which the constructor creates and close releases. Save methods insert when the
 * primary key is null or 0 and update otherwise. TimeRecord, Pause and Hdt rows are deleted softly
 * by setting their deleted flag and bumping a version, while locations, device infos and old
 * TimeWay rows are removed outright. Range queries share one inclusive overlap filter on the start
 * and end columns, and several list methods then attach the owning Hdt looked up from a key-to-row
 * map. Way points are appended to a GpsTrackFile per record, and the TimeWay table is read only
 * when that file yields null.
 */
package com.solvador.time.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.solvador.time.entities.DeviceInfo;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.Pause;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.entities.WayData;
import com.dravavik.commons.util.CrashReporter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class TimeDataDao implements TrackingDao {
    /**
     * Column names shared by every overlap query below; the ordering clauses in findRecordsByHdtId
     * and findPausesByHdtId spell "_start" out literally instead.
     */
    final String startColumn = "_start";
    final String endColumn = "_end";

	/**
	 * Set to null by close, after which every method that reaches a DAO throws.
	 */
	private DatabaseHelper dbHelper;
	
	/**
	 * Each instance builds its own helper, so callers should pair construction with close.
	 */
	public TimeDataDao(Context context) {		
		dbHelper = new DatabaseHelper(context);
	}

    /**
     * Scans the whole list for rows whose parent equals this row's key, links both directions and
     * loads each child's records before descending. The recursion keeps no visited set, so it ends
     * only when parent links contain no loop; deleted children are attached too, because the list
     * is not filtered.
     */
    private void attachChildren(Hdt category, List<Hdt> categories, LocalDateTime startDate, LocalDateTime endDate) {
        List<Hdt> data = categories;
        for(Hdt child: data)
        {
            if(child.getParent() != null && child.getParent().equals(category.getPrimeKey()))
            {
                category.Children.add(child);
                child.setParentCategory(category);
                // recordsInRangeForHdtWithDetails does not filter on the deleted flag, so
                // soft-deleted records appear here as well.
                child.TimeRecords = recordsInRangeForHdtWithDetails(child.getPrimeKey(), startDate, endDate);
                attachChildren(child, categories, startDate, endDate);
            }
        }
    }


    /**
     * Hard-deletes TimeWay rows whose _time in epoch milliseconds is at or before the cut-off, and
     * returns the count. The time ways that saveTimeWay writes go to track files rather than this
     * table, so those are untouched. A SQLException is printed and reported as 0 deleted.
     */
    public int deleteTimeWaysBefore(DateTime cutOffDate) {
        int numberOfRecordsDeleted = 0;
        RuntimeExceptionDao<TimeWay, Long> timeWayDao = dbHelper.getTimeWayDao();
        DeleteBuilder<TimeWay, Long> builder = timeWayDao.deleteBuilder();
        Where<TimeWay, Long> where = builder.where();
        try {
            where.le("_time", cutOffDate.getMillis());
            numberOfRecordsDeleted = builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return numberOfRecordsDeleted;
    }

    @Override
	public DeviceInfo saveDeviceInfo(DeviceInfo deviceInfo) {
		RuntimeExceptionDao<DeviceInfo, Long> deviceInfoDao = dbHelper.getDeviceInfoDao();
		// A null or 0 key marks an object that was never stored; createIfNotExists inserts it and
		// returns the stored instance, which the caller must use from then on.
		if(deviceInfo.getPrimeKey() == null || deviceInfo.getPrimeKey().equals(Long.valueOf(0))) {
			deviceInfo = deviceInfoDao.createIfNotExists(deviceInfo);
		} else {
			deviceInfoDao.update(deviceInfo);
		}
		
		return deviceInfo;
	}

    @Override
    public Hdt saveHdt(Hdt category) {
        RuntimeExceptionDao<Hdt, Long> categoryDao = dbHelper.getHdtDao();
        if(category.getPrimeKey() == null || category.getPrimeKey().equals(Long.valueOf(0))) {
            category = categoryDao.createIfNotExists(category);
        } else {
            // The version is derived from the last synced version rather than incremented. For
            // example, with a synced version of 4, three edits before the next sync all leave
            // _version at 5.
            category._version = category._dataVersionSinceLastSync + 1;
            categoryDao.update(category);
        }

        return category;
    }

    @Override
    public Hdt findHdtByName(String name) {
        RuntimeExceptionDao<Hdt, Long> categoryDao = dbHelper.getHdtDao();
        QueryBuilder<Hdt, Long> categoryQueryBuilder = categoryDao.queryBuilder();
        Hdt foundCategory = null;
        try {
            Where<Hdt, Long> where = categoryQueryBuilder.where();
            where.eq("_title", name)
                    .and()
                    .eq("_isDeleted", false);

            PreparedQuery<Hdt> preparedQuery = categoryQueryBuilder.prepare();
            foundCategory = categoryDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return foundCategory;
    }

    @Override
	public Pause savePause(Pause pause) {
		RuntimeExceptionDao<Pause, Long> pauseDao = dbHelper.getPauseDao();		
		if(pause.getPrimeKey() == null || pause.getPrimeKey().equals(Long.valueOf(0))) {
			pause = pauseDao.createIfNotExists(pause);
		} else {
			// Same synced-version-plus-one rule as saveHdt.
			pause._version = pause._dataVersionSinceLastSync + 1;
			pauseDao.update(pause);
		}
		
		return pause;
	}

    @Override
	public TimeImage saveTimeImage(TimeImage timeImage) {
		RuntimeExceptionDao<TimeImage, Long> timeImageDao = dbHelper.getTimeImageDao();
		// This entity exposes its key through get_primeKey, but the insert-or-update rule is the
		// same as in the other save methods.
		if(timeImage.get_primeKey() == null || timeImage.get_primeKey().equals(Long.valueOf(0))) {
			timeImage = timeImageDao.createIfNotExists(timeImage);
		} else {
			timeImageDao.update(timeImage);
		}
		
		return timeImage;
	}

    @Override
	public TimeLocation saveTimeLocation(TimeLocation timeLocation) {
		RuntimeExceptionDao<TimeLocation, Long> timeLocationDao = dbHelper.getTimeLocationDao();
		if(timeLocation.get_primeKey() == null || timeLocation.get_primeKey().equals(Long.valueOf(0))) {
			timeLocation = timeLocationDao.createIfNotExists(timeLocation);
		} else {
			timeLocationDao.update(timeLocation);
		}
		
		return timeLocation;
	}

    /**
     * Loads every row with that remote id and keeps the first, so duplicates are silently ignored.
     * The result is null when nothing matches or the query fails.
     */
    public TimeRecord findTimeRecordByRemoteId(long remoteId) {
        QueryBuilder<TimeRecord, Long> timeRecordQueryBuilder;
        TimeRecord foundTimeRecord = null;
        try {
            timeRecordQueryBuilder = dbHelper.getTimeRecordDao().queryBuilder();
            Where<TimeRecord, Long> where = timeRecordQueryBuilder.where();
            where.eq("_remoteId", remoteId);
            List<TimeRecord> timeRecords = timeRecordQueryBuilder.query();
            if(timeRecords.size() != 0)
            {
                foundTimeRecord = timeRecords.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return foundTimeRecord;
    }

	@Override
	public TimeRecord saveTimeRecord(TimeRecord timeRecord) {
		RuntimeExceptionDao<TimeRecord, Long> timeRecordDao = dbHelper.getTimeRecordDao();
		if(timeRecord.getPrimeKey() == null || timeRecord.getPrimeKey().equals(Long.valueOf(0))) {
			timeRecord = timeRecordDao.createIfNotExists(timeRecord);
		} else {
            // Same synced-version-plus-one rule as saveHdt.
            timeRecord._version = timeRecord._dataVersionSinceLastSync + 1;
			timeRecordDao.update(timeRecord);
		}
		
		return timeRecord;
	}
	
	@Override
	public WayData saveWayData(WayData wayData) {
		RuntimeExceptionDao<WayData, Long> wayDataDao = dbHelper.getWayDataDao();
		if(wayData.get_primeKey() == null || wayData.get_primeKey().equals(Long.valueOf(0))) {
			wayData = wayDataDao.createIfNotExists(wayData);
		} else {
			wayDataDao.update(wayData);
		}
		
		return wayData;
	}

    /**
     * Builds a key-to-row map restricted to non-deleted rows whose key is in the list. Callers use
     * it to attach categories, so records whose Hdt is soft-deleted get none. On SQLException the
     * map comes back empty.
     */
    public HashMap<Long, Hdt> hdtMapByKeys(List<Long> ids) {

        List<Hdt> Hdts;
        HashMap<Long, Hdt> map = new HashMap<>();
        try
        {
            QueryBuilder<Hdt, Long> hdtQueryBuilder = dbHelper.getHdtDao().queryBuilder();
            Where<Hdt, Long> where = hdtQueryBuilder.where();
            where.eq("_isDeleted", false).and().in("_primKey", ids);
            Hdts = hdtQueryBuilder.query();
            for(Hdt hdt: Hdts)
            {
                map.put(hdt.getPrimeKey(), hdt);
            }

        }
        catch(SQLException sx)
        {
            sx.printStackTrace();
        }

        return map;
    }

    @Override
    public List<TimeRecord> findRecordsByHdtIdBetween(Long hdtId, LocalDateTime startDate, LocalDateTime endDate) {
        QueryBuilder<TimeRecord, Long> timeRecordQueryBuilder;
        List<TimeRecord> TimeRecords;
        try {
            timeRecordQueryBuilder = dbHelper.getTimeRecordDao().queryBuilder();
            Where<TimeRecord, Long> where = timeRecordQueryBuilder.where();
            where.or(where.and(where.le(startColumn, startDate), where.ge(endColumn, endDate)),
                    where.and(where.ge(startColumn, startDate), where.le(endColumn, endDate)),
                    where.and(where.ge(startColumn, startDate), where.le(startColumn, endDate)),
                    where.and(where.ge(endColumn, startDate), where.le(endColumn, endDate)))
                    .and()
                    .eq("_isDeleted", false)
                    .and()
                    .eq("_hdtId", hdtId);

            TimeRecords = timeRecordQueryBuilder.query();
        } catch(Exception sql) {
            TimeRecords = new ArrayList<TimeRecord>();
        }

        return TimeRecords;
    }

    @Override
    public List<Hdt> findHdtsByIdsAndFactor(List<Long> hdtIds, Float factor) {
        QueryBuilder<Hdt, Long> hdtQueryBuilder;
        List<Hdt> hdts;

        try
        {
            hdtQueryBuilder = dbHelper.getHdtDao().queryBuilder();
            Where<Hdt, Long> where = hdtQueryBuilder.where();
            where.eq("_isDeleted", false).
                    and().in("_primKey", hdtIds)
                    .and().le("_maxHours", factor)
                    .and().isNotNull("_maxHours");
            hdtQueryBuilder.orderBy("_maxHours", true);
            hdts = hdtQueryBuilder.query();
        }
        catch(SQLException sx)
        {
            sx.printStackTrace();
            hdts = new ArrayList<Hdt>();
        }
        return hdts;
    }

    @Override
    public List<TimeRecord> findRecordsByHdtIdsBetween(List<Long> hdtIds, LocalDateTime startDate, LocalDateTime endDate) {
        QueryBuilder<TimeRecord, Long> timeRecordQueryBuilder;
        List<TimeRecord> TimeRecords;
        try {
            timeRecordQueryBuilder = dbHelper.getTimeRecordDao().queryBuilder();
            Where<TimeRecord, Long> where = timeRecordQueryBuilder.where();
            where.or(where.and(where.le(startColumn, startDate), where.ge(endColumn, endDate)),
                    where.and(where.ge(startColumn, startDate), where.le(endColumn, endDate)),
                    where.and(where.ge(startColumn, startDate), where.le(startColumn, endDate)),
                    where.and(where.ge(endColumn, startDate), where.le(endColumn, endDate)))
                    .and()
                    .eq("_isDeleted", false)
                    .and()
                    .in("_hdtId", hdtIds);


            TimeRecords = timeRecordQueryBuilder.query();

            HashMap<Long, Hdt> categoryMap = hdtMapByKeys(hdtIds);
            for(TimeRecord TimeRecord: TimeRecords)
            {
                // A record whose Hdt is missing from the map, because it is deleted or absent,
                // keeps whatever category it already had.
                if(categoryMap.containsKey(TimeRecord.getHdtId()))
                {
                    TimeRecord.setCategory(categoryMap.get(TimeRecord.getHdtId()));
                }
            }

        } catch(Exception sql) {
            TimeRecords = new ArrayList<TimeRecord>();
        }

        return TimeRecords;
    }

    /**
     * Returns every top-level category, deleted ones included, each with its records in the range.
     * Children are attached beneath their parents.
     */
    public List<Hdt> hdtsWithRecordsInRange(LocalDateTime startDate, LocalDateTime endDate) {
        List<Hdt> hdts = new ArrayList<Hdt>();

        List<Hdt> allHdtsForSync = dbHelper.getHdtDao().queryForAll();
        for(Hdt hdt: allHdtsForSync)
        {
            // A parent that is null, -1 or 0 all mean top level; any other parent value places the
            // row under attachChildren instead.
            if(hdt.getParent() == null || hdt.getParent().equals(-1L) || hdt.getParent().equals(0L))
            {
            hdt.TimeRecords = recordsInRangeForHdtWithDetails(hdt.getPrimeKey(), startDate, endDate);
            hdts.add(hdt);
            attachChildren(hdt, allHdtsForSync, startDate, endDate);
            }
        }

        return hdts;
    }

	/**
	 * Closes the database and drops the reference; afterwards every DAO call on this object fails
	 * with a NullPointerException.
	 */
	public void close() {
		if(dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

	@Override
	public void saveTimeWay(TimeWay way) {

        if (way.getTimeRecordId() == null)
        {
            //TODO need to let someone know?
            CrashReporter.log("createOrUpdateOdbLog PrimeKey is null!!");
        }
        else
        {
            GpsTrackFile file = new GpsTrackFile(way.getTimeRecordId());
            file.appendTimeWay(way);
        }
	}

    /**
     * Soft-deletes every record of the category and then the category itself, each version one
     * above the last synced one. A category id with no stored row ends in a NullPointerException at the flag
     * assignment.
     */
    @Override
    public void deleteHdt(Long categoryId) {
        // The records are soft-deleted first, so each gets its own version bump before the
        // category row is updated.
        List<TimeRecord> records = findRecordsByHdtId(categoryId);
        for(TimeRecord record : records)
        {
            deleteTimeRecord(record);
        }
        RuntimeExceptionDao<Hdt, Long> categoryDao = dbHelper.getHdtDao();
        Hdt category = categoryDao.queryForId(categoryId);
        category._isDeleted = true;
        category._version = category._dataVersionSinceLastSync + 1;
        categoryDao.update(category);
    }

    @Override
    public Hdt findHdtById(Long id) {
		return dbHelper.getHdtDao().queryForId(id);
	}

    /**
     * Same first-of-many lookup as findTimeRecordByRemoteId, applied to images.
     */
    public TimeImage findTimeImageByRemoteId(long remoteId) {
        QueryBuilder<TimeImage, Long> timeImageQueryBuilder;
        TimeImage foundTimeImage = null;
        try {
            timeImageQueryBuilder = dbHelper.getTimeImageDao().queryBuilder();
            Where<TimeImage, Long> where = timeImageQueryBuilder.where();
            where.eq("_remoteId", remoteId);
            List<TimeImage> timeImages = timeImageQueryBuilder.query();
            if(timeImages.size() != 0)
            {
                foundTimeImage = timeImages.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return foundTimeImage;
    }

    /**
     * Loads a Hdt's overlapping records with no deleted-flag filter, then fills in each one's
     * location, way points and WayData. That costs three further lookups per record, and one of
     * them may read a track file. Any exception, including one thrown while loading these details,
     * discards the whole list and returns it empty.
     */
    public List<TimeRecord> recordsInRangeForHdtWithDetails(Long hdtId, LocalDateTime startDate, LocalDateTime endDate)
    {
        QueryBuilder<TimeRecord, Long> timeRecordQueryBuilder;
        List<TimeRecord> timeRecords;

        try
        {
            timeRecordQueryBuilder = dbHelper.getTimeRecordDao().queryBuilder();
            Where<TimeRecord, Long> timeRecordWhere = timeRecordQueryBuilder.where();

            // Same inclusive four-branch overlap test as findRecordsByHdtIdBetween.
            timeRecordWhere.or(timeRecordWhere.and(timeRecordWhere.le(startColumn, startDate), timeRecordWhere.ge(endColumn, endDate)),
                    timeRecordWhere.and(timeRecordWhere.ge(startColumn, startDate), timeRecordWhere.le(endColumn, endDate)),
                    timeRecordWhere.and(timeRecordWhere.ge(startColumn, startDate), timeRecordWhere.le(startColumn, endDate)),
                    timeRecordWhere.and(timeRecordWhere.ge(endColumn, startDate), timeRecordWhere.le(endColumn, endDate)))
                    .and()
                    .eq("_hdtId", hdtId);

            timeRecords = timeRecordQueryBuilder.query();
            for(TimeRecord record: timeRecords)
            {
                record.setLocation(findTimeLocationByRecordId(record.getPrimeKey()));
                record.setWayPoints(findTimeWaysByRecordId(record.getPrimeKey()));
                record.WayData = findWayDataByRecordId(record.getPrimeKey());
            }

        }
        catch(Exception sx)
        {
            timeRecords = new ArrayList<TimeRecord>();
        }

        return timeRecords;
    }



	/**
	 * Returns every row with that guid. The result is null, not an empty list, when the guid is
	 * null or the query fails.
	 */
	public List<DeviceInfo> devicesByGuid(final String guid)
	{
		List<DeviceInfo> results = null;
		
		if(guid != null) {
			RuntimeExceptionDao<DeviceInfo, Long> deviceInfoDao = dbHelper.getDeviceInfoDao();
			QueryBuilder<DeviceInfo,Long> deviceInfoBuilder = deviceInfoDao.queryBuilder();
			try
			{
				Where<DeviceInfo,Long> where = deviceInfoBuilder.where();
				where.eq("_guid", guid);
				
				results = deviceInfoDao.query(deviceInfoBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return results;
	}

    @Override
    public List<Hdt> findHdtsByIds(List<Long> hdtIds) {
        QueryBuilder<Hdt, Long> hdtQueryBuilder;
        List<Hdt> hdts;

        try
        {
            hdtQueryBuilder = dbHelper.getHdtDao().queryBuilder();
            Where<Hdt, Long> where = hdtQueryBuilder.where();
            where.eq("_isDeleted", false).
            and().in("_primKey", hdtIds)
            .and().isNotNull("_maxHours");
            hdtQueryBuilder.orderBy("_maxHours", true);
            hdts = hdtQueryBuilder.query();
        }
        catch(SQLException sx)
        {
            sx.printStackTrace();
            hdts = new ArrayList<Hdt>();
        }
        return hdts;
    }


    @Override
	public List<TimeRecord> findRecordsBetween(LocalDateTime startDate, LocalDateTime endDate) {

		RuntimeExceptionDao<TimeRecord, Long> timeRecordDao = dbHelper.getTimeRecordDao();
		
		QueryBuilder<TimeRecord, Long> timeRecordQueryBuilder;
		List<TimeRecord> timeRecords = null;
		try {
			timeRecordQueryBuilder = timeRecordDao.queryBuilder();
			Where<TimeRecord, Long> where = timeRecordQueryBuilder.where();
			where.or(where.and(where.le(startColumn, startDate), where.ge(endColumn, endDate)),
    	            where.and(where.ge(startColumn, startDate), where.le(endColumn, endDate)),
    	            where.and(where.ge(startColumn, startDate), where.le(startColumn, endDate)),
    	            where.and(where.ge(endColumn, startDate), where.le(endColumn, endDate)))
    	            .and()
    	            .eq("_isDeleted", false);

            timeRecords = timeRecordQueryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return timeRecords;
	}

	@Override
	public void deletePause(Pause pause) {

		RuntimeExceptionDao<Pause, Long> pauseDao = dbHelper.getPauseDao();
        pause.setIsDeleted(true);
        pause._version = pause._version + 1;
		pauseDao.update(pause);
	}

    @Override
    public void deleteTimeLocation(TimeLocation location) {

        RuntimeExceptionDao<TimeLocation, Long> locationDao = dbHelper.getTimeLocationDao();
        locationDao.delete(location);
    }

    @Override
	public void deleteTimeRecord(TimeRecord record) {

		RuntimeExceptionDao<TimeRecord, Long> timeRecordDao = dbHelper.getTimeRecordDao();
        // The deleted flag plus the synced-version-plus-one rule makes the deletion a change that
        // the next sync picks up.
        record.setIsDeleted(true);
        record._version = record._dataVersionSinceLastSync + 1;
		timeRecordDao.update(record);
	}

	@Override
	public DeviceInfo findDeviceInfoByGuid(String guid) {
		
		DeviceInfo result = null;
		
		if(guid != null) {
			RuntimeExceptionDao<DeviceInfo, Long> deviceInfoDao = dbHelper.getDeviceInfoDao();
			QueryBuilder<DeviceInfo,Long> deviceInfoBuilder = deviceInfoDao.queryBuilder();
			try
			{
				Where<DeviceInfo,Long> deviceInfoWhere = deviceInfoBuilder.where();
				deviceInfoWhere.eq("_guid", guid);
				
				result = deviceInfoDao.queryForFirst(deviceInfoBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	public TimeImage findTimeImageById(Long id) {
		return dbHelper.getTimeImageDao().queryForId(id);
	}

	@Override
	public List<Hdt> findAllHdts() {
		// Filters on the deleted flag, whereas listAllHdts returns every row.
		return dbHelper.getHdtDao().queryForEq("_isDeleted", false);
	}

    @Override
    public List<TimeRecord> findRecordsByHdtIds(List<Long> hdtIds) {
        QueryBuilder<TimeRecord, Long> timeRecordQueryBuilder;
        List<TimeRecord> TimeRecords;
        try {
            timeRecordQueryBuilder = dbHelper.getTimeRecordDao().queryBuilder();
            Where<TimeRecord, Long> where = timeRecordQueryBuilder.where();
            where
            .in("_hdtId", hdtIds)
            .and()
            .eq("_isDeleted", false);

            TimeRecords = timeRecordQueryBuilder.query();

            HashMap<Long, Hdt> categoryMap = hdtMapByKeys(hdtIds);
            for(TimeRecord TimeRecord: TimeRecords)
            {
                if(categoryMap.containsKey(TimeRecord.getHdtId()))
                {
                    TimeRecord.setCategory(categoryMap.get(TimeRecord.getHdtId()));
                }
            }

        } catch(Exception sql) {
            TimeRecords = new ArrayList<TimeRecord>();
        }

        return TimeRecords;
    }

	@Override
	public List<TimeRecord> findRecordsInPeriod(LocalDateTime startDate, LocalDateTime endDate) {
		RuntimeExceptionDao<TimeRecord, Long> timeRecordDao = dbHelper.getTimeRecordDao();
		
		QueryBuilder<TimeRecord, Long> timeRecordQueryBuilder;
		List<TimeRecord> timeRecords = null;
		try {
			timeRecordQueryBuilder = timeRecordDao.queryBuilder();
			Where<TimeRecord, Long> where = timeRecordQueryBuilder.where();
			where.or(where.and(where.le(startColumn, startDate), where.ge(endColumn, endDate)),
    	            where.and(where.ge(startColumn, startDate), where.le(endColumn, endDate)),
    	            where.and(where.ge(startColumn, startDate), where.le(startColumn, endDate)),
    	            where.and(where.ge(endColumn, startDate), where.le(endColumn, endDate)))
    	            .and()
    	            .eq("_isDeleted", false);
			
            timeRecords = timeRecordQueryBuilder.query();
            
            HashMap<Long, Hdt> categoryMap = getHdtMap();
            for(TimeRecord TimeRecord: timeRecords)
            {
                if(categoryMap.containsKey(TimeRecord.getHdtId()))
                {
                    TimeRecord.setCategory(categoryMap.get(TimeRecord.getHdtId()));
                }
            }
            
		} catch (SQLException e) {
			e.printStackTrace();
			timeRecords = new ArrayList<>();
		}
		
		return timeRecords;
	}

    /**
     * Sets the flag without touching _version, unlike deleteTimeRecord.
     */
    public void markRecordDeleted(TimeRecord record)
    {
        RuntimeExceptionDao<TimeRecord, Long> timeRecordDao = dbHelper.getTimeRecordDao();
        record.setIsDeleted(true);
        timeRecordDao.update(record);
    }

	@Override
	public Boolean hdtExists(Long id) {
		Hdt category = findHdtById(id);
		if(category == null) {
			return false;
		}
		if(category._isDeleted) {
			return false;
		}
		return true;
	}
	
	
	@Override
	public HashMap<Long, Hdt> getHdtMap() {
		HashMap<Long, Hdt> map = new HashMap<>();
		List<Hdt> categories = dbHelper.getHdtDao().queryForEq("_isDeleted", false);
		for(Hdt category: categories) {
			map.put(category.getPrimeKey(), category);
		}
		return map;
	}

	@Override
	public void deleteDeviceInfosByGuid(String guid) {
		RuntimeExceptionDao<DeviceInfo, Long> deviceInfoDao = dbHelper.getDeviceInfoDao();		
		// devicesByGuid returns null for a null guid or a failed query, and this loop then throws
		// a NullPointerException.
		List<DeviceInfo> deviceInfos = devicesByGuid(guid);
		for(DeviceInfo deviceInfo: deviceInfos) {
			deviceInfoDao.delete(deviceInfo);
		}	
	}


	@Override
	public List<TimeRecord> findRecordsByHdtId(Long categoryId) {
        QueryBuilder<TimeRecord, Long> timeRecordQueryBuilder;
        List<TimeRecord> timeRecords;

		try {

			timeRecordQueryBuilder = dbHelper.getTimeRecordDao().queryBuilder();
			Where<TimeRecord, Long> where = timeRecordQueryBuilder.where();
			where.eq("_hdtId", categoryId)
			.and()
			.eq("_isDeleted", false);
            timeRecordQueryBuilder.orderBy("_start", true);
            timeRecords = timeRecordQueryBuilder.query();

			Hdt category = findHdtById(categoryId);
			if(category != null) {
				for(TimeRecord r: timeRecords) {
					r.setCategory(category);
				}
			}
			
		} catch (Exception e) {
            timeRecords = new ArrayList<>();
		}
		return timeRecords;
	}

    @Override
    public boolean isDatabaseEmpty() {
        RuntimeExceptionDao<Hdt, Long> dao = dbHelper.getHdtDao();
        QueryBuilder<Hdt, Long> builder = dao.queryBuilder();
        boolean isEmpty = true;

        try {
            builder.where().eq("_isDeleted", false);
            Hdt hdt = dao.queryForFirst(builder.prepare());
            isEmpty = hdt == null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isEmpty;
    }

    @Override
    public TimeLocation findTimeLocationByRecordId(Long recordId) {
        TimeLocation location = null;
        List<TimeLocation> list = dbHelper.getTimeLocationDao().queryForEq("_timeRecordId", recordId);
        if (list != null && list.size() > 0)
        {
            location = list.get(0);
        }
        return location;

    }

    @Override
    public List<TimeRecord> findAllRecords() {

		RuntimeExceptionDao<TimeRecord, Long> timeRecordDao = dbHelper.getTimeRecordDao();
		
        List<TimeRecord> timeRecords = null;
		try {
            QueryBuilder<TimeRecord, Long> timeRecordQueryBuilder = timeRecordDao.queryBuilder();
			timeRecordQueryBuilder.where().eq("_isDeleted", false);
			timeRecords = timeRecordQueryBuilder.query();
			
            HashMap<Long, Hdt> categoryMap = getHdtMap();
            for(TimeRecord TimeRecord: timeRecords)
            {
                if(categoryMap.containsKey(TimeRecord.getHdtId()))
                {
                    TimeRecord.setCategory(categoryMap.get(TimeRecord.getHdtId()));
                }
            }
            
			
		} catch (SQLException e) {
			e.printStackTrace();
            timeRecords = new ArrayList<>();
		}			
		
		return timeRecords;
	}

	@Override
	public TimeRecord findRecordById(Long id) {
	    return dbHelper.getTimeRecordDao().queryForId(id);
	}

	@Override
	public List<TimeRecord> listAllRecords() {
	    // Includes soft-deleted rows and attaches no category, unlike findAllRecords.
	    return dbHelper.getTimeRecordDao().queryForAll();
	}

	@Override
	public WayData findWayDataByRecordId(Long id) {
        WayData data = null;
        List<WayData> dataList  = dbHelper.getWayDataDao().queryForEq("_timeRecordId", id);
        if (dataList != null && dataList.size() > 0)
        {
            data = dataList.get(0);
        }

        return data;
	}

	@Override
	public List<Hdt> listAllHdts() {
	    return dbHelper.getHdtDao().queryForAll();
	}
	
	public List<TimeImage> getAllTimeImages() {
		return dbHelper.getTimeImageDao().queryForAll();
	}

	@Override
	public List<TimeWay> findTimeWaysByRecordId(Long id) {
		GpsTrackFile track = new GpsTrackFile(id);
		List<TimeWay> TimeWays = track.readTimeWays();

        if (TimeWays == null)
        {
            QueryBuilder<TimeWay, Long> builder = dbHelper.getTimeWayDao().queryBuilder();
            Where<TimeWay, Long> wayWhere = builder.where();

            try {
                wayWhere.eq("_timeRecordId", id);
                builder.orderBy("_time", true);
                TimeWays = builder.query();
            } catch (Exception e) {
                e.printStackTrace();
                TimeWays = null;
            }
        }



		return TimeWays;
	}

	@Override
	public List<String> listRecentDescriptions() {
		List<String> names = new ArrayList<>();
		
		RuntimeExceptionDao<TimeRecord, Long> timeRecordDao = dbHelper.getTimeRecordDao();
		QueryBuilder<TimeRecord, Long> builder = timeRecordDao.queryBuilder();
		builder.limit(10l);
		builder.orderBy("_primKey", false);
		try {
			List<TimeRecord> TimeRecords = timeRecordDao.query(builder.prepare());
			for(TimeRecord r: TimeRecords) {
				if(r.getDescription() != null) {
					if(!names.contains(r.getDescription())) {
						names.add(r.getDescription());
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		return names;
	}

	@Override
	public boolean hasTimeWays(Long id) {
		List<TimeWay> waypoints = findTimeWaysByRecordId(id);
		if(waypoints != null && !waypoints.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public Pause findPauseById(Long id) {
		return dbHelper.getPauseDao().queryForId(id);
	}

	@Override
	public List<Pause> findPausesByHdtId(Long hdtId) {
        List<Pause> pauses;
		try {

            QueryBuilder<Pause, Long> pauseQueryBuilder = dbHelper.getPauseDao().queryBuilder();
            Where<Pause,Long> where = pauseQueryBuilder.where();
            where.eq("_hdtId", hdtId)
                .and()
                .eq("_isDeleted", false);

            pauseQueryBuilder.orderBy("_start", true);
            pauses = pauseQueryBuilder.query();

		} catch (Exception e) {
			pauses = new ArrayList<Pause>();
		}

		
		return pauses;
	}

	@Override
	public List<Hdt> findHdtsByParentId(Long parentId) {
        List<Hdt> Hdts;
		try {

            QueryBuilder<Hdt, Long> hdtQueryBuilder = dbHelper.getHdtDao().queryBuilder();
            Where<Hdt, Long> where = hdtQueryBuilder.where();
            where.eq("_parent", parentId)
                    .and()
                    .eq("_isDeleted", false);

            Hdts = hdtQueryBuilder.query();

		} catch (Exception e) {
			Hdts = new ArrayList<Hdt>();

        }

		
		return Hdts;
	}

	@Override
	public List<TimeImage> findTimeImagesByRecordId(Long id) {		
		return dbHelper.getTimeImageDao().queryForEq("_timeRecordId", id);
	}

	@Override
	public boolean hasTimeImages(Long id) {
		RuntimeExceptionDao<TimeImage, Long> timeImageDao = dbHelper.getTimeImageDao();
        QueryBuilder<TimeImage, Long> builder = timeImageDao.queryBuilder();
        boolean isUsed = false;

		try {

            builder.where().eq("_timeRecordId", id);
            TimeImage image = timeImageDao.queryForFirst(builder.prepare());
            isUsed = image != null;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isUsed;
	}

	@Override
	public List<DeviceInfo> findDeviceInfosByHdtId(Long id) {
		return dbHelper.getDeviceInfoDao().queryForEq("_categoryId", id);
	}

	@Override
	public void deleteDeviceInfosByHdtId(Long id) {

        RuntimeExceptionDao<DeviceInfo, Long> deviceInfoDao = dbHelper.getDeviceInfoDao();
        deviceInfoDao.delete(deviceInfoDao.queryForEq("_categoryId", id));

	}

}
