/*
 * Sync form of a time record: start and end as text, plus optional location, trip data and way
 * points. toTimeRecord and fromTimeRecord map it to and from the TimeRecord entity. formatDateTime
 * and parseDateTime define the text format, which ImageModel also uses.
 */
package com.solvador.time.sync.model;

import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.entities.WayData;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

public class RecordModel {

    public Long primeKey;
    public String startText;
    public String endText;
    public String description;
    /**
     * Not filled by fromTimeRecord; ProjectModel.fromEntity sets it to the project's remote id.
     */
    public Long hdtId;

    public Long version;
    public boolean isDeleted;

    public LocationModel location;
    public WayDataModel wayData;

    public WayPointModelList wayPoints = new WayPointModelList();

    public static TimeRecord toTimeRecord(RecordModel record) {
        TimeRecord entity = new TimeRecord();
        entity.setPrimeKey(record.primeKey);
        entity.setStart(parseDateTime(record.startText));
        entity.setEnd(parseDateTime(record.endText));
        entity.setDescription(record.description);
        entity.setHdtId(record.hdtId);
        entity._isDeleted = record.isDeleted;
        entity._version = record.version;

        if (record.location != null) {
            TimeLocation location = new TimeLocation();
            location.setLatitude(record.location.latitude);
            location.setLongitude(record.location.longitude);
            location.setAddressLine(record.location.address);
            entity.setLocation(location);
        }

        if (record.wayData != null) {
            WayData wayData = new WayData();
            wayData.setStartAdress(record.wayData.startAddress);
            wayData.setDestinationAdress(record.wayData.destinationAddress);
            wayData.setDistance(record.wayData.distance);
            entity.WayData = wayData;
        }

        // Way point accuracy is not copied onto the entity.
        for (WayPointModel wayPointModel : record.wayPoints) {
            TimeWay way = new TimeWay();
            way.setLatitude(wayPointModel.latitude);
            way.setLongitude(wayPointModel.longitude);
            way.setSpeed(wayPointModel.speed);
            way.setTime(wayPointModel.time);

            entity.getWayPoints().add(way);
        }

        return entity;
    }

    /**
     * Writes day.month.year/hour:minute without zero padding or seconds, so hour 9 and minute 7
     * appear as 9:7; seconds and milliseconds are lost on a round trip through parseDateTime.
     */
    public static String formatDateTime(LocalDateTime time) {
        String result =
                time.getDayOfMonth() + "." +
                        time.getMonthOfYear() + "." +
                        time.getYear() + "/" +
                        time.getHourOfDay() + ":" +
                        time.getMinuteOfHour();
        return result;
    }

    public static RecordModel fromTimeRecord(TimeRecord entity) {
        return fromTimeRecord(entity, false);
    }

    /**
     * The one-argument overload passes false, so way points are sent only when asked for. Location
     * and trip data are copied whenever the entity has them.
     */
    public static RecordModel fromTimeRecord(TimeRecord entity, boolean withWayPoints) {
        RecordModel record = new RecordModel();
        record.primeKey = entity.getPrimeKey();
        record.startText = formatDateTime(entity.getStart());
        record.endText = formatDateTime(entity.getEnd());
        record.description = entity.getDescription();
        record.isDeleted = entity._isDeleted;
        record.version = entity._version;

        // way points only go along for records without a remote id
        if (withWayPoints && entity.getRemoteId() == null) {
            for (TimeWay way : entity.getWayPoints()) {
                WayPointModel wp = WayPointModel.fromTimeWay(way);
                record.wayPoints.add(wp);
            }
        }

        if (entity.getLocation() != null) {
            record.location = LocationModel.fromLocation(entity.getLocation());
        }

        if (entity.WayData != null) {
            WayDataModel wd = new WayDataModel();
            wd.startAddress = entity.WayData.getStartAdress();
            wd.destinationAddress = entity.WayData.getDestinationAdress();
            wd.distance = entity.WayData.getDistance();
            record.wayData = wd;
        }

        return record;
    }

    /**
     * Keeps the list order, converting each element with toTimeRecord.
     */
    public static List<TimeRecord> toTimeRecordList(RecordModelList rml) {
        List<TimeRecord> list = new ArrayList<TimeRecord>();
        for (RecordModel record : rml) {
            list.add(toTimeRecord(record));
        }
        return list;
    }

    /**
     * Reverses formatDateTime: it splits on /, then splits the date on dots into day, month and
     * year and the time on colons into hour, minute and optional seconds; milliseconds are always
     * 0. Null text, a missing /, too few parts or non-numeric parts throw.
     */
    public static LocalDateTime parseDateTime(String text) {
        String[] dateTimeSplit = text.split("/");
        String[] dateSplit = dateTimeSplit[0].split("\\.");
        String[] timeSplit = dateTimeSplit[1].split(":");
        Integer seconds = 0;
        if (timeSplit.length == 3) { // if we have hh:mm:ss
            seconds = Integer.parseInt(timeSplit[2]);
        }
        return new LocalDateTime(
                Integer.parseInt(dateSplit[2]),
                Integer.parseInt(dateSplit[1]),
                Integer.parseInt(dateSplit[0]),
                Integer.parseInt(timeSplit[0]),
                Integer.parseInt(timeSplit[1]),
                seconds, 0);
    }
}
