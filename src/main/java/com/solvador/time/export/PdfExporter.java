/*
 * Renders a time report as a landscape Letter PDF through PDFjet, writing to the output stream
 * held by the ExportDocument. The constructor binds the PDF to that stream and sets up the fonts.
 * export then draws a cover page and the root category's table, and renders descendant categories
 * through recursion in renderGroups, before it flushes and closes the output. The current page,
 * the running page number and the vertical position y are shared across these calls. renderGroup
 * returns where the next group may start and opens a new page when a table overflows. Each table
 * row is nine cells wide, matching the nine headers and nine column widths.
 */
package com.solvador.time.export;

import android.content.Context;

import com.dravavik.commons.util.DateFormats;
import com.pdfjet.Align;
import com.pdfjet.Cell;
import com.pdfjet.Color;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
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

public class PdfExporter {

    private PDF document;
    /**
     * The page being drawn on; newPage supplies replacements, and renderGroup and export reassign
     * it as content flows onto new pages.
     */
    Page page;
    private ExportDocument settings;

    private Font titleFont;
    private Font headerFont;
    private Font groupTitleFont;
    private Font subheadingFont;
    private Font boldSubheadingFont;
    private Font cellFont;
    private Font pageNumberFont;

    final float leftMargin = 20;
    final float topMargin = 20;

    final float narrowColumnWidth = 25;
    final float dateColumnWidth = 45;
    final float timeColumnWidth = 70;
    final float pageTopY = 50;
    final float amountColumnWidth = 50;

    /**
     * Counts the pages created by newPage, which increments it first, so the cover page is
     * numbered 1.
     */
    int pageNumber = 0;
    /**
     * Used as the header cell background, the table border colour and the website link colour.
     */
    int textColor = 0;

