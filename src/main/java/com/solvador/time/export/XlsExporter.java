package com.solvador.time.export;

import a.c.o;
import a.e.a.au;
import a.e.h;
import a.e.k;
import a.e.l;
import a.e.n;
import a.e.p;
import a.e_2;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeZone;

public class XlsExporter {

	private ExportDocument context;
	private k durationFormat = new k(a.e.c.i);
	private k wholeNumberFormat;
	private k numberFormat;
	private k dateFormat;
	private k textFormat;
	private k idFormat;
	private k cellFormat;
	private k durationTotalFormat = new k(a.e.c.i);
	private k costFormat;
	private k costTotalFormat;
	private k distanceFormat;
	private k distanceTotalFormat;

	public XlsExporter(ExportDocument context) {
		super();
		this.context = context;
	}

	/**
	 * Must run before any cell is written, since every writer uses these formats.
	 */
	private void createFormats() throws au {
		l nf = new l(l.c, 10);
		numberFormat = new k(nf);
		numberFormat.c(true);

		wholeNumberFormat = new k(new l(l.c, 10, l.g, false, o.b));

		a.e.b df = new a.e.b(context.footer);
		// "[h]" shows total hours beyond 24 instead of wrapping at a day.
		a.e.b dff = new a.e.b("[h]:mm:ss");

		dateFormat = new k(df);
		dateFormat.b(a.c.a_2.c);

		durationFormat = new k(dff);
		durationTotalFormat = new k(dff);
		durationFormat.b(a.c.a_2.c);
		durationTotalFormat.b(a.c.a_2.c);
		durationTotalFormat.a(a.c.b.c, a.c.c.g);
		textFormat = new k();
		textFormat.b(a.c.a_2.c);
		textFormat.a(a.c.b.d, a.c.c.f);
		idFormat = new k();
		idFormat.b(a.c.a_2.d);
		cellFormat = new k();
		cellFormat.a(a.c.b.c, a.c.c.g);
		costFormat = new k(h.h);
		costFormat.b(a.c.a_2.d);
		costTotalFormat = new k(h.h);
		costTotalFormat.b(a.c.a_2.d);
		costTotalFormat.a(a.c.b.c, a.c.c.g);
		distanceFormat = new k(h.c);
		distanceFormat.b(a.c.a_2.d);
		distanceTotalFormat = new k(h.c);
		distanceTotalFormat.b(a.c.a_2.d);
		distanceTotalFormat.a(a.c.b.c, a.c.c.g);

	}

	private void writeHeaderRow(n sheet) throws au {
		writeTextCell(sheet, 0, 0, context.idHeader);
		writeTextCell(sheet, 1, 0,  context.categoryTitle);
		writeTextCell(sheet, 2, 0, context.startHeader);
		writeTextCell(sheet, 3, 0, context.stopHeader);
		writeTextCell(sheet, 4, 0, context.durationHeader);
		writeTextCell(sheet, 5, 0, context.costTitle);
		writeTextCell(sheet, 6, 0, context.descriptionHeader);
		writeTextCell(sheet, 7, 0, context.locationTitle);
		writeTextCell(sheet, 8, 0, context.startAddressTitle);
		writeTextCell(sheet, 9, 0, context.destinationAddressTitle);
		writeTextCell(sheet, 10, 0, context.distanceTitle);
	}

	/**
	 * Row 0 is the header and entries start at row 1, so row > 1 means at least one entry; with no
	 * entries the totals are blank cells instead of an empty SUM range.
	 */
	private void writeTotalsRow(n sheet, int row) throws au {
		e_2 formula = new e_2();
		formula.a(wholeNumberFormat);
		writeBlankCell(sheet, 0, row);
		writeBlankCell(sheet, 1, row);
		writeBlankCell(sheet, 2, row);
		writeBlankCell(sheet, 3, row);

		if (row > 1) {
			StringBuilder sb = new StringBuilder();
			// The formula's 1-based row "E2:E<row>" covers 0-based rows 1 to row-1, the entry
			// rows; e.g. three entries give row 4 and SUM(E2:E4).
			sb.append("SUM(E2:E");
			sb.append(Integer.valueOf(row).toString());
			sb.append(")");
			a.e.e totalDuration;
			totalDuration = new a.e.e(4, row, sb.toString());
			totalDuration.a(durationTotalFormat);
			sheet.a(totalDuration);
		} else {
			writeBlankCell(sheet, 4, row);
		}
		if (row > 1) {
			StringBuilder sb = new StringBuilder();
			sb.append("SUM(F2:F");
			sb.append(Integer.valueOf(row).toString());
			sb.append(")");
			a.e.e totalCost;
			totalCost = new a.e.e(5, row, sb.toString());
			totalCost.a(costTotalFormat);
			sheet.a(totalCost);
		} else {
			writeBlankCell(sheet, 5, row);
		}
		writeBlankCell(sheet, 6, row);
		writeBlankCell(sheet, 7, row);
		writeBlankCell(sheet, 8, row);
		writeBlankCell(sheet, 9, row);
		
		if (row > 1) {
			StringBuilder sb = new StringBuilder();
			sb.append("SUM(K2:K" + Integer.valueOf(row).toString() + ")");
			a.e.e totalDistance = new a.e.e(10, row, sb.toString());
			totalDistance.a(distanceTotalFormat);
			sheet.a(totalDistance);
		} else {
			writeBlankCell(sheet, 10, row);
		}
	}

