/*
 * Drives a category's info dialog and its daily-pause dialogs through the tree's long-press menu,
 * using helpers inherited from TreeJobs such as hdt, record, longPress, pick, shown, click, text,
 * idle, db and act. Each test builds categories, opens a dialog by its fragment tag, and checks
 * both the rendered views and the rows stored in db. The pause helpers below fill and read the
 * dialogs, so the tests can state ranges as plain "HH:mm-HH:mm" strings.
 */
package com.solvador.time.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.solvador.time.R;
import com.solvador.time.entities.Hdt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A category's info and its daily pauses, from the tree's node menu; the pause rules. */
@RunWith(RobolectricTestRunner.class)
public class PauseAndInfoJobsTest extends TreeJobs {

    @Test
    public void categoryInfoMonthTotalsAndTargetAgainstActual() throws Exception {
        // The 4f passed here is what the info dialog later shows as 4h 0m in tv_soll.
        Hdt work = hdt("Work", 0L, 4f);
        Hdt sub = hdt("Sub", work.getPrimeKey(), null);
        // The 15th at 09:00 keeps both this record and the next day's inside the current month
        // whatever today's date is, and minusMonths(1) lands squarely in the previous month.
        LocalDateTime mid = new LocalDateTime().withDayOfMonth(15).withMillisOfDay(0).plusHours(9);
        record(work, mid, 2);
        record(sub, mid.plusDays(1), 1);
        record(work, mid.minusMonths(1), 3);
        longPress("Work");
        pick(R.string.ctx_hdtinfo);
        Fragment info = shown("INFO_DIALOG");
        // The month total counts the child's record too: 2h on Work plus 1h on Sub gives 3h, while
        // last month's 3h is left out.
        assertEquals("3h 0m", text(info, R.id.tv_monthlysum));
        // The overall sum is 2 + 1 + 3 = 6h and the difference is target minus sum, 4 - 6 = -2h;
        // here the sum, 6h against a 4h target, is drawn in red.
        assertEquals("6h 0m", text(info, R.id.tv_sum));
        assertEquals("4h 0m", text(info, R.id.tv_soll));
        assertEquals("-2h 0m", text(info, R.id.tv_diff));
        assertEquals(Color.RED, ((TextView) info.getView().findViewById(R.id.tv_sum)).getCurrentTextColor());
        // Back steps to the previous month, which holds only the 3h record; the header ends with
        // that month's year, which differs from the current one in January.
        click(info.getView(), R.id.m_ibtBack);
        assertEquals("3h 0m", text(info, R.id.tv_monthlysum));
        assertTrue(text(info, R.id.tv_currentmonth).endsWith(" " + mid.minusMonths(1).getYear()));
        // Two steps forward land on next month, which has no records, and a zero total renders as
        // "0m" with no hours part.
        click(info.getView(), R.id.m_ibtForward);
        click(info.getView(), R.id.m_ibtForward);
        assertEquals("0m", text(info, R.id.tv_monthlysum));
    }

    /** Sets the pause dialog under tag NEW_PAUSE to start-end (hours, minutes) and commits it. */
    PauseEditDialog pause(int sh, int sm, int eh, int em) {
        // Both new and edited pauses are found under NEW_PAUSE; returning the instance lets
        // callers check whether commit closed it.
        PauseEditDialog d = shown("NEW_PAUSE");
        d.startPicker.setCurrentHour(sh);
        d.startPicker.setCurrentMinute(sm);
        d.endPicker.setCurrentHour(eh);
        d.endPicker.setCurrentMinute(em);
        click(d.getView(), R.id.m_bt_Commit);
        return d;
    }

