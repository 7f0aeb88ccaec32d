package com.solvador.time.dao;

import com.solvador.time.entities.DeviceInfo;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.Pause;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.entities.WayData;

import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * These are persistence operations over the entities whose tables DatabaseHelper creates: records,
 * Hdts, locations, way data, pauses, images and device infos.
 */
public interface TrackingDao {

	public TimeRecord saveTimeRecord(TimeRecord record);

	public TimeRecord findRecordById(Long recordId);

	public Hdt saveHdt(Hdt hdt);

	public TimeLocation saveTimeLocation(TimeLocation timeLocation);

	public void deleteTimeLocation(TimeLocation timeLocation);

	public void deleteTimeRecord(TimeRecord record);

	public TimeLocation findTimeLocationByRecordId(Long id);

	public WayData saveWayData(WayData wayData);

	public WayData findWayDataByRecordId(Long id);

	public void saveTimeWay(TimeWay timeWay);

	/**
	 * Marks the category with this id and all its records as deleted.
	 */
	public void deleteHdt(Long id);

	public List<TimeWay> findTimeWaysByRecordId(Long id);

	public List<Hdt> findAllHdts();

	public List<TimeRecord> findAllRecords();

	public List<TimeRecord> findRecordsByHdtIds(List<Long> hdtIds);

	public List<TimeRecord> listAllRecords();

	public List<Hdt> listAllHdts();

	public Hdt findHdtById(Long hdtId);

	public Hdt findHdtByName(String hdtName);

	public List<String> listRecentDescriptions();

	public boolean hasTimeWays(Long recordId);

	public void deleteDeviceInfosByGuid(String guid);

	public Pause savePause(Pause pause);
	
	public void deletePause(Pause pause);

	public Pause findPauseById(Long id);
	
	public List<Pause> findPausesByHdtId(Long id);
	
	/**
	 * Returns the non-deleted categories among the ids whose max hours are set and at most the
	 * given factor.
	 */
	public List<Hdt> findHdtsByIdsAndFactor(List<Long> hdtIds, Float factor);

	/**
	 * Only the records of the given category between the two date-times are returned.
	 */
	public List<TimeRecord> findRecordsByHdtIdBetween(Long hdtId, LocalDateTime startDate, LocalDateTime endDate);

	public List<TimeRecord> findRecordsBetween(LocalDateTime startDate, LocalDateTime endDate);

	public List<TimeRecord> findRecordsInPeriod(LocalDateTime startDate, LocalDateTime endDate);

	public List<TimeRecord> findRecordsByHdtId(Long hdtId);

	public Boolean hdtExists(Long id);

	public List<Hdt> findHdtsByIds(List<Long> hdtIds);

	/**
	 * This takes several category ids and the same date-time bounds as findRecordsByHdtIdBetween.
	 */
	public List<TimeRecord> findRecordsByHdtIdsBetween(List<Long> hdtIds, LocalDateTime startDate, LocalDateTime endDate);
	
	public List<Hdt> findHdtsByParentId(Long parentId);
	
	public List<TimeImage> findTimeImagesByRecordId(Long id);
	
	public TimeImage saveTimeImage(TimeImage timeImage);

	public TimeImage findTimeImageById(Long id);
	
	public DeviceInfo saveDeviceInfo(DeviceInfo deviceInfo);

	/**
	 * The map is keyed by Hdt id, so an Hdt can be looked up by the id a record holds.
	 */
	public HashMap<Long, Hdt> getHdtMap();

	/**
	 * This tells whether the record with this id has any image.
	 */
	public boolean hasTimeImages(Long recordId);

	public DeviceInfo findDeviceInfoByGuid(String guid);

	public List<DeviceInfo> findDeviceInfosByHdtId(Long hdtId);

	void deleteDeviceInfosByHdtId(Long hdtId);
	
	boolean isDatabaseEmpty();

}