	private void writeBlankCell(n sheet, int column, int row) throws au {
		a.e.f cell = new a.e.f(column, row, "", wholeNumberFormat);
		cell.a(cellFormat);
		sheet.a(cell);
	}

	private void writeDurationCell(n sheet, int column, int row, long value)
			throws au {
		// cell value is a fraction of a day
		double phours = (double) value / (24d * 3600d * 1000d);
		a.e.g durNum = new a.e.g(column, row, phours, durationFormat);
		sheet.a(durNum);
	}

	private void writeCostCell(n sheet, int column, int row, Float cost)
			throws au {
		a.e.g curNum = new a.e.g(column, row, cost.floatValue(), numberFormat);
		curNum.a(costFormat);
		sheet.a(curNum);
	}

	private void writeIdCell(n sheet, int column, int row, Integer id)
			throws au {
		a.e.g idNum = new a.e.g(column, row, id.intValue(), numberFormat);
		idNum.a(idFormat);
		sheet.a(idNum);
	}

	private void writeTextCell(n sheet, int column, int row, String Text)
			throws au {
		a.e.f label;
		label = new a.e.f(column, row, Text, wholeNumberFormat);
		label.a(textFormat);
		sheet.a(label);
	}

	/**
	 * Creates a sheet named by the category path at tabIndex, then a header, one row per entry and
	 * a totals row.
	 */
	private void writeCategoryEntries(a.e.o workbook, int tabIndex,
			CategorySummary sum) throws au {
		workbook.a(sum.getCategoryPath(), tabIndex);
		final n sheet = workbook.c(tabIndex);
		writeHeaderRow(sheet);
		int row = 1;
		for (final ReportEntry e : sum.entries) {
			// The record id is narrowed to int, so ids above Integer.MAX_VALUE wrap.
			writeIdCell(sheet, 0, row, Integer.valueOf((int) e.recordId
					.longValue()));

			writeFormattedText(sheet, 1, row, e.categoryPath);
			// The local time is turned into UTC before conversion so the cell shows the same
			// wall-clock time regardless of device zone.
			sheet.a(new a.e.d(2, row, e.getStart().toDateTime(DateTimeZone.UTC)
					.toDate(),dateFormat,a.e.d.a));
			sheet.a(new a.e.d(3, row, e.getEnd().toDateTime(DateTimeZone.UTC)
					.toDate(),dateFormat,a.e.d.a));

			// Duration comes from the entry's own start and end, so a null start or end throws
			// here.
			writeDurationCell(sheet, 4, row, e.getDuration().getMillis());
			String location = "";
			String startAddress = "";
			String destination = "";
			Float distance = null;
			Float cost = null;
			
			if( e.location!=null){ location = e.location;}
			if(e.startAddress!=null){ startAddress = e.startAddress;}
			if(e.destinationAddress!=null){ destination = e.destinationAddress;}
			if(e.distance!=null){ distance =(Float) context.parseFloat(e.distance);}
			if(e.cost!=null){ cost =  e.cost;}
			String description = (e.description!=null && !e.description.contains("anyType"))? e.description:"";
			if (cost != null) {
				writeCostCell(sheet, 5, row,cost);
			}
			
			writeFormattedText(sheet, 6, row, description);

			writeFormattedText(sheet, 7, row, location);
			writeFormattedText(sheet, 8, row, startAddress);
			writeFormattedText(sheet, 9, row, destination);
			if (distance != null) {
			writeDistanceCell(sheet, 10, row, (Float) distance);
			}
			sheet.b(0, 5);
			sheet.b(1, 15);
			sheet.b(2, 20);
			sheet.b(3, 20);
			sheet.b(4, 10);
			sheet.b(5, 7);
			sheet.b(6, 30);
			sheet.b(7, 30);
			sheet.b(8, 30);
			sheet.b(9, 30);
			sheet.b(10, 8);

			row++;
		}
		writeTotalsRow(sheet, row);
	}

	/**
	 * A grouped node gets no sheet; its children go to the same tab index. Siblings also share
	 * tabIndex, each inserted at that position.
	 */
	private void writeCategories(a.e.o workbook, List<CategorySummary> children,
			int tabIndex) throws au {
		for (CategorySummary sum : children) {
			if (sum.grouped) {
				writeCategories(workbook, sum.children, tabIndex);
				continue;
			}
			writeCategoryEntries(workbook, tabIndex, sum);
			writeCategories(workbook, sum.children, tabIndex + 1);
		}
	}

	private void writeDistanceCell(n sheet, int column, int row,
			Float distance) throws au {
		a.e.g distNum = new a.e.g(column, row, distance.floatValue(), numberFormat);
		distNum.a(distanceFormat);
		sheet.a(distNum);
	}

	private void writeFormattedText(n sheet, int column, int row, String text) throws au {
		a.e.f numberCell = new a.e.f(column, row, text, numberFormat);
		sheet.a(numberCell);
	}
	
	public File writeWorkbook(File file, CategorySummary summary) throws au,
			IOException {

		final a.o settings = new a.o();
		settings.a(new Locale("en", "EN"));
		createFormats();
		wholeNumberFormat.c(true);
		final a.e.o workbook = a.n.a(file, settings);

		// The root always takes tab 0, with its children from tab 1.
		writeCategoryEntries(workbook, 0, summary);
		writeCategories(workbook, summary.children, 1);
		workbook.c();
		workbook.b();
		return file;
	}

	/**
	 * Returns null when writing fails; the error is only printed.
	 */
	public File tryWriteWorkbook(File file, CategorySummary summary) {
		try {
			return writeWorkbook(file, summary);
		} catch (p e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
