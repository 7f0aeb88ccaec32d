/*
 * Gathers everything the exporters print: localized column titles, a heading with the total
 * duration, a cost line, distance and period text, and the open PDF output and logo streams. One
 * instance is built per export from the root CategorySummary. The spreadsheet, PDF and HTML
 * writers share it, reading its public fields and calling describeCategory and the distance
 * helpers.
 */
package com.solvador.time.export;

import android.content.Context;

import com.solvador.time.R;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.DateFormats;
import com.dravavik.commons.util.DistanceFormatter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.NumberFormat;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ExportDocument {


	/**
	 * Header defaults; every one except idHeader is replaced by a localized string in the
	 * constructor.
	 */
	public String idHeader = "Id";
	public String startHeader = "Start";
	public String stopHeader = "Stop";
	public String durationHeader = "Duration";
	public String descriptionHeader = "Description";
	public String pageHeader = "Page";	
	/**
	 * Long-style date format, used only to build the period text.
	 */
	private DateTimeFormatter dateFormatter=DateTimeFormat.longDate();
	public Context context;
	public DistanceFormatter formatter;
	public BufferedInputStream logoStream;
	public OutputStream output;
	public CategorySummary categorySummary;
	public String datePattern;
	public String heading;
	public String costLine; 
	public String distanceText;
	public String periodText;
	public String websiteHost="www.worklog.example";
	public String websiteUrl = "http://www.worklog.example/";
	public String exportTitle = "myTime export";
	public String appName = "myTime";
	public String defaultTitle = "myTime export";
	public String appTitle= "myTime TimeTracker";
	public String costTitle;
	public String startLocationTitle;
	public String startAddressTitle;
	public String destinationAddressTitle;
	public String distanceTitle;
	public String categoryTitle;
	public String locationTitle;

	public ExportDocument(Context context, CategorySummary categorySummary,
			File output, LocalDateTime startPeriod,
			LocalDateTime endPeriod) {
		super();
		this.categorySummary = categorySummary;
		this.context = context;
		formatter = new DistanceFormatter(AppPreferences.getActiveUnit(context));
		// If the PDF file cannot be opened, the exception is printed and both output and
		// logoStream stay null, because the logo is opened after the file.
		try {
			this.output = new FileOutputStream(output);
			logoStream = new BufferedInputStream(context.getResources()
					.openRawResource(R.drawable.blackwidgetscreenie));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// The trailing space separates the page label from the number placed after it.
		pageHeader = context.getString(R.string.pdf_page_number)+" ";
		categoryTitle = context.getString(R.string.pdf_o_CategoryTitle);
		startHeader = context.getString(R.string.pdf_o_StartTimeTitle);
		stopHeader= context.getString(R.string.pdf_o_StopTimeTitle);
		startLocationTitle= context.getString(R.string.pdf_o_LocaitonStartAdressTitle);
		locationTitle= context.getString(R.string.pdf_o_LocaitonTitle);
		startAddressTitle =  context.getString(R.string.pdf_o_StartAdressTitle);
		destinationAddressTitle =  context.getString(R.string.pdf_o_DestinationAdressTitle);
		durationHeader= context.getString(R.string.pdf_TripDuration);
		costTitle = context.getString(R.string.pdf_o_CostTitle);
		distanceTitle = context.getString(R.string.pdf_TripDistance);
		descriptionHeader = context.getString(R.string.pdf_TripDescription);
		
		// The heading shows the root's summed duration, which already includes every record
		// clamped to the span.
		heading = context.getString(R.string.export_document_h1) + " "
				+ DateFormats.getDurationFormatter().print(categorySummary.duration.toPeriod());
		// Formats the root's total cost with the default locale's currency format.
		costLine = context.getString(R.string.export_document_cost) + " "
				+ NumberFormat.getCurrencyInstance().format(categorySummary.cost);
		// Empty when the root's distance is null, that is, when none of its entries had a
		// distance.
		this.distanceText =  formatFloat(categorySummary.distance);

		// The period reads start date, a dash, then end date, each in long date style.
		this.periodText =  dateFormatter.print(startPeriod) + " - " + dateFormatter.print(endPeriod);
		// The spreadsheet exporter uses the date pattern as its date cell format.
		this.datePattern =formatter.getDateFormatPattern();
	}
	
	
	/**
	 * Returns the category path and, when maxHours is positive, the limit, the time spent and the
	 * time left. The remainder is maxHours in milliseconds minus the summed duration. A limit of
	 * 10 with 7h30 spent gives 2h30; 11h spent gives minus one hour.
	 */
	public String describeCategory(CategorySummary sum) {
		StringBuilder sb = new StringBuilder();
		// category path
		sb.append(sum.getCategoryPath());
		if (sum.category.getMaxHours() != null && sum.category.getMaxHours() > 0) {
			sb.append(" ");
			sb.append(context.getString(R.string.hdtinfodialog_maxhours));
			sb.append(": ");
			sb.append(sum.category.getMaxHours());
			sb.append(" ");
			sb.append(context.getString(R.string.hdtinfodialog_overallsum));
			sb.append(": ");
			sb.append(DateFormats.getDurationFormatter().print(sum.duration.toPeriod()));
			// hours left until maxHours is reached
			Duration difference = new Duration(sum.duration.getMillis(), (long) (sum.category.getMaxHours() * 60 * 60 * 1000));
			sb.append(" ");
			sb.append(context.getString(R.string.hdtinfodialog_differencehours));
			sb.append(": ");
			sb.append(DateFormats.getDurationFormatter().print(difference.toPeriod()));
		}
		return sb.toString();

	}



	/**
	 * Null distances become an empty string, so callers can print the result directly.
	 */
	public String formatFloat(Float distance) {
		return distance == null ? "" : formatter.formatDistance(distance,
				context);
	}

	/**
	 * Converts a stored distance into the active unit; the spreadsheet exporter calls it before
	 * writing each distance cell.
	 */
	public Float parseFloat(Float number) {
		return formatter.toUnits(number, context);
	}
	
}
