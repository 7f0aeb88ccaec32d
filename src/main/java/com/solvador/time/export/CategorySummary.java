package com.solvador.time.export;

import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

/**
 * Summary node for one category: totals over its own entries plus a tree of child summaries,
 * exported one sheet per node.
 */
public class CategorySummary {
	public Hdt category;
	public Float cost = 0f;
	public Duration duration = new Duration(0);
	public List<CategorySummary> children = new ArrayList<CategorySummary>();
	public List<ReportEntry> entries = new ArrayList<ReportEntry>();
	public boolean grouped = false; // own sheet skipped, children exported at the same tab index
	public Float distance;

	/**
	 * Removes every round and square bracket, e.g. "Work (A) [x]" becomes "Work A x".
	 */
	public static String stripBrackets(String categoryPath) {
		return categoryPath.replace("(", "").replace(")", "").replace("[", "")
				.replace("]", "");
	}

	/**
	 * Builds the path root first, e.g. "Work > Client"; the trailing " > " is cut via length - 3.
	 * An empty path (null category) would make substring throw.
	 */
	public String getCategoryPath() {
		List<String> names = new ArrayList<String>();
		Hdt currentCategory = category;
		while (currentCategory != null) {
			names.add(currentCategory.getTitle());
			currentCategory = currentCategory.getParentCategory();
		}
		StringBuilder builder = new StringBuilder();
		Collections.reverse(names);
		for (String string : names) {
			builder.append(string);
			builder.append(" > ");
		}
		return stripBrackets(builder.toString().substring(0,
				builder.length() - 3));
	}

	/**
	 * The record is clamped to the span first, so the entry gets the start, end and duration
	 * inside the span.
	 */
	public void addRecord(TimeRecord rec, LocalDateTime timeSpanStart,
			LocalDateTime timeSpanEnd, TrackingDao db) {
		LocalDateTime recordStart = rec.getStart();

		if (rec.getEnd().compareTo(timeSpanEnd) > 0) {
			rec.setEnd(timeSpanEnd);
		}

		if (recordStart.compareTo(timeSpanStart) < 0) {
			rec.setStart(timeSpanStart);
		}
		ReportEntry entry = ReportEntry.fromRecord(rec, rec.getCategory()
				.getHourlyRate(), rec.getCategory().getTitle(), db);
		duration = duration.plus(entry.duration);

		// Cost and distance stay null until a first non-null entry value arrives, so null means
		// "none" rather than zero.
		if (entry.cost != null) {
			if (cost == null) {
				cost = 0f;
			}
			cost += entry.cost;
		}
		if (entry.distance != null) {
			if (distance == null) {
				distance = 0f;
			}
			distance += entry.distance;
		}
		entries.add(entry);
	}

	public Float getCost() {
		return cost;
	}

	public Duration getDuration() {
		return duration;
	}

	public String getDescription() {
		return this.category.getDescription() == null ? "" : this.category
				.getDescription();
	}
	@Override
	public String toString() {
		return "" + getCategoryPath();
	}
}
