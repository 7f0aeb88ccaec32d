/*
 * Builds categories and records straight in the app's database, runs ExportBuilder over one month
 * and reads back its three files: the workbook with jxl, the PDF with PDFBox's text stripper, and
 * the HTML page as plain text. The assertions pin down how records are cut at the range's edges
 * and how durations and costs add up per sheet and section. They also check that marked categories
 * drop their own section, that user text is escaped, and that a page that cannot be written leaves
 * the other files intact.
 */
package com.solvador.time.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.dravavik.commons.util.StorageUtils;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.WayData;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The export's rules: the range's limits, durations and costs per group, and marked (grouped) categories. */
@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {
    /**
     * The Robolectric application and its database helper, through which every category, record
     * and export in these tests goes.
     */
    Context context = RuntimeEnvironment.getApplication();
    TrackingDao db = ((TimeApplication) context).getDatabaseHelper();

    /**
     * A null parent makes the category top-level under key 0; a null rate leaves it without cost.
     */
    Hdt category(String title, Hdt parent, Float rate) {
        Hdt h = new Hdt();
        h.setTitle(title);
        h.setParent(parent == null ? 0L : parent.getPrimeKey());
        h.setHourlyRate(rate);
        return db.saveHdt(h);
    }

    TimeRecord record(Hdt h, LocalDateTime start, LocalDateTime end) {
        TimeRecord r = new TimeRecord();
        r.setHdtId(h.getPrimeKey());
        r.setStart(start);
        r.setEnd(end);
        return db.saveTimeRecord(r);
    }

    /** March 2024 as the tree's menus export it: the picked last day plus one. */
    List<File> export(Set<Long> groups, boolean subcategories, Long categoryId) {
        // The files come back in the order workbook, PDF, HTML, as the tests index them; the end
        // passed is the midnight after the last day, so a record running past that midnight is cut
        // there.
        return new ExportBuilder(context, db, new LocalDateTime(2024, 3, 1, 0, 0), new LocalDateTime(2024, 3, 31, 0, 0).plusDays(1),
                groups, "myTimeExport", subcategories).export(categoryId).getFiles();
    }

    static long seconds(Sheet s, int row) {
        // Column E holds the duration, which jxl returns as a date for anything under a day; the
        // remainder modulo a day's 86400000 ms, divided by 1000, gives its seconds, e.g. 1h 30m
        // 59s gives 5459.
        return Math.floorMod(((DateCell) s.getCell(4, row)).getDate().getTime(), 86400000L) / 1000;
    }

    static String html(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void recordsAreCutToTheRangeAndSummedPerGroup() throws Exception {
        Hdt work = category("Work", null, 60f), client = category("Client", work, 30f), home = category("Home", null, null);
        // Starts an hour before the range and ends an hour into it, so only 3600 seconds count;
        // the last record lies wholly after the range and is left out.
        record(work, new LocalDateTime(2024, 2, 29, 23, 0), new LocalDateTime(2024, 3, 1, 1, 0));
        record(client, new LocalDateTime(2024, 3, 10, 9, 0), new LocalDateTime(2024, 3, 10, 10, 30, 59));
        // Crosses the range's end by half an hour, leaving 1800 seconds.
        record(home, new LocalDateTime(2024, 3, 31, 23, 30), new LocalDateTime(2024, 4, 1, 0, 30));
        record(work, new LocalDateTime(2024, 4, 1, 8, 0), new LocalDateTime(2024, 4, 1, 9, 0));

        List<File> files = export(new HashSet<Long>(), true, null);
        Workbook book = Workbook.getWorkbook(files.get(0));
        assertEquals(Arrays.asList("Overall", "Home", "Work", "Work > Client"), Arrays.asList(book.getSheetNames()));
        Sheet overall = book.getSheet(0);
        // Header, three records and the sum row.
        assertEquals(5, overall.getRows());
        assertEquals(new LocalDateTime(2024, 3, 1, 0, 0), new LocalDateTime(((DateCell) overall.getCell(2, 1)).getDate().getTime(), DateTimeZone.UTC));
        assertEquals(Arrays.asList(3600L, 5459L, 1800L), Arrays.asList(seconds(overall, 1), seconds(overall, 2), seconds(overall, 3)));
        // cost counts whole minutes; no rate, no cost
        assertEquals(60.0, ((NumberCell) overall.getCell(5, 1)).getValue(), 0.001);
        // Client's 1h 30m 59s is charged as 90 whole minutes at 30 per hour, giving 45 rather than
        // about 45.49.
        assertEquals(45.0, ((NumberCell) overall.getCell(5, 2)).getValue(), 0.001);
        assertEquals(CellType.EMPTY, overall.getCell(5, 3).getType());
        assertEquals("SUM(F2:F4)", ((jxl.FormulaCell) overall.getCell(5, 4)).getFormula());
        // Work's sheet holds its own record and Client's (header, two rows, sum), because
        // subcategories are included; Client's holds only one.
        assertEquals(4, book.getSheet("Work").getRows());
        assertEquals(3, book.getSheet("Work > Client").getRows());

        String page = html(files.get(2));
        assertTrue(page.contains("<h3 style=\"text-align:center;\">March 1, 2024 - March 31, 2024</h3>"));
        // Total 60 + 90 + 30 = 180 minutes; cost 60 + 45 = 105, with Home adding none.
        assertTrue(page.contains("<h3 style=\"text-align:center;\">Total time: 3h 0m</h3><h3 style=\"text-align:center;\">Cost: $105.00</h3>"));
        String sum = "<td style=\"text-align:right;white-space: nowrap;\">";
        assertTrue(page.contains("<h3>Work</h3>") && page.contains(sum + "2h 30m</td>" + sum + "$105.00</td>"));
        assertTrue(page.contains(sum + "1h 30m</td>" + sum + "$45.00</td>"));
        try (PDDocument pdf = PDDocument.load(files.get(1))) {
            String text = new PDFTextStripper().getText(pdf);
            // The whole text is passed as the message, so a failure shows what the stripper
            // produced.
            assertTrue(text, text.contains("March 1, 2024 - March 31, 2024\nTotal time: 3h 0m\nCost: $105.00"));
            assertTrue(text.contains("\n2h 30m $105.00\nWork > Client\n") && text.contains("\n1h 30m $45.00\nHome\n"));
        }

        // one category without its subcategories' records: "Overall" holds them, the category's own sheet not
        book = Workbook.getWorkbook(export(new HashSet<Long>(), false, work.getPrimeKey()).get(0));
        // Overall: header, two records and sum make 4 rows; Work: header, its own 3600-second
        // record and sum make 3.
        assertEquals(Arrays.asList("Overall", "Work", "Work > Client"), Arrays.asList(book.getSheetNames()));
        assertEquals(Arrays.asList(4, 3, 3), Arrays.asList(book.getSheet(0).getRows(), book.getSheet(1).getRows(), book.getSheet(2).getRows()));
        assertEquals(3600L, seconds(book.getSheet(1), 1));
    }

    @Test
    public void markedCategoriesGetNoSectionButTheirChildrenDo() throws Exception {
        Hdt work = category("Work", null, 60f), client = category("Client", work, null), sub = category("Sub", client, 10f);
        Hdt home = category("Home", null, null);
        // Seventy half-hour records an hour apart, enough to spread the PDF table over several
        // pages.
        for (int k = 0; k < 70; k++) {
            record(sub, new LocalDateTime(2024, 3, 2, 8, 0).plusHours(k), new LocalDateTime(2024, 3, 2, 8, 30).plusHours(k));
        }
        record(home, new LocalDateTime(2024, 3, 20, 8, 0), new LocalDateTime(2024, 3, 20, 9, 0));

        // Work and Client are marked, so neither gets a sheet or section, while their child Sub
        // keeps one titled with the whole path.
        List<File> files = export(new HashSet<Long>(Arrays.asList(work.getPrimeKey(), client.getPrimeKey())), true, null);
        assertEquals(Arrays.asList("Overall", "Home", "Work > Client > Sub"), Arrays.asList(Workbook.getWorkbook(files.get(0)).getSheetNames()));
        // Header, 70 records and the sum row.
        assertEquals(72, Workbook.getWorkbook(files.get(0)).getSheet(2).getRows());

        String page = html(files.get(2));
        assertTrue(page.contains("<div style=\"margin-left:75px;\"><h3>Work &gt; Client &gt; Sub</h3>"));
        assertFalse(page.contains("<h3>Work</h3>") || page.contains("<h3>Work &gt; Client</h3>"));

        // the long tables go on over further pages, each numbered
        try (PDDocument pdf = PDDocument.load(files.get(1))) {
            String text = new PDFTextStripper().getText(pdf);
            int pages = pdf.getNumberOfPages();
            assertTrue(pages >= 4);
            PDFTextStripper onePage = new PDFTextStripper();
            // Strips one page at a time so that each page number is looked for on its own page.
            for (int n = 1; n <= pages; n++) {
                onePage.setStartPage(n);
                onePage.setEndPage(n);
                assertTrue("page " + n, onePage.getText(pdf).contains("Page " + n + "\n"));
            }
            assertTrue(text.contains("Work > Client > Sub") && !text.contains("\nWork\n") && !text.contains("\nWork > Client\n"));
        }
    }

    @Test
    public void pageEscapesUserTextAndReportsAFileItCannotWrite() throws Exception {
        // Title, description, record text, address and both way addresses all carry markup
        // characters, so every field the page prints is checked for escaping.
        Hdt h = category("R&D <i>", null, null);
        h.setDescription("\"plans\" <b>");
        db.saveHdt(h);
        TimeRecord r = record(h, new LocalDateTime(2024, 3, 4, 9, 0), new LocalDateTime(2024, 3, 4, 10, 0));
        r.setDescription("<script>x()</script>\nnext");
        db.saveTimeRecord(r);
        TimeLocation place = new TimeLocation(48.2, 16.3);
        place.setAddressLine("1 <Main> St");
        place.setTimeRecordId(r.getPrimeKey());
        db.saveTimeLocation(place);
        WayData way = new WayData();
        way.setTimeRecordId(r.getPrimeKey());
        way.setStartAdress("A & B");
        way.setDestinationAdress("<C>");
        db.saveWayData(way);

        String page = html(export(new HashSet<Long>(), true, null).get(2));
        assertTrue(page.contains("<h3>R&amp;D &lt;i&gt;</h3><p>&quot;plans&quot; &lt;b&gt;</p>"));
        // The record's line break is kept as <br> while its tags are escaped.
        assertTrue(page.contains("<td>&lt;script&gt;x()&lt;/script&gt;<br>next</td><td >1 &lt;Main&gt; St</td><td >A &amp; B</td><td >&lt;C&gt;</td>"));
        assertFalse(page.contains("<script>") || page.contains("<i>") || page.contains("<b>"));

        // a folder where the page should go: the other files are still written, and the page's writer says it failed
        File blocked = new File(StorageUtils.getExternalDir("myTime/Export"), "myTimeExport.html");
        // The export earlier in this test wrote the page here; deleting it first lets mkdirs put a
        // folder in its place.
        blocked.delete();
        blocked.mkdirs();
        // Two sheets: Overall and the one category.
        assertEquals(2, Workbook.getWorkbook(export(new HashSet<Long>(), true, null).get(0)).getNumberOfSheets());
        CategorySummary sum = new CategorySummary();
        sum.category = h;
        // A document built by hand for the one category, so the page writer can be called on its
        // own with the blocked path.
        ExportDocument document = new ExportDocument(context, sum, new File(context.getCacheDir(), "a.pdf"), new LocalDateTime(2024, 3, 1, 0, 0), new LocalDateTime(2024, 3, 31, 0, 0));
        assertFalse(new HtmlExporter(context, document).exportToFile(blocked));
    }
}
