/*
 * Runs exports and statistics the way a user does on the calendar activity. The footer and the
 * tree menu open the date-range picker, and its commit leads to the export result dialog, whose
 * files are then opened, shared and parsed. Records sit in the month before the current one, which
 * the picker's back step selects, and around its edges. The checks cover cutting at the range's
 * end, marked categories, per-sheet sums and costs, and file URIs through the FileProvider. They
 * also cover the PDF-viewer fallback and the statistics table before and after a filter. Each test
 * starts a fresh activity with AsyncTasks run inline.
 */
package com.solvador.time.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import com.dravavik.commons.AppResources;
import com.dravavik.commons.treeview.TreeNode;
import com.dravavik.commons.treeview.TreeView;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.DistanceFormatter;
import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.WebViewActivity;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.WayData;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jxl.DateCell;
import jxl.FormulaCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Exports from the tree's footer and menu, the range picker, the export result and the statistics dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobsTest {
    MultiDayCalendarActivity activity;
    TrackingDao db;
    /** The month the picker's back button steps to, and its last day. */
    LocalDate first = new LocalDate().withDayOfMonth(1).minusMonths(1), last = first.plusMonths(1).minusDays(1);

    @Before
    public void setUp() {
        AppPreferences.setCalendarTheme(RuntimeEnvironment.getApplication(), "0");
        // AsyncTasks run on the calling thread, so an export or statistics load has finished by
        // the time a click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the roots it read first (an earlier test's storage folder) for the whole run
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        // The same database helper the activity uses, so records saved here appear in its exports.
        db = ((TimeApplication) activity.getApplication()).getDatabaseHelper();
    }

    static LocalDateTime at(LocalDate day, int hour) {
        // Midnight of the day plus whole hours; e.g. hour 22 gives 22:00, and the next day with
        // hour 2 gives 02:00 after that midnight.
        return day.toLocalDateTime(org.joda.time.LocalTime.MIDNIGHT).plusHours(hour);
    }

    Hdt category(String title, Hdt parent, Float rate) {
        Hdt h = new Hdt();
        h.setTitle(title);
        // A null parent makes the category top-level under key 0; a null rate gives it no cost.
        h.setParent(parent == null ? 0L : parent.getPrimeKey());
        h.setHourlyRate(rate);
        return db.saveHdt(h);
    }

    TimeRecord record(Hdt h, LocalDateTime start, LocalDateTime end) {
        TimeRecord r = new TimeRecord();
        r.setHdtId(h.getPrimeKey());
        r.setStart(start);
        r.setEnd(end);
        // Every record gets a description made of its category and start, so record rows carry
        // text.
        r.setDescription(h.getTitle() + " at " + start);
        return db.saveTimeRecord(r);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T shown(String tag) {
        // Idling before and after executing pending transactions lets posted fragment work run,
        // then whatever the newly attached fragment posts; null is returned when no fragment has
        // the tag.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void click(Fragment f, int id) {
        // Clicks a view inside the fragment and runs what the click posts.
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, float x, float y) {
        // A down and an up at the same point make a tap on the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the category's node in the picker's tree, as a user marks it. */
    static void mark(DateRangePickerFragment picker, Hdt h) {
        TreeView tree = picker.getView().findViewById(R.id.tvMain);
        // Probes a grid of points 20 pixels apart across and 4 apart down the tree until one hits
        // the category's node outside its icon bounds, and taps there.
        for (int y = 0; y < 3000; y += 4) {
            for (int x = 0; x < 1000; x += 20) {
                TreeNode n = tree.findNodeAt(x, y);
                if (n != null && n.getId().equals(h.getPrimeKey()) && (n.getIconBounds() == null || !n.getIconBounds().contains(x, y))) {
                    touch(tree, x, y);
                    return;
                }
            }
        }
        fail("no node for " + h.getTitle());
    }

    /** Footer export of the previous month (the picker's back step), with the given categories marked. */
    ExportResultDialogFragment exportFromFooter(boolean back, Hdt... marked) {
        // The footer's export button opens the picker under EXPORT_DIALOG; after the commit the
        // result dialog is shown under the tag "tag".
        activity.findViewById(R.id.ibtExport).performClick();
        DateRangePickerFragment picker = shown("EXPORT_DIALOG");
        // The back step moves the picker to the previous month, where the tests put their records.
        if (back) click(picker, R.id.m_ibtBack);
        for (Hdt h : marked) mark(picker, h);
        click(picker, R.id.m_bt_TimePickerPopup_Commit);
        return shown("tag");
    }

    /** The rows the export result dialog lists, as the list view would draw them. */
    static List<View> rows(ExportResultDialogFragment result) {
        ListView list = result.getView().findViewById(R.id.m_lvTrips);
        List<View> rows = new ArrayList<>();
        // Each row is built from the adapter with no view to reuse.
        for (int k = 0; k < list.getAdapter().getCount(); k++) rows.add(list.getAdapter().getView(k, null, list));
        return rows;
    }

    /** jxl reads a "[h]:mm:ss" duration below a day back as a time of day. */
    static long minutes(Sheet s, int row) {
        // Example: a 90-minute duration is 5,400,000 ms within the day, and dividing by 60000
        // gives 90.
        return Math.floorMod(((DateCell) s.getCell(4, row)).getDate().getTime(), 86400000L) / 60000;
    }

    static double cost(Sheet s, int row) {
        // Column F holds the cost; an empty cost cell is not a NumberCell, so the callers use this
        // only on rows whose category has a rate.
        return ((NumberCell) s.getCell(5, row)).getValue();
    }

    static LocalDateTime date(Sheet s, int column, int row) {
        // Date cells are read in UTC, so a cell showing 22:00 comes back as 22:00 local time.
        return new LocalDateTime(((DateCell) s.getCell(column, row)).getDate().getTime(), DateTimeZone.UTC);
    }

    static String pdfText(File f) throws Exception {
        try (PDDocument pdf = PDDocument.load(f)) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    static int count(String text, String part) {
        // Pattern.quote takes the part literally, and the limit -1 keeps trailing empty pieces, so
        // pieces minus one counts the occurrences even at the text's end; e.g. "ab ab" split on
        // "ab" gives three pieces, so two.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void exportAllCategoriesOfPickedMonthWithMarkedGroup() throws Exception {
        Hdt work = category("Work", null, 60f), client = category("Client", work, 30f);
        Hdt home = category("Home", null, null), garden = category("Garden", home, 20f);
        TimeRecord plan = record(work, at(first, 9), at(first, 9).plusMinutes(90));
        // Runs from 22:00 on the range's last day to 02:00 the next day, so only 120 minutes fall
        // inside.
        record(client, at(last, 22), at(last.plusDays(1), 2));
        // Lies wholly after the range and is left out of every file.
        record(work, at(last.plusDays(1), 10), at(last.plusDays(1), 11));
        record(garden, at(first.plusDays(9), 8), at(first.plusDays(9), 9));
        WayData way = new WayData();
        way.setTimeRecordId(plan.getPrimeKey());
        way.setDistance(16093.44f);
        db.saveWayData(way);

        // Home is marked, so it loses its own sheet and section while Garden keeps one.
        ExportResultDialogFragment result = exportFromFooter(true, home);
        List<View> rows = rows(result);
        assertEquals(3, rows.size());
        assertEquals("myTimeExport.xls", ((TextView) rows.get(0).findViewById(R.id.tvDocument)).getText().toString());
        // The folder is shown with its leading path cut to "...".
        assertEquals(".../Export", ((TextView) result.getView().findViewById(R.id.tv_folder)).getText().toString());
        File xls = result.files.get(0), pdf = result.files.get(1), html = result.files.get(2);
        assertTrue(xls.getPath().endsWith("myTime/Export/myTimeExport.xls") && pdf.getName().equals("myTimeExport.pdf") && html.getName().equals("myTimeExport.html"));

        // one sheet per category, the marked one left out but its child kept; the range's last day counts up to its end
        Workbook book = Workbook.getWorkbook(xls);
        assertEquals(Arrays.asList("Overall", "Home > Garden", "Work", "Work > Client"), Arrays.asList(book.getSheetNames()));
        Sheet overall = book.getSheet(0);
        // Header, three records and the sum row.
        assertEquals(5, overall.getRows());
        assertEquals(at(last, 22), date(overall, 2, 2));
        assertTrue(overall.getCell(2, 2).getContents().endsWith(" 22:00:00"));
        // The end is cut to the midnight after the last day.
        assertEquals(at(last.plusDays(1), 0), date(overall, 3, 2));
        assertEquals(Arrays.asList(90L, 120L, 60L), Arrays.asList(minutes(overall, 1), minutes(overall, 2), minutes(overall, 3)));
        // Costs 90 (Work, 1.5 h at 60), 60 (Client, 2 h at 30) and 20 (Garden, 1 h at 20).
        assertEquals(90 + 60 + 20, cost(overall, 1) + cost(overall, 2) + cost(overall, 3), 0.001);
        // The sum row adds up the duration column with a formula.
        assertEquals("SUM(E2:E4)", ((FormulaCell) overall.getCell(4, 4)).getFormula());
        Sheet workSheet = book.getSheet("Work");
        assertEquals(4, workSheet.getRows());
        // Column B names the subcategory on a row of Work's sheet, which includes Client's record.
        assertEquals("Client", workSheet.getCell(1, 2).getContents());

        String period = DateTimeFormat.longDate().print(first) + " - " + DateTimeFormat.longDate().print(last);
        String text = pdfText(pdf);
        // Total time is 90 + 120 + 60 = 270 minutes; the distance line comes from the way data,
        // formatted in the active unit.
        assertTrue(text, text.startsWith("myTime export\n" + period + "\nTotal time: 4h 30m\nCost: $170.00\n"
                + new DistanceFormatter(AppPreferences.getActiveUnit(activity)).formatDistance(16093.44f, activity)));
        assertTrue(text.contains("Page 1") && text.contains("Page 2") && text.contains("Home > Garden"));
        // One table header for Overall and one for each of the three sections.
        assertEquals(4, count(text, "Id Start End"));
        assertFalse(text.contains("\nHome\n"));

        String page = new String(Files.readAllBytes(html.toPath()));
        assertTrue(page.contains("<h3 style=\"text-align:center;\">" + period + "</h3>"));
        assertTrue(page.contains("<h3>Home &gt; Garden</h3>") && !page.contains("<h3>Home</h3>"));
        assertEquals(4, count(page, "<table>"));
        assertTrue(page.contains("<td style=\"text-align:right;white-space: nowrap;\">4h 30m</td>"));
    }

    @Test
    public void exportOneCategoryFromItsMenu() throws Exception {
        Hdt work = category("Work", null, 60f), client = category("Client", work, 30f), home = category("Home", null, 10f);
        record(work, at(first, 9), at(first, 10));
        record(client, at(first.plusDays(1), 9), at(first.plusDays(1), 11));
        record(home, at(first.plusDays(2), 9), at(first.plusDays(2), 12));

        TreeViewFragment tree = (TreeViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.treeViewFragment);
        // Opens the node menu directly, then touches the entry whose text is the export-category
        // string.
        tree.onNodeLongClick(work.getPrimeKey());
        ViewGroup menu = (ViewGroup) ((Fragment) shown("a")).getView();
        for (int k = 0; k < menu.getChildCount(); k++) {
            if (((TextView) menu.getChildAt(k)).getText().toString().equals(activity.getString(R.string.ctx_ExportTimeCategory))) {
                touch(menu.getChildAt(k), 1, 1);
            }
        }
        DateRangePickerFragment picker = shown("EXPORT_DIALOG");
        click(picker, R.id.m_ibtBack);
        click(picker, R.id.m_bt_TimePickerPopup_Commit);
        ExportResultDialogFragment result = shown("tag");

        Workbook book = Workbook.getWorkbook(result.files.get(0));
        // A single-category export has no Overall sheet, only the category and its subcategory.
        assertEquals(Arrays.asList("Work", "Work > Client"), Arrays.asList(book.getSheetNames()));
        Sheet sheet = book.getSheet(0);
        // Header, Work's own one-hour record, Client's two-hour record and the sum.
        assertEquals(4, sheet.getRows());
        assertEquals(Arrays.asList(60L, 120L), Arrays.asList(minutes(sheet, 1), minutes(sheet, 2)));
        // Work's 1 h at 60 plus Client's 2 h at 30, both 60.
        assertEquals(60 + 60, cost(sheet, 1) + cost(sheet, 2), 0.001);
        String text = pdfText(result.files.get(1));
        assertTrue(text.contains("Total time: 3h 0m") && !text.contains("Home"));
        assertFalse(new String(Files.readAllBytes(result.files.get(2).toPath())).contains("Home"));
    }

    @Test
    public void openExportedFiles() throws Exception {
        // With no records the files are still written, and the workbook holds only its Overall
        // sheet.
        ExportResultDialogFragment result = exportFromFooter(false);
        List<View> rows = rows(result);

        rows.get(0).performClick();
        Intent excel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, excel.getAction());
        assertEquals("application/vnd.ms-excel", excel.getType());
        // The file is handed out as a content URI under the app's FileProvider authority, not as a
        // path.
        assertEquals(Uri.parse("content://com.solvador.time.fileprovider/myTime/Export/myTimeExport.xls"), excel.getData());
        // the viewer reads the file through the provider
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(excel.getData())) {
            assertEquals(1, Workbook.getWorkbook(in).getNumberOfSheets());
        }

        // Registers an activity that handles viewing PDFs, so the PDF row can resolve a viewer.
        ComponentName reader = new ComponentName("com.adobe.reader", "com.adobe.reader.Viewer");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(reader, pdf);
        rows.get(1).performClick();
        // With a viewer present, the PDF is offered through a chooser that wraps the view intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("content://com.solvador.time.fileprovider/myTime/Export/myTimeExport.pdf"), view.getData());

        rows.get(2).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView webView = screen.findViewById(R.id.activity_webview_webview);
        // The HTML opens in the app's own WebView screen, which loads the file by its absolute
        // path.
        assertEquals("file:///" + result.files.get(2).getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());

        // no PDF viewer: the store page of the configured reader is offered
        shadowOf(activity.getPackageManager()).removeActivity(reader);
        rows.get(1).performClick();
        // The question comes as a YesNoDialogFragment; its OK button leads to the store link.
        Fragment ask = shown("YesNoDialogFragment");
        ask.getView().findViewById(AppResources.Ids.btOk).performClick();
        assertEquals(Uri.parse("market://details?id=com.adobe.reader"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareExportedFiles() throws Exception {
        ExportResultDialogFragment result = exportFromFooter(false);
        // The share button sends all three files at once, with read permission granted on their
        // URIs, in the order of the result's file list.
        click(result, R.id.m_ibTrips_createNew);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        for (int k = 0; k < 3; k++) {
            assertEquals("content://com.solvador.time.fileprovider/myTime/Export/" + result.files.get(k).getName(), uris.get(k).toString());
        }
    }

    static List<String> table(StatsDialogFragment stats) {
        TableLayout t = stats.getView().findViewById(R.id.statsTable);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < t.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) t.getChildAt(r);
            StringBuilder sb = new StringBuilder();
            // Cells from the second onward are joined with "|", leaving out each row's first
            // child; the sum line from the title view is added last.
            for (int c = 1; c < row.getChildCount(); c++) sb.append(((TextView) row.getChildAt(c)).getText()).append(c + 1 < row.getChildCount() ? "|" : "");
            rows.add(sb.toString());
        }
        rows.add(((TextView) stats.getView().findViewById(R.id.m_tvStats_Title)).getText().toString());
        return rows;
    }

    @Test
    public void statisticsAllTimeThenFiltered() throws Exception {
        Hdt work = category("Work", null, 60f), client = category("Client", work, 30f), home = category("Home", null, null);
        record(work, at(first, 9), at(first, 9).plusMinutes(90));
        // Runs from 09:00 the day before the range to 10:00 on its first day: 25 hours in the
        // all-time view.
        record(home, at(first, 9).minusDays(1), at(first, 10));
        record(client, at(last, 22), at(last.plusDays(1), 2));
        record(work, at(last.plusDays(1), 10), at(last.plusDays(1), 11));

        activity.findViewById(R.id.ibtStats).performClick();
        StatsDialogFragment stats = shown("STATS_DIALOG");
        // All time: 1500 + 240 + 150 = 1890 minutes; Home 1500/1890 = 79.37%, Client 240 min =
        // 12.70%, Work 150 min = 7.94%; costs are 4 h at 30 = 120 and 2.5 h at 60 = 150, with rows
        // largest first.
        assertEquals(Arrays.asList("Home|25h 0m|$0.00|79.37%", "Client|4h 0m|$120.00|12.70%", "Work|2h 30m|$150.00|7.94%",
                "Sum: 31h 30m | $270.00"), table(stats));
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Both charts are measured, laid out and drawn on a 400-pixel square bitmap, so drawing
        // them with data must not throw.
        for (int id : new int[] {R.id.statsMain, R.id.barChart}) {
            View chart = stats.getView().findViewById(id);
            chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, 400, 400);
            chart.draw(new Canvas(bitmap));
        }

        // last month without Home: the last day counts up to midnight, the next day not at all
        click(stats, R.id.m_btFilter);
        DateRangePickerFragment picker = shown("StatsDialogFragment");
        click(picker, R.id.m_ibtBack);
        mark(picker, home);
        click(picker, R.id.m_bt_TimePickerPopup_Commit);
        // Filtered: Client 120 min and Work 90 min of 210, giving 57.14% and 42.86%; the next
        // day's Work hour is outside the range.
        assertEquals(Arrays.asList("Client|2h 0m|$60.00|57.14%", "Work|1h 30m|$90.00|42.86%", "Sum: 3h 30m | $150.00"), table(stats));

        // reopening shows the same range and marks
        click(stats, R.id.m_btFilter);
        picker = shown("StatsDialogFragment");
        assertEquals(DateTimeFormat.longDate().print(last), ((TextView) picker.getView().findViewById(R.id.m_etEndDate)).getText().toString());
        click(picker, R.id.m_bt_TimePickerPopup_Commit);
        // Two category rows plus the sum line: the kept range and marks still filter.
        assertEquals(3, table(stats).size());
    }

    @Test
    public void rangePickerStepsByMonthAndReturnsTheChosenDays() throws Exception {
        LocalDateTime[] range = new LocalDateTime[2];
        // The picker opens on the start's day and ends the range at that month's last day.
        DateRangePickerFragment picker = DateRangePickerFragment.newInstance(new LocalDateTime(2024, 1, 15, 10, 30), null, "t");
        picker.setOnRangeSelectedListener((start, end, filter) -> {
            range[0] = start;
            range[1] = end;
            assertNull(filter);
        });
        picker.show(activity.getSupportFragmentManager(), "R");
        shown("R");
        TextView startText = picker.getView().findViewById(R.id.m_etStartDate), endText = picker.getView().findViewById(R.id.m_etEndDate);
        assertEquals(Arrays.asList("January 15, 2024", "January 31, 2024"), Arrays.asList(startText.getText().toString(), endText.getText().toString()));
        // Forward steps to the whole next month, its leap day included; back twice lands a month
        // before the first one.
        click(picker, R.id.m_ibtForward);
        assertEquals(Arrays.asList("February 1, 2024", "February 29, 2024"), Arrays.asList(startText.getText().toString(), endText.getText().toString()));
        click(picker, R.id.m_ibtBack);
        click(picker, R.id.m_ibtBack);
        assertEquals(Arrays.asList("December 1, 2023", "December 31, 2023"), Arrays.asList(startText.getText().toString(), endText.getText().toString()));
        click(picker, R.id.m_bt_TimePickerPopup_Commit);
        // Both ends are returned as midnights, the end on the last day itself rather than the day
        // after.
        assertEquals(new LocalDateTime(2023, 12, 1, 0, 0), range[0]);
        assertEquals(new LocalDateTime(2023, 12, 31, 0, 0), range[1]);

        picker = DateRangePickerFragment.newInstanceWithFilter(null, null, null, "t");
        picker.show(activity.getSupportFragmentManager(), "R2");
        shown("R2");
        click(picker, R.id.m_ibtForward);
        // Current returns to this month, whose last day ends the range.
        click(picker, R.id.m_ibtCurrent);
        LocalDate month = new LocalDate().withDayOfMonth(1);
        assertEquals(DateTimeFormat.longDate().print(month.plusMonths(1).minusDays(1)),
                ((TextView) picker.getView().findViewById(R.id.m_etEndDate)).getText().toString());
        // Even without a filter passed in, the tree gets a non-null set of cancelled ids.
        assertNotNull(((TreeView) picker.getView().findViewById(R.id.tvMain)).getCancelledIds());
    }
}
