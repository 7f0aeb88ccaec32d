/*
 * Base for tests of the calendar's category tree. Before each test a calendar activity is built,
 * and its database helper and tree view are kept for the helpers. Each helper that acts on the UI
 * drains the main looper afterwards, so posted work and fragment commits are done before the test
 * checks the screen. Nodes are found by a breadth-first walk over the tree's private root list,
 * and categories and records can also be written straight to the database.
 */
package com.solvador.time.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import com.dravavik.commons.dialog.ItemListDialog;
import com.dravavik.commons.treeview.TreeNode;
import com.dravavik.commons.treeview.TreeView;
import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The calendar with its category tree in the drawer, and what a user's finger does there. */
abstract class TreeJobs {
    MultiDayCalendarActivity act;
    TimeDataDao db;
    TreeView tree;

    @Before
    public void openCalendar() {
        // The theme preference is written before the activity is built, so the activity's setup
        // already reads the value "0".
        com.dravavik.commons.util.AppPreferences.setCalendarTheme(RuntimeEnvironment.getApplication(), "0");
        act = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        idle();
        db = ((TimeApplication) act.getApplication()).getDatabaseHelper();
        tree = act.findViewById(R.id.tvMain);
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so work that a click or a transaction posts is
        // done before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Fragment> T shown(String tag) {
        // Queued fragment transactions are committed first and whatever they post is then run, so
        // a dialog just asked for can be found by its tag. With no fragment under the tag the
        // result is null, and a wrong type fails as a ClassCastException at the caller's
        // assignment.
        act.getSupportFragmentManager().executePendingTransactions();
        idle();
        @SuppressWarnings("unchecked") T f = (T) act.getSupportFragmentManager().findFragmentByTag(tag);
        return f;
    }

    void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Picks a menu entry as a finger would: down and up on the item's row. */
    void pick(int titleRes) {
        ItemListDialog menu = shown("a");
        ViewGroup items = (ViewGroup) menu.getView();
        String title = act.getString(titleRes);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            if (title.equals(item.getText().toString())) {
                item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @SuppressWarnings("unchecked")
    List<TreeNode> roots() throws Exception {
        Field f = TreeView.class.getDeclaredField("rootNodes");
        f.setAccessible(true);
        return (List<TreeNode>) f.get(tree);
    }

    TreeNode node(String title) throws Exception {
        // A breadth-first walk over one growing copy: the loop re-reads size, and each visited
        // node's children are appended behind the rest, so roots A and B with a child C under A
        // are checked as A, B, C. The first node whose text equals title is returned, or null when
        // none does.
        List<TreeNode> open = new ArrayList<>(roots());
        for (int i = 0; i < open.size(); i++) {
            if (title.equals(open.get(i).getText())) return open.get(i);
            open.addAll(open.get(i).getChildren());
        }
        return null;
    }

    /** Touches the tree at a node (a press sets the point the tree's click and long-click read). */
    void touch(TreeNode n, boolean onIcon) {
        float x = onIcon ? n.getIconBounds().centerX() : n.getBounds().centerX();
        float y = onIcon ? n.getIconBounds().centerY() : n.getBounds().centerY();
        long t = SystemClock.uptimeMillis();
        tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The gesture ends in CANCEL rather than UP, so the caller chooses afterwards whether a
        // click or a long click acts at the stored point.
        tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x, y, 0));
    }

    void longPress(String title) throws Exception {
        touch(node(title), false);
        tree.performLongClick();
        idle();
    }

    /** Types digits into a number field through the numeric input dialog its touch opens. */
    void number(View root, int field, String digits) {
        View f = root.findViewById(field);
        f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        View pad = ((Fragment) shown("NumericInputDialogFragment")).getView();
        // Four backspaces first clear up to four characters the pad already holds, so the typed
        // digits replace the value instead of adding to it.
        for (int k = 0; k < 4; k++) click(pad, R.id.anti_theft_t9_key_backspace);
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its index in KEYS, so '7' presses the key for
            // 7; any other character gives an index outside the array and throws.
            click(pad, KEYS[c - '0']);
        }
        click(pad, R.id.btOk);
    }

    static final int[] KEYS = {R.id.anti_theft_t9_key_0, R.id.anti_theft_t9_key_1, R.id.anti_theft_t9_key_2,
            R.id.anti_theft_t9_key_3, R.id.anti_theft_t9_key_4, R.id.anti_theft_t9_key_5, R.id.anti_theft_t9_key_6,
            R.id.anti_theft_t9_key_7, R.id.anti_theft_t9_key_8, R.id.anti_theft_t9_key_9};

    /** Fills the category dialog shown under tag and commits it. */
    CategoryDialogFragment save(String tag, String title, String maxHours, Boolean isDefault) {
        CategoryDialogFragment d = shown(tag);
        View v = d.getView();
        // A null argument leaves that field as the dialog filled it. The title is set on the input
        // directly and the hours are typed through the pad.
        if (title != null) d.titleInput.setText(title);
        if (maxHours != null) number(v, R.id.m_etCategoryMaxHours, maxHours);
        if (isDefault != null) ((CheckBox) v.findViewById(R.id.m_cbDefaultHdt)).setChecked(isDefault);
        click(v, R.id.m_btCommit_hdt);
        return d;
    }

    Hdt hdt(String title, Long parent, Float maxHours) {
        Hdt h = new Hdt();
        h.setTitle(title);
        h.setParent(parent);
        h.setMaxHours(maxHours);
        h = db.saveHdt(h);
        act.refreshUi();
        idle();
        return h;
    }

    TimeRecord record(Hdt h, LocalDateTime start, int hours) {
        TimeRecord r = new TimeRecord();
        r.setHdtId(h.getPrimeKey());
        r.setStart(start);
        // The end is start plus whole hours, so a 9:00 start with 2 hours ends at 11:00; unlike
        // hdt(), nothing refreshes the screen afterwards.
        r.setEnd(start.plusHours(hours));
        return db.saveTimeRecord(r);
    }

    TimeRecord record(Hdt h) {
        return record(h, new LocalDateTime(2026, 3, 2, 9, 0), 2);
    }

    String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

}
