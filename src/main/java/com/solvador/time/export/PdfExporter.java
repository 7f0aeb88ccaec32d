package com.solvador.time.export;

import android.content.Context;

import com.dravavik.commons.util.DateFormats;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.Letter;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Point;
import com.pdfjet.Table;
import com.pdfjet.TextLine;
import com.pdfjet.WrappingCell;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders the report as a PDF: a cover page, then one table per group. Long tables continue on new
 * pages.
 */
public class PdfExporter {

    private PDF document;
    Page page;
    private ExportDocument settings;

    private Font titleFont;
    private Font headerFont;
    private Font groupTitleFont;
    private Font subheadingFont;
    private Font boldSubheadingFont;
    private Font cellFont;
    private Font pageNumberFont;

    /**
     * The page-layout fields below are not read by the column widths in renderGroup, which use
     * literal numbers.
     */
    final float leftMargin = 20;
    final float topMargin = 20;

    final float narrowColumnWidth = 25;
    final float dateColumnWidth = 45;
    final float timeColumnWidth = 70;
    final float pageTopY = 50;
    final float amountColumnWidth = 50;

    /**
     * newPage raises this before creating a page, so the cover page is numbered 1.
     */
    int pageNumber = 0;
    int textColor = 0;

    /**
     * Creates the PDF document for the given export settings and sets up its fonts.
     *
     * @param exportContext the settings and content of the export
     */
    public PdfExporter(Context context, ExportDocument exportContext) {
        settings = exportContext;

        try {
            document = new PDF(settings.output);
            document.a(settings.appName);
            document.b(settings.defaultTitle);
            document.c(settings.appTitle);

            titleFont = new Font(document, CoreFont.HELVETICA_BOLD);
            float fontSize = 32f;
            titleFont.a(fontSize);

            boldSubheadingFont = new Font(document, CoreFont.HELVETICA_BOLD);
            subheadingFont = new Font(document, CoreFont.HELVETICA);
            fontSize = 14f;

            boldSubheadingFont.a(fontSize);
            subheadingFont.a(fontSize);

            headerFont = new Font(document, CoreFont.HELVETICA);
            groupTitleFont = new Font(document, CoreFont.HELVETICA_BOLD);
            cellFont = new Font(document, CoreFont.HELVETICA);
            pageNumberFont = new Font(document, CoreFont.HELVETICA);

            fontSize = 10f;

            headerFont.a(fontSize);
            groupTitleFont.a(fontSize);

            fontSize = 8f;
            cellFont.a(fontSize);
            pageNumberFont.a(fontSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders entries of a group.
     *
     * @param currentSummary the current group of entries
     * @param y              current y coordinate
     * @return y coordinate of the table end
     * @throws Exception in case something went wrong
     */
    private float renderGroup(CategorySummary currentSummary, float y) throws Exception {
        // A group that would start lower than y 550 goes to a fresh page, and y resets to 50.
        if (y > 550) {
            page = newPage();
            y = 50;
        }

        TextLine paragraph = new TextLine(groupTitleFont, settings.describeCategory(currentSummary));

        paragraph.a(20.0f, y - 20.0f);
        paragraph.a(page);

        List<List<Cell>> rows = new ArrayList<List<Cell>>();
        List<Cell> cells = createHeaderCells();

        rows.add(cells);

        addEntryRows(rows, currentSummary);

        Table table = new Table();
        table.a(rows, 1);

        // Columns 0–4 and 8 get fixed widths of 25+45+45+70+50+50 = 285.
        table.a(0, 1);
        table.a(0, 25);
        table.a(1, 45);
        table.a(2, 45);
        table.a(3, 70);
        table.a(4, 50);
        // The three text columns share the width left over by the fixed columns
        float width = (page.a() - 285 - 40) / 3;
        table.a(5, width);
        table.a(6, width);
        table.a(7, width);
        table.a(8, 50);

        table.a(this.textColor);

        Point writeInfo = null;
        while (true) {
            // The first part starts below the group title, overflow parts at the top of a new page
            if (writeInfo == null) {
                table.a(leftMargin, y);
            } else {
                table.a(leftMargin, 30);
            }

            writeInfo = table.a(page);

            // The page number is drawn on every page the table touches, using the current
            // pageNumber.
            TextLine pageNumberParagraph = new TextLine(pageNumberFont, settings.pageHeader + String.valueOf(pageNumber));
            float pageNumberParagraphWidth = pageNumberParagraph.b();
            float pageWidth = page.a();
            float pageNumberX = pageWidth - (pageNumberParagraphWidth + 10);
            float pageHeight = page.b();

            pageNumberParagraph.a(pageNumberX, pageHeight - 15);
            pageNumberParagraph.a(page);

            // Stop once the whole table has been drawn
            if (!table.a()) {
                break;
            }

            // Next page for the overflow
            page = newPage();
        }

        // The next group starts 80 units below the value returned for the last part of this table.
        return writeInfo.a() + 30 * 2 + 20;
    }

    /**
     * Renders the children of the given group.
     *
     * @param children the children entries to render
     * @param y        current y coordinate
     * @return new y coordinate
     * @throws Exception in case something went wrong
     */
    private float renderGroups(List<CategorySummary> children, float y) throws Exception {
        for (CategorySummary currentSummary : children) {
            if (!currentSummary.grouped) {
                y = renderGroup(currentSummary, y);
            }
            // Children of a grouped summary are still rendered, even though the summary itself is
            // skipped.
            y = renderGroups(currentSummary.children, y);
        }
        return y;
    }

    /**
     * Creates the table cells for one entry.
     *
     * @param entry the entry to show
     * @return the cells of the row
     */
    private List<Cell> createEntryCells(ReportEntry entry) {
        // Cells must follow the order of createHeaderCells: id, start, stop, duration, cost,
        // description, location, destination, distance.
        List<Cell> cells = new ArrayList<Cell>();
        Cell cell;
        ReportEntry currentEntry = entry;
        String recordIdString = "";
        String startDateString = "";
        String stopDateString = "";
        String costString = "";

        // The totals row passes an entry without id, start or end. These checks turn those into
        // empty cells.
        if (currentEntry.recordId != null) {
            recordIdString = currentEntry.recordId.toString();
        }

        if (currentEntry.start != null) {
            startDateString = DateFormats.formatDateTime(currentEntry.start);
        }

        if (currentEntry.end != null) {
            stopDateString = DateFormats.formatDateTime(currentEntry.end);
        }

        //Record ID
        cell = new Cell(cellFont, recordIdString);
        cell.e(0x200000);
        cells.add(cell);

        //Start Date
        cell = new WrappingCell(cellFont, startDateString, 30);
        cell.e(0x100000);
        cells.add(cell);

        //Stop Date
        cell = new WrappingCell(cellFont, stopDateString, 30);
        cell.e(0x100000);
        cells.add(cell);

        //Duration
        cell = new Cell(cellFont, DateFormats.getDurationFormatter().print(currentEntry.duration.toPeriod()));
        cell.e(0x100000);
        cells.add(cell);

        //Cost
        if (currentEntry.cost != null) {
            costString = NumberFormat.getCurrencyInstance().format(currentEntry.cost);
        }

        cell = new Cell(cellFont, costString);
        cell.e(0x200000);
        cells.add(cell);

        //Description
        cell = new WrappingCell(cellFont, currentEntry.getDescription(), 34);
        cells.add(cell);

        //Location
        if (currentEntry.location != null) {
            cell = new WrappingCell(cellFont, currentEntry.location, 34);
        } else {
            String startAddressText = currentEntry.startAddress == null ? "" : currentEntry.startAddress;
            cell = new WrappingCell(cellFont, startAddressText, 34);
        }

        cells.add(cell);

        //Destination Address
        cell = new WrappingCell(cellFont, currentEntry.destinationAddress == null ? "" : currentEntry.destinationAddress, 34);
        cells.add(cell);

        //Distance
        cell = new Cell(cellFont, settings.formatFloat(currentEntry.distance));
        cell.e(0x200000);
        cells.add(cell);

        return cells;
    }

    /**
     * Adds a row for each entry of the group and a final row with the group totals.
     *
     * @param rows           the rows of the table
     * @param currentSummary the group whose entries are added
     */
    private void addEntryRows(List<List<Cell>> rows, CategorySummary currentSummary) {
        // Counting starts at 1, so the second, fourth, and later even rows get the alternate
        // background.
        int index = 1;
        List<ReportEntry> currentSummaryEntries = currentSummary.entries;

        for (ReportEntry entry : currentSummaryEntries) {

            List<Cell> cells = createEntryCells(entry);

            // Shade every second row
            if (index % 2 == 0) {
                for ( Cell elem : cells ) {
                    elem.a(14474460);
                }
            }

            rows.add(cells);
            index += 1;
        }

        // The group totals go through createEntryCells as a synthetic entry. The totals row
        // therefore keeps the same column layout.
        ReportEntry entry = new ReportEntry();
        entry.duration = currentSummary.duration;
        entry.cost = currentSummary.cost;
        entry.distance = currentSummary.distance;

        List<Cell> cells = createEntryCells(entry);

        // Totals row
        for (Cell elem : cells) {
            // This overrides any row shading with the totals background.
            elem.a(11119017);
        }

        rows.add(cells);
    }

    /**
     * Creates a new page.
     *
     * @return new page
     * @throws IOException in case the page can't be created
     */
    private Page newPage() throws IOException {
        pageNumber += 1;
        return new Page(this.document, Letter.b);
    }

    /**
     * Renders a cover page.
     *
     * @throws Exception in case something goes wrong
     */
    private void drawCoverPage() throws Exception {
        page = newPage();

        // The logo is centred on the page. The title is placed 40 above the logo and the text
        // lines 40 below it.
        int centerVert = (int) (page.b() / 2.0f);

        // Logo in the middle of the page
        Image logo = new Image(this.document, settings.logoStream, 1);
        int heightAdjustment = (int) (logo.b() / 2.0f);
        logo.a((page.a() / 2.0f) - (logo.a() / 2.0f), centerVert - heightAdjustment);
        logo.a(page);

        // Title above the logo
        TextLine applicationTitle = new TextLine(titleFont, settings.exportTitle);
        applicationTitle.a(titleFont);
        applicationTitle.a(
                (page.a() / 2.0f) - (applicationTitle.b() / 2.0f),
                centerVert - heightAdjustment - (applicationTitle.c() + 40.0f));
        applicationTitle.a(page);

        TextLine space = new TextLine(subheadingFont);
        space.a("");

        float spaceParagraphPositionX = page.a() / 2.0f - space.b() / 2.0f;
        float applicationTitleY = applicationTitle.a();
        float applicationTitlePositionY = applicationTitle.c() + applicationTitleY + 40;

        space.a(spaceParagraphPositionX, applicationTitlePositionY);
        space.a(page);

        // Text lines below the logo
        TextLine periodParagraph = new TextLine(subheadingFont);
        periodParagraph.a(settings.periodText);
        periodParagraph.a(page.a() / 2.0f - periodParagraph.b() / 2.0f, centerVert + heightAdjustment + 40);
        periodParagraph.a(page);

        TextLine headerParagraph = new TextLine(subheadingFont);
        headerParagraph.a(settings.heading);
        float headerParagraphX = ((page.a() / 2.0f) - (headerParagraph.b() / 2.0f));
        headerParagraph.a(headerParagraphX, periodParagraph.c() + periodParagraph.a() + 30.0f);
        headerParagraph.a(page);

        TextLine costParagraph = new TextLine(subheadingFont);
        costParagraph.a(settings.costLine);
        float costParagraphX = page.a() / 2.0f - costParagraph.b() / 2.0f;
        costParagraph.a(costParagraphX, headerParagraph.c() + headerParagraph.a() + 30.0f);
        costParagraph.a(page);

        TextLine serviceParagraph = new TextLine(subheadingFont);
        serviceParagraph.a(settings.distanceText);
        float serviceParagraphPositionX = page.a() / 2.0f - serviceParagraph.b() / 2.0f;
        serviceParagraph.a(serviceParagraphPositionX, costParagraph.c() + costParagraph.a() + 30.0f);
        serviceParagraph.a(page);

        // Website link at the bottom of the page
        TextLine websiteParagraph = new TextLine(cellFont, settings.websiteHost);
        websiteParagraph.a(textColor);
        websiteParagraph.a(true);
        websiteParagraph.b(settings.websiteUrl);
        websiteParagraph.a(page.a() / 2.0f - websiteParagraph.b() / 2.0f, page.b() - websiteParagraph.c() - 10.0f);
        websiteParagraph.a(page);

        // The cover page gets a page number like the table pages do.
        TextLine pageNumberParagraph = new TextLine(pageNumberFont, settings.pageHeader + String.valueOf(this.pageNumber));
        pageNumberParagraph.a(page.a() - (pageNumberParagraph.b() + 10), page.b() - 15);
        pageNumberParagraph.a(page);
    }

    /**
     * Creates the header cells of a group table.
     */
    private List<Cell> createHeaderCells() {
        List<Cell> cells = new ArrayList<Cell>();

        Cell headerCell;

        headerCell = new Cell(headerFont, settings.idHeader);
        cells.add(headerCell);

        headerCell = new Cell(headerFont, settings.startHeader);
        cells.add(headerCell);

        headerCell = new Cell(headerFont, settings.stopHeader);
        cells.add(headerCell);

        headerCell = new Cell(headerFont, settings.durationHeader);
        cells.add(headerCell);

        headerCell = new Cell(headerFont, settings.costTitle);
        cells.add(headerCell);

        headerCell = new Cell(headerFont, settings.descriptionHeader);
        cells.add(headerCell);

        // The location column header uses startLocationTitle, because that column can show either
        // the location or the start address.
        headerCell = new Cell(headerFont, settings.startLocationTitle);
        cells.add(headerCell);

        headerCell = new Cell(headerFont, settings.destinationAddressTitle);
        cells.add(headerCell);

        headerCell = new Cell(headerFont, settings.distanceTitle);
        cells.add(headerCell);

        for (Cell elem : cells) {
            elem.a(textColor);
            elem.e(0x100000);
            elem.c(16777215);
        }
        return cells;
    }

    /**
     * Writes the time report to the output that has been set previously.
     *
     * @return true in case the export worked, false otherwise
     */
    public boolean export() {
        try {
            drawCoverPage();

            // The first table begins on its own page, directly after the cover page.
            page = newPage();

            // The root group is rendered even if it is grouped, and its end position becomes the
            // start position for its children.
            float total = renderGroup(settings.categorySummary, 40.0f);

            renderGroups(settings.categorySummary.children, total);

            document.e();

            // The output stream is closed only after the document call above succeeds. Any
            // exception skips the close and returns false.
            settings.output.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