    /**
     * Creates the PDF document for the given export settings and sets up its fonts.
     *
     * @param exportContext the settings and content of the export
     */
    public PdfExporter(Context context, ExportDocument exportContext) {
        settings = exportContext;

        try {
            // Any exception during setup is printed and swallowed; fonts after the failing step
            // stay unset.
            document = new PDF(settings.output);
            document.setCreator(settings.appName);
            document.setTitle(settings.defaultTitle);
            document.setSubject(settings.appTitle);

            // Sizes: title 32, subheadings 14, table headers and group titles 10, cells and page
            // numbers 8.
            titleFont = new Font(document, CoreFont.HELVETICA_BOLD);
            float fontSize = 32f;
            titleFont.setSize(fontSize);

            boldSubheadingFont = new Font(document, CoreFont.HELVETICA_BOLD);
            subheadingFont = new Font(document, CoreFont.HELVETICA);
            fontSize = 14f;

            boldSubheadingFont.setSize(fontSize);
            subheadingFont.setSize(fontSize);

            headerFont = new Font(document, CoreFont.HELVETICA);
            groupTitleFont = new Font(document, CoreFont.HELVETICA_BOLD);
            cellFont = new Font(document, CoreFont.HELVETICA);
            pageNumberFont = new Font(document, CoreFont.HELVETICA);

            fontSize = 10f;

            headerFont.setSize(fontSize);
            groupTitleFont.setSize(fontSize);

            fontSize = 8f;
            cellFont.setSize(fontSize);
            pageNumberFont.setSize(fontSize);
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
        // A group starting below y 550 on the page moves to a fresh page at y 50.
        if (y > 550) {
            page = newPage();
            y = 50;
        }

        TextLine paragraph = new TextLine(groupTitleFont, settings.describeCategory(currentSummary));

        // The group title sits 20 points above y, the spot where the table begins.
        paragraph.setPosition(20.0f, y - 20.0f);
        paragraph.drawOn(page);

        List<List<Cell>> rows = new ArrayList<List<Cell>>();
        List<Cell> cells = createHeaderCells();

        rows.add(cells);

        addEntryRows(rows, currentSummary);

        Table table = new Table();
        // Marks the first row, built from createHeaderCells, as the table's header row.
        table.setData(rows, Table.DATA_HAS_1_HEADER_ROWS);

        table.setColumnWidth(0, 1);
        // Column 0 is set twice, and the second call, 25, is the width that stays. Columns 0 to 4
        // and 8 are fixed widths summing to 285.
        table.setColumnWidth(0, 25);
        table.setColumnWidth(1, 45);
        table.setColumnWidth(2, 45);
        table.setColumnWidth(3, 70);
        table.setColumnWidth(4, 50);
        // The three text columns share the width left over by the fixed columns
        float width = (page.getWidth() - 285 - 40) / 3;
        table.setColumnWidth(5, width);
        table.setColumnWidth(6, width);
        table.setColumnWidth(7, width);
        table.setColumnWidth(8, 50);

        table.setCellBordersColor(this.textColor);

        Point writeInfo = null;
        // Draws as much of the table as fits, stamps the page number, and repeats on a new page
        // until no rows remain.
        while (true) {
            // The first part starts below the group title, overflow parts at the top of a new page
            if (writeInfo == null) {
                // The first part starts at y, below the group title; overflow parts start at y 30
                // on the new page.
                table.setPosition(leftMargin, y);
            } else {
                table.setPosition(leftMargin, 30);
            }

            writeInfo = table.drawOn(page);

            // The number sits 10 points from the right edge and 15 from the bottom, on every page
            // the table touches.
            TextLine pageNumberParagraph = new TextLine(pageNumberFont, settings.pageHeader + String.valueOf(pageNumber));
            float pageNumberParagraphWidth = pageNumberParagraph.getWidth();
            float pageWidth = page.getWidth();
            float pageNumberX = pageWidth - (pageNumberParagraphWidth + 10);
            float pageHeight = page.getHeight();

            pageNumberParagraph.setPosition(pageNumberX, pageHeight - 15);
            pageNumberParagraph.drawOn(page);

            // Stop once the whole table has been drawn
            if (!table.hasMoreData()) {
                break;
            }

            // Next page for the overflow
            page = newPage();
        }

        // Adds 80 points below the table's end (30 * 2 + 20), so the next group's title at y - 20
        // keeps a gap.
        return writeInfo.getY() + 30 * 2 + 20;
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
        // The y value threads through the recursion, so each rendered group starts below the
        // previous one; grouped nodes are skipped but their children are still visited.
        for (CategorySummary currentSummary : children) {
            if (!currentSummary.grouped) {
                y = renderGroup(currentSummary, y);
            }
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
        List<Cell> cells = new ArrayList<Cell>();
        Cell cell;
        ReportEntry currentEntry = entry;
        String recordIdString = "";
        String startDateString = "";
        String stopDateString = "";
        String costString = "";

        // Null id and dates become empty text; the totals row from addEntryRows depends on this,
        // since it has neither.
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
        cell.setTextAlignment(Align.RIGHT);
        cells.add(cell);

        //Start Date
        cell = new WrappingCell(cellFont, startDateString, 30);
        cell.setTextAlignment(Align.CENTER);
        cells.add(cell);

        //Stop Date
        cell = new WrappingCell(cellFont, stopDateString, 30);
        cell.setTextAlignment(Align.CENTER);
        cells.add(cell);

        //Duration
        cell = new Cell(cellFont, DateFormats.getDurationFormatter().print(currentEntry.duration.toPeriod()));
        cell.setTextAlignment(Align.CENTER);
        cells.add(cell);

        //Cost
        if (currentEntry.cost != null) {
            costString = NumberFormat.getCurrencyInstance().format(currentEntry.cost);
        }

        cell = new Cell(cellFont, costString);
        cell.setTextAlignment(Align.RIGHT);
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
        cell.setTextAlignment(Align.RIGHT);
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
        // Counting starts at 1, so the second, fourth and later even-numbered entries get the
        // gainsboro shading.
        int index = 1;
        List<ReportEntry> currentSummaryEntries = currentSummary.entries;

        for (ReportEntry entry : currentSummaryEntries) {

            List<Cell> cells = createEntryCells(entry);

            // Shade every second row
            if (index % 2 == 0) {
                for ( Cell elem : cells ) {
                    elem.setBgColor(Color.gainsboro);
                }
            }

            rows.add(cells);
            index += 1;
        }

        // The totals reuse createEntryCells through a fresh entry holding only the group's
        // duration, cost and distance, so the id and date cells come out empty.
        ReportEntry entry = new ReportEntry();
        entry.duration = currentSummary.duration;
        entry.cost = currentSummary.cost;
        entry.distance = currentSummary.distance;

        List<Cell> cells = createEntryCells(entry);

        // Totals row
        for (Cell elem : cells) {
            elem.setBgColor(Color.darkgray);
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
        // The counter is bumped before the page exists, so the number drawn on a page matches its
        // position.
        pageNumber += 1;
        return new Page(this.document, Letter.LANDSCAPE);
    }

    /**
     * Renders a cover page.
     *
     * @throws Exception in case something goes wrong
     */
    private void drawCoverPage() throws Exception {
        page = newPage();

        // Everything on the cover is placed relative to the vertical centre and the logo's
        // half-height.
        int centerVert = (int) (page.getHeight() / 2.0f);

        // Logo in the middle of the page
        Image logo = new Image(this.document, settings.logoStream, ImageType.PNG);
        int heightAdjustment = (int) (logo.getHeight() / 2.0f);
        logo.setPosition((page.getWidth() / 2.0f) - (logo.getWidth() / 2.0f), centerVert - heightAdjustment);
        logo.drawOn(page);

        // Title above the logo
        TextLine applicationTitle = new TextLine(titleFont, settings.exportTitle);
        applicationTitle.setFont(titleFont);
        // The title's top sits 40 points plus its own height above the logo's top edge.
        applicationTitle.setPosition(
                (page.getWidth() / 2.0f) - (applicationTitle.getWidth() / 2.0f),
                centerVert - heightAdjustment - (applicationTitle.getHeight() + 40.0f));
        applicationTitle.drawOn(page);

        TextLine space = new TextLine(subheadingFont);
        space.setText("");

        float spaceParagraphPositionX = page.getWidth() / 2.0f - space.getWidth() / 2.0f;
        float applicationTitleY = applicationTitle.getDestinationY();
        // The empty spacer line is placed 40 points plus the title's height below the title's y.
        float applicationTitlePositionY = applicationTitle.getHeight() + applicationTitleY + 40;

        space.setPosition(spaceParagraphPositionX, applicationTitlePositionY);
        space.drawOn(page);

        // Text lines below the logo
        TextLine periodParagraph = new TextLine(subheadingFont);
        periodParagraph.setText(settings.periodText);
        // The period line starts 40 points below the logo's bottom edge; each following line is 30
        // points plus the previous line's height further down.
        periodParagraph.setPosition(page.getWidth() / 2.0f - periodParagraph.getWidth() / 2.0f, centerVert + heightAdjustment + 40);
        periodParagraph.drawOn(page);

        TextLine headerParagraph = new TextLine(subheadingFont);
        headerParagraph.setText(settings.heading);
        float headerParagraphX = ((page.getWidth() / 2.0f) - (headerParagraph.getWidth() / 2.0f));
        headerParagraph.setPosition(headerParagraphX, periodParagraph.getHeight() + periodParagraph.getDestinationY() + 30.0f);
        headerParagraph.drawOn(page);

        TextLine costParagraph = new TextLine(subheadingFont);
        costParagraph.setText(settings.costLine);
        float costParagraphX = page.getWidth() / 2.0f - costParagraph.getWidth() / 2.0f;
        costParagraph.setPosition(costParagraphX, headerParagraph.getHeight() + headerParagraph.getDestinationY() + 30.0f);
        costParagraph.drawOn(page);

        TextLine distanceParagraph = new TextLine(subheadingFont);
        distanceParagraph.setText(settings.distanceText);
        float distanceParagraphPositionX = page.getWidth() / 2.0f - distanceParagraph.getWidth() / 2.0f;
        distanceParagraph.setPosition(distanceParagraphPositionX, costParagraph.getHeight() + costParagraph.getDestinationY() + 30.0f);
        distanceParagraph.drawOn(page);

        // Website link at the bottom of the page
        TextLine websiteParagraph = new TextLine(cellFont, settings.websiteHost);
        websiteParagraph.setColor(textColor);
        websiteParagraph.setUnderline(true);
        websiteParagraph.setURIAction(settings.websiteUrl);
        // The host text is underlined and carries a URI action, so clicking it opens
        // settings.websiteUrl; it sits 10 points above the bottom edge.
        websiteParagraph.setPosition(page.getWidth() / 2.0f - websiteParagraph.getWidth() / 2.0f, page.getHeight() - websiteParagraph.getHeight() - 10.0f);
        websiteParagraph.drawOn(page);

        TextLine pageNumberParagraph = new TextLine(pageNumberFont, settings.pageHeader + String.valueOf(this.pageNumber));
        pageNumberParagraph.setPosition(page.getWidth() - (pageNumberParagraph.getWidth() + 10), page.getHeight() - 15);
        pageNumberParagraph.drawOn(page);
    }

    /**
     * Creates the header cells of a group table.
     */
    private List<Cell> createHeaderCells() {
        // The nine headers must stay in the order of the cells from createEntryCells and the
        // column widths 0 to 8 set in renderGroup.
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

        headerCell = new Cell(headerFont, settings.startLocationTitle);
        cells.add(headerCell);

        headerCell = new Cell(headerFont, settings.destinationAddressTitle);
        cells.add(headerCell);

        headerCell = new Cell(headerFont, settings.distanceTitle);
        cells.add(headerCell);

        // Header cells get the textColor background with white, centred text.
        for (Cell elem : cells) {
            elem.setBgColor(textColor);
            elem.setTextAlignment(Align.CENTER);
            elem.setBrushColor(Color.white);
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
            // The cover takes page 1; table content starts on a new page at y 40, then the
            // descendants follow from the y returned.
            drawCoverPage();

            page = newPage();

            float y = renderGroup(settings.categorySummary, 40.0f);

            renderGroups(settings.categorySummary.children, y);

            // The document is flushed before the output stream is closed; any exception on the way
            // is printed, and the method returns false.
            document.flush();

            settings.output.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
