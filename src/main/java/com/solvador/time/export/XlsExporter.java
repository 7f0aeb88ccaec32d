/*
 * Writes the CategorySummary tree into an Excel workbook through the jxl library, one sheet per
 * summary. writeWorkbook creates the cell formats and writes the root's entries on the first
 * sheet. It then walks the children with writeCategories, which skips the sheet of a grouped
 * summary but still descends into it. Each sheet gets a header row, one row per ReportEntry and a
 * totals row whose SUM formulas span the entry rows. The formats are fields set by createFormats,
 * so it must run before any write method.
 */
package com.solvador.time.export;

import jxl.format.UnderlineStyle;
import jxl.write.biff.RowsExceededException;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.CellView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeZone;

public class XlsExporter {

	private ExportDocument document;
	/**
	 * Replaced in createFormats by an hours-minutes-seconds format.
	 */
	private WritableCellFormat durationFormat = new WritableCellFormat(jxl.write.DateFormats.FORMAT8);
	private WritableCellFormat wholeNumberFormat;
	private WritableCellFormat numberFormat;
	private WritableCellFormat dateFormat;
	private WritableCellFormat textFormat;
	private WritableCellFormat idFormat;
	private WritableCellFormat cellFormat;
	private WritableCellFormat durationTotalFormat = new WritableCellFormat(jxl.write.DateFormats.FORMAT8);
	private WritableCellFormat costFormat;
	private WritableCellFormat costTotalFormat;
	private WritableCellFormat distanceFormat;
	private WritableCellFormat distanceTotalFormat;

	public XlsExporter(ExportDocument document) {
		super();
		this.document = document;
	}