    /**
     * Renders each adapter position afresh and joins start and end text, so assertions compare the
     * list's order and formatting as shown.
     */
    List<String> pauses(Fragment list) {
        ListView lv = list.getView().findViewById(R.id.m_lvPauses);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(((TextView) row.findViewById(R.id.tvPauseStart)).getText() + "-" + ((TextView) row.findViewById(R.id.tvPauseEnd)).getText());
        }
        return rows;
    }

    /**
     * Builds the row view for pos through the adapter; the tests click or long-click it to edit or
     * delete that pause.
     */
    View pauseRow(Fragment list, int pos) {
        ListView lv = list.getView().findViewById(R.id.m_lvPauses);
        return lv.getAdapter().getView(pos, null, lv);
    }

    @Test
    public void listAddEditDeleteDailyPauses() throws Exception {
        Hdt work = hdt("Work", 0L, null);
        longPress("Work");
        pick(R.string.ctx_Pause);
        Fragment list = shown("PAUSE_DIALOG");
        click(list.getView(), R.id.m_ibTimerecord_list_createNew);
        pause(12, 0, 12, 30);
        click(list.getView(), R.id.m_ibTimerecord_list_createNew);
        pause(9, 45, 10, 0);
        // Rows sort by start time even though 12:00 was added first.
        assertEquals(Arrays.asList("09:45-10:00", "12:00-12:30"), pauses(list));
        // Starts are stored as minutes after midnight, 9 × 60 + 45 = 585, and the query also
        // returns the 09:45 pause first.
        assertEquals(585L, (long) db.findPausesByHdtId(work.getPrimeKey()).get(0).getStart());

        // a tap edits; the pause may keep overlapping its own old range
        pauseRow(list, 1).performClick();
        idle();
        pause(12, 15, 13, 0);
        assertEquals(Arrays.asList("09:45-10:00", "12:15-13:00"), pauses(list));
        // Still two rows, so committing an edit updates the tapped pause instead of adding one.
        assertEquals(2, db.findPausesByHdtId(work.getPrimeKey()).size());

        // a long press deletes (soft); with none left the hint shows
        for (String left : new String[] {"12:15-13:00", ""}) {
            pauseRow(list, 0).performLongClick();
            idle();
            pick(R.string.timereocrd_list_contextmenu_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(left, String.join("", pauses(list)));
        }
        // With the list empty the tv_pause_manual hint becomes visible.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.tv_pause_manual).getVisibility());
        assertEquals(0, db.findPausesByHdtId(work.getPrimeKey()).size());
        // Deleted pauses drop out of findPausesByHdtId, yet id 1, the first pause saved, can still
        // be read by id, with _version at 2.
        assertEquals(2L, (long) db.findPauseById(1L)._version);
    }

    @Test
    public void pausesMustStartBeforeTheyEndAndNotOverlap() throws Exception {
        Hdt work = hdt("Work", 0L, null);
        Hdt home = hdt("Home", 0L, null);
        longPress("Work");
        pick(R.string.ctx_Pause);
        Fragment list = shown("PAUSE_DIALOG");
        click(list.getView(), R.id.m_ibTimerecord_list_createNew);
        pause(12, 0, 13, 0);
        // Each entry is tried against the stored 12:00-13:00: the first two end before they start
        // or have zero length; the rest enclose it, lie inside it, end at its 12:00 start, or
        // start at 12:59.
        int[][] refused = {{13, 0, 12, 0}, {12, 30, 12, 30}, {11, 0, 14, 0}, {12, 15, 12, 45}, {11, 0, 12, 0}, {12, 59, 14, 0}};
        // Opened once only; a refused commit keeps the same dialog up for the next try.
        click(list.getView(), R.id.m_ibTimerecord_list_createNew);
        for (int k = 0; k < refused.length; k++) {
            int[] r = refused[k];
            // the dialog stays open with an alert; ends touching count as overlapping
            assertTrue(pause(r[0], r[1], r[2], r[3]).isAdded());
            assertEquals(1, db.findPausesByHdtId(work.getPrimeKey()).size());
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // The first two cases get the invalid-time title, and the overlap cases get the
            // invalid-pause title.
            assertEquals(act.getString(k < 2 ? R.string.dialog_invalidTimeConfiguraiton_title : R.string.invalid_pause_configuration_title),
                    shadowOf(alert).getTitle().toString());
            alert.dismiss();
        }
        // Starting at 13:01, one minute after the stored end, is accepted.
        pause(13, 1, 14, 0);
        assertEquals(2, db.findPausesByHdtId(work.getPrimeKey()).size());
        // another category's pauses do not count
        PauseEditDialog.newInstanceForHdt(home.getPrimeKey()).show(act.getSupportFragmentManager(), "NEW_PAUSE");
        pause(12, 0, 13, 0);
        assertEquals(1, db.findPausesByHdtId(home.getPrimeKey()).size());
    }

}
