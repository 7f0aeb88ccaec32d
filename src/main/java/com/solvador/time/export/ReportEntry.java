/*
 * Holds one exported row built from a time record, with its way data, location address and a cost
 * derived from the category's hourly rate.
 */
package com.solvador.time.export;

import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.WayData;
import com.dravavik.commons.util.DurationCalculator;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

public class ReportEntry {
	public String categoryPath = "";
	public LocalDateTime start;
	public LocalDateTime end;
	public Duration duration;
	public String description;
	public String location;
	public Float cost;
	public Float distance;
	public Long recordId;
	public Float kmStart;
	public Float kmStop;
	public String startAddress;
	public String destinationAddress;

	/**
	 * Copies the record's start and end as the caller left them, so clamping to the span must
	 * happen before this call. Cost counts whole minutes only: 90 minutes 59 seconds counts as 90,
	 * or 1.5 hours, which at a rate of 20 gives 30. A null rate leaves cost null.
	 */
	public static ReportEntry fromRecord(TimeRecord rec, Float hourlyRate, String categoryPath, TrackingDao db) {
		ReportEntry ret = new ReportEntry();
		ret.recordId = rec.getPrimeKey();
		ret.start = rec.getStart();
		ret.end = rec.getEnd();
		ret.description = rec.getDescription();
		ret.categoryPath = CategorySummary.stripBrackets(categoryPath);
		WayData wd = db.findWayDataByRecordId(rec.getPrimeKey());
	
		if (wd != null) {
			ret.startAddress = wd.getStartAdress();
			ret.destinationAddress = wd.getDestinationAdress();
			ret.distance = wd.getDistance();
			
			ret.kmStart = wd.getKmStart();
			ret.kmStop = wd.getKmStop();
		}

			TimeLocation location = db.findTimeLocationByRecordId(rec.getPrimeKey());
			if (location != null) {
				ret.location = location.getAddressLine();		
		}
		
		// Taken from the record, while getDuration recomputes it from start and end; the
		// spreadsheet uses the recomputed value.
		ret.duration = rec.getDuration(); 
		if (hourlyRate != null) {
			Float hours = (float) ret.duration.getStandardMinutes()/60;
				ret.cost = hours * hourlyRate;
		}
	
		return ret;
	}

	public String getDescription() {
		return this.description == null ? "" : this.description;
	}

	public LocalDateTime getStart() {
		return this.start;
	}

	public LocalDateTime getEnd() {
		return this.end;

	}

	/**
	 * Returns null when either bound is missing.
	 */
	public Duration getDuration() {
		if (start != null && end != null) {
			return DurationCalculator.durationBetween(start, end);
		}
		return null;
	}

	@Override
	public String toString() {
		return "" + this.recordId;
	}

}