	/**
	 * Date cells take their pattern from the document. Durations use [h]:mm:ss, so totals over 24
	 * hours keep counting hours instead of wrapping to the next day.
	 */
	private void createFormats() throws WriteException {
		WritableFont nf = new WritableFont(WritableFont.ARIAL, 10);
		numberFormat = new WritableCellFormat(nf);
		numberFormat.setWrap(true);

		wholeNumberFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE));

		jxl.write.DateFormat df = new jxl.write.DateFormat(document.datePattern);
		jxl.write.DateFormat dff = new jxl.write.DateFormat("[h]:mm:ss");

		dateFormat = new WritableCellFormat(df);
		dateFormat.setAlignment(jxl.format.Alignment.CENTRE);

		durationFormat = new WritableCellFormat(dff);
		durationTotalFormat = new WritableCellFormat(dff);
		durationFormat.setAlignment(jxl.format.Alignment.CENTRE);
		durationTotalFormat.setAlignment(jxl.format.Alignment.CENTRE);
		durationTotalFormat.setBorder(jxl.format.Border.TOP, jxl.format.BorderLineStyle.DOUBLE);
		textFormat = new WritableCellFormat();
		textFormat.setAlignment(jxl.format.Alignment.CENTRE);
		textFormat.setBorder(jxl.format.Border.BOTTOM, jxl.format.BorderLineStyle.THICK);
		idFormat = new WritableCellFormat();
		idFormat.setAlignment(jxl.format.Alignment.RIGHT);
		cellFormat = new WritableCellFormat();
		cellFormat.setBorder(jxl.format.Border.TOP, jxl.format.BorderLineStyle.DOUBLE);
		costFormat = new WritableCellFormat(NumberFormats.ACCOUNTING_FLOAT);
		costFormat.setAlignment(jxl.format.Alignment.RIGHT);
		costTotalFormat = new WritableCellFormat(NumberFormats.ACCOUNTING_FLOAT);
		costTotalFormat.setAlignment(jxl.format.Alignment.RIGHT);
		costTotalFormat.setBorder(jxl.format.Border.TOP, jxl.format.BorderLineStyle.DOUBLE);
		distanceFormat = new WritableCellFormat(NumberFormats.FLOAT);
		distanceFormat.setAlignment(jxl.format.Alignment.RIGHT);
		distanceTotalFormat = new WritableCellFormat(NumberFormats.FLOAT);
		distanceTotalFormat.setAlignment(jxl.format.Alignment.RIGHT);
		distanceTotalFormat.setBorder(jxl.format.Border.TOP, jxl.format.BorderLineStyle.DOUBLE);

	}

	/**
	 * Column order here fixes the layout every later row follows: id, category, start, stop,
	 * duration, cost, description, location, start address, destination and distance, columns 0 to
	 * 10.
	 */
	private void writeHeaderRow(WritableSheet sheet) throws WriteException {
		writeTextCell(sheet, 0, 0, document.idHeader);
		writeTextCell(sheet, 1, 0,  document.categoryTitle);
		writeTextCell(sheet, 2, 0, document.startHeader);
		writeTextCell(sheet, 3, 0, document.stopHeader);
		writeTextCell(sheet, 4, 0, document.durationHeader);
		writeTextCell(sheet, 5, 0, document.costTitle);
		writeTextCell(sheet, 6, 0, document.descriptionHeader);
		writeTextCell(sheet, 7, 0, document.locationTitle);
		writeTextCell(sheet, 8, 0, document.startAddressTitle);
		writeTextCell(sheet, 9, 0, document.destinationAddressTitle);
		writeTextCell(sheet, 10, 0, document.distanceTitle);
	}

	/**
	 * row is the first free row after the entries. With three entries it is 4, the formulas read
	 * SUM(E2:E4) in one-based spreadsheet addressing and cover entry rows 1 to 3, and the totals
	 * land just below them. With no entries row is 1, and blank cells are written in place of the
	 * formulas.
	 */
	private void writeTotalsRow(WritableSheet sheet, int row) throws WriteException {
		CellView formula = new CellView();
		formula.setFormat(wholeNumberFormat);
		writeBlankCell(sheet, 0, row);
		writeBlankCell(sheet, 1, row);
		writeBlankCell(sheet, 2, row);
		writeBlankCell(sheet, 3, row);

		// Duration column E: the sum stays a fraction of a day and is shown through the [h]:mm:ss
		// total format.
		if (row > 1) {
			StringBuilder sb = new StringBuilder();
			sb.append("SUM(E2:E");
			sb.append(Integer.valueOf(row).toString());
			sb.append(")");
			jxl.write.Formula totalDuration;
			totalDuration = new jxl.write.Formula(4, row, sb.toString());
			totalDuration.setCellFormat(durationTotalFormat);
			sheet.addCell(totalDuration);
		} else {
			writeBlankCell(sheet, 4, row);
		}
		// Cost column F: rows without a cost have no cell there and add nothing to the sum.
		if (row > 1) {
			StringBuilder sb = new StringBuilder();
			sb.append("SUM(F2:F");
			sb.append(Integer.valueOf(row).toString());
			sb.append(")");
			jxl.write.Formula totalCost;
			totalCost = new jxl.write.Formula(5, row, sb.toString());
			totalCost.setCellFormat(costTotalFormat);
			sheet.addCell(totalCost);
		} else {
			writeBlankCell(sheet, 5, row);
		}
		writeBlankCell(sheet, 6, row);
		writeBlankCell(sheet, 7, row);
		writeBlankCell(sheet, 8, row);
		writeBlankCell(sheet, 9, row);
		
		// Distance column K, summed from values already converted to the active unit.
		if (row > 1) {
			StringBuilder sb = new StringBuilder();
			sb.append("SUM(K2:K" + Integer.valueOf(row).toString() + ")");
			jxl.write.Formula totalDistance = new jxl.write.Formula(10, row, sb.toString());
			totalDistance.setCellFormat(distanceTotalFormat);
			sheet.addCell(totalDistance);
		} else {
			writeBlankCell(sheet, 10, row);
		}
	}

	/**
	 * The empty label carries the top double border, so the totals row is ruled across every
	 * column; the wholeNumberFormat passed in is replaced at once.
	 */
	private void writeBlankCell(WritableSheet sheet, int column, int row) throws WriteException {
		jxl.write.Label cell = new jxl.write.Label(column, row, "", wholeNumberFormat);
		cell.setCellFormat(cellFormat);
		sheet.addCell(cell);
	}

	/**
	 * Spreadsheet times are fractions of a day: 5,400,000 ms divided by 86,400,000 is 0.0625,
	 * shown as 1:30:00.
	 */
	private void writeDurationCell(WritableSheet sheet, int column, int row, long value)
			throws WriteException {
		// cell value is a fraction of a day
		double phours = (double) value / (24d * 3600d * 1000d);
		jxl.write.Number durNum = new jxl.write.Number(column, row, phours, durationFormat);
		sheet.addCell(durNum);
	}

	private void writeCostCell(WritableSheet sheet, int column, int row, Float cost)
			throws WriteException {
		jxl.write.Number curNum = new jxl.write.Number(column, row, cost.floatValue(), numberFormat);
		curNum.setCellFormat(costFormat);
		sheet.addCell(curNum);
	}

	/**
	 * Callers narrow the long record id to int before passing it in.
	 */
	private void writeIdCell(WritableSheet sheet, int column, int row, Integer id)
			throws WriteException {
		jxl.write.Number idNum = new jxl.write.Number(column, row, id.intValue(), numberFormat);
		idNum.setCellFormat(idFormat);
		sheet.addCell(idNum);
	}

	private void writeTextCell(WritableSheet sheet, int column, int row, String text)
			throws WriteException {
		jxl.write.Label label;
		label = new jxl.write.Label(column, row, text, wholeNumberFormat);
		label.setCellFormat(textFormat);
		sheet.addCell(label);
	}

	/**
	 * createSheet inserts at tabIndex and pushes any sheet already there one place right, so
	 * getSheet(tabIndex) returns the sheet just created. Row 0 holds the header and entries start
	 * at row 1.
	 */
	private void writeCategoryEntries(jxl.write.WritableWorkbook workbook, int tabIndex,
			CategorySummary sum) throws WriteException {
		workbook.createSheet(sum.getCategoryPath(), tabIndex);
		final WritableSheet sheet = workbook.getSheet(tabIndex);
		writeHeaderRow(sheet);
		int row = 1;
		for (final ReportEntry e : sum.entries) {
			writeIdCell(sheet, 0, row, Integer.valueOf((int) e.recordId
					.longValue()));

			writeFormattedText(sheet, 1, row, e.categoryPath);
			// The local time is read as UTC and written with the GMT flag, so the cell shows the
			// same wall-clock time with no device offset added.
			sheet.addCell(new jxl.write.DateTime(2, row, e.getStart().toDateTime(DateTimeZone.UTC)
					.toDate(),dateFormat,jxl.write.DateTime.GMT));
			sheet.addCell(new jxl.write.DateTime(3, row, e.getEnd().toDateTime(DateTimeZone.UTC)
					.toDate(),dateFormat,jxl.write.DateTime.GMT));

			// Uses the duration recomputed from start and end, not the stored field.
			writeDurationCell(sheet, 4, row, e.getDuration().getMillis());
			String location = "";
			String startAddress = "";
			String destination = "";
			Float distance = null;
			Float cost = null;
			
			if( e.location!=null){ location = e.location;}
			if(e.startAddress!=null){ startAddress = e.startAddress;}
			if(e.destinationAddress!=null){ destination = e.destinationAddress;}
			// Distances are converted to the active unit here, so the sheet values match the unit
			// the document prints.
			if(e.distance!=null){ distance = document.parseFloat(e.distance);}
			if(e.cost!=null){ cost =  e.cost;}
			// Descriptions containing "anyType" are written as empty text.
			String description = (e.description!=null && !e.description.contains("anyType"))? e.description:"";
			// A missing cost or distance leaves that cell unwritten rather than writing zero.
			if (cost != null) {
				writeCostCell(sheet, 5, row,cost);
			}
			
			writeFormattedText(sheet, 6, row, description);

			writeFormattedText(sheet, 7, row, location);
			writeFormattedText(sheet, 8, row, startAddress);
			writeFormattedText(sheet, 9, row, destination);
			if (distance != null) {
			writeDistanceCell(sheet, 10, row, distance);
			}
			// Widths are set again on every row pass; a sheet with no entries keeps the default
			// widths.
			sheet.setColumnView(0, 5);
			sheet.setColumnView(1, 15);
			sheet.setColumnView(2, 20);
			sheet.setColumnView(3, 20);
			sheet.setColumnView(4, 10);
			sheet.setColumnView(5, 7);
			sheet.setColumnView(6, 30);
			sheet.setColumnView(7, 30);
			sheet.setColumnView(8, 30);
			sheet.setColumnView(9, 30);
			sheet.setColumnView(10, 8);

			row++;
		}
		// The totals row follows the last entry row, and is written even when the sheet has no
		// entries.
		writeTotalsRow(sheet, row);
	}

	/**
	 * Siblings all go to the same tabIndex and their children to tabIndex + 1. A grouped summary
	 * writes no sheet, so its children take its place at the same index.
	 */
	private void writeCategories(jxl.write.WritableWorkbook workbook, List<CategorySummary> children,
			int tabIndex) throws WriteException {
		for (CategorySummary sum : children) {
			if (sum.grouped) {
				writeCategories(workbook, sum.children, tabIndex);
				continue;
			}
			writeCategoryEntries(workbook, tabIndex, sum);
			writeCategories(workbook, sum.children, tabIndex + 1);
		}
	}

	private void writeDistanceCell(WritableSheet sheet, int column, int row,
			Float distance) throws WriteException {
		jxl.write.Number distNum = new jxl.write.Number(column, row, distance.floatValue(), numberFormat);
		distNum.setCellFormat(distanceFormat);
		sheet.addCell(distNum);
	}

	private void writeFormattedText(WritableSheet sheet, int column, int row, String text) throws WriteException {
		jxl.write.Label numberCell = new jxl.write.Label(column, row, text, numberFormat);
		sheet.addCell(numberCell);
	}
	
	public File writeWorkbook(File file, CategorySummary summary) throws WriteException,
			IOException {

		final jxl.WorkbookSettings settings = new jxl.WorkbookSettings();
		// The English locale is given to jxl through the workbook settings.
		settings.setLocale(new Locale("en", "EN"));
		// createFormats must run before wrap is turned on, because it builds wholeNumberFormat
		// anew.
		createFormats();
		wholeNumberFormat.setWrap(true);
		final jxl.write.WritableWorkbook workbook = jxl.Workbook.createWorkbook(file, settings);

		try {
			writeCategoryEntries(workbook, 0, summary);
			writeCategories(workbook, summary.children, 1);
			workbook.write();
		} finally {
			// Closing in finally releases the file even when writing a sheet throws.
			workbook.close();
		}
		return file;
	}

	/**
	 * Returns the file on success; on a write or IO error the trace is printed and null is
	 * returned.
	 */
	public File tryWriteWorkbook(File file, CategorySummary summary) {
		try {
			return writeWorkbook(file, summary);
		} catch (WriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
