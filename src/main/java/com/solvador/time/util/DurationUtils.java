/*
 * Sums record durations and walks the category tree by parent links. sumDurations adds whole
 * durations, while sumDurationsBetween first clips each record to a window. collectChildIds and
 * collectAncestorIds recurse over the parent links and append ids to a list the caller owns and
 * must create.
 */
package com.solvador.time.util;

import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;

import java.util.List;
import java.util.Map;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

public class DurationUtils {
	
	public static Duration sumDurations(List<TimeRecord> dataList) {
		Duration result = new Duration(0L);
		for (TimeRecord time : dataList) {
			result = result.plus(time.getDuration());
		}
		return result;
	}
	
	/**
	 * Adds only each record's share between start and end.
	 */
	public static Duration sumDurationsBetween(LocalDateTime start, LocalDateTime end, List<TimeRecord> dataList) {
		Duration result = new Duration(0L);
		// Clips each record to the window before measuring it. For example, with a window of
		// 09:00–17:00, a record from 08:30 to 09:45 counts as 09:00–09:45, which is 45 minutes.
		for (TimeRecord time : dataList) {
			LocalDateTime recordStart = time.getStart();
			LocalDateTime recordEnd = time.getEnd();
			if (recordEnd.compareTo(end) > 0) {
				recordEnd = end;
			}
			if (recordStart.compareTo(start) < 0) {
				recordStart = start;
			}
			result = result.plus(com.dravavik.commons.util.DurationCalculator.durationBetween(recordStart, recordEnd));
		}
		return result;
	}

	/**
	 * Works depth first: each direct child is added, followed at once by all of its descendants. A
	 * null parent id adds nothing. Parent links must not form a cycle, or the recursion never
	 * ends.
	 */
	public static void collectChildIds(List<Hdt> allEntries, Long currentParentId, List<Long> collector) {
		if (currentParentId != null) {
		for (Hdt entry : allEntries) {
			if (entry.getParent() != null && entry.getParent().equals(currentParentId)) {
				collector.add(entry.getPrimeKey());
				collectChildIds(allEntries, entry.getPrimeKey(), collector);
			} 
		}
		}
		
	}

    /**
     * Starts with the entry for the given id itself and then follows parent links. It stops at a
     * null id or one missing from the map. For example, with 5→2 and 2→0 and no entry 0, starting
     * at 5 collects [5, 2].
     */
    public static void collectAncestorIds(Map<Long, Hdt> allEntries, Long currentParentId, List<Long> collector) {

        if (currentParentId != null && allEntries.containsKey(currentParentId)) {
            Hdt currentParent = allEntries.get(currentParentId);
            if (currentParent != null) {
                collector.add(currentParent.getPrimeKey());
                collectAncestorIds(allEntries, currentParent.getParent(), collector);
            }
        }
    }


}
