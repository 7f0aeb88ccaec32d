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

	public TimeLocation findTimeLocationById(Long id);

	public WayData saveWayData(WayData wayData);

	public WayData findWayDataById(Long id);

	public void saveTimeWay(TimeWay timeWay);

	/**
	 * The id is a record id. The TimeWays belonging to that record are removed.
	 */
	public void deleteTimeWaysOf(Long id);

	public List<TimeWay> findTimeWaysByRecordId(Long id);

	public List<Hdt> findAllHdts();

	public List<TimeRecord> findAllRecords();

	public List<TimeRecord> findRecordsByIds(List<Long> recordIds);

	public List<TimeRecord> listAllRecords();

	public List<Hdt> listAllHdts();

	public Hdt findHdtById(Long hdtId);

	public Hdt findHdtByName(String hdtName);

	public List<String> listHdtNames();

	public boolean isRecordFinished(Long recordId);

	public void deleteHdtByName(String hdtName);

	public Pause savePause(Pause pause);
	
	public void deletePause(Pause pause);

	public Pause findPauseById(Long id);
	
	public List<Pause> findPausesByRecordId(Long id);
	
	/**
	 * One argument is a list of ids together with a factor. A caller must pass both.
	 */
	public List<Hdt> findHdtsByIdsAndFactor(List<Long> recordIds, Float recordFactor);

	/**
	 * Only the records of the given user between the two date-times are returned.
	 */
	public List<TimeRecord> findRecordsOfIdBetween(Long userId, LocalDateTime startDate, LocalDateTime endDate);

	public List<TimeRecord> findRecordsBetween(LocalDateTime startDate, LocalDateTime endDate);

	public List<TimeRecord> findRecordsInPeriod(LocalDateTime startDate, LocalDateTime endDate);

	public List<TimeRecord> findRecordsByHdtId(Long hdtId);

	public Boolean hasRecordsForHdt(Long id);

	public List<Hdt> findHdtsByIds(List<Long> hdtIds);

	/**
	 * This takes several user ids and the same date-time bounds as findRecordsOfIdBetween.
	 */
	public List<TimeRecord> findRecordsByIdsBetween(List<Long> userIds, LocalDateTime startDate, LocalDateTime endDate);
	
	public List<Hdt> findHdtsByRecordId(Long recordId);
	
	public List<TimeImage> findTimeImagesByRecordId(Long id);
	
	public TimeImage saveTimeImage(TimeImage timeImage);

	public TimeImage findTimeImageById(Long id);
	
	public DeviceInfo saveDeviceInfo(DeviceInfo deviceInfo);

	/**
	 * The map is keyed by Hdt id, so an Hdt can be looked up by the id a record holds.
	 */
	public HashMap<Long, Hdt> getHdtMap();

	/**
	 * This tells whether any stored data still refers to the device info with this id.
	 */
	public boolean isDeviceInfoUsed(Long deviceInfoId);

	public DeviceInfo findDeviceInfoByName(String name);

	public List<DeviceInfo> findDeviceInfosByRecordId(Long recordId);

	void deleteRecord(Long recordId);
	
	boolean isDatabaseEmpty();

}
