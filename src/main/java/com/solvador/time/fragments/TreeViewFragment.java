/*
 * Shows the category (Hdt) tree loaded from the database, with a footer holding buttons for a new
 * top-level category, export and statistics. Long-clicking a node stores its id in selectedHdtId
 * and opens the node menu; long-clicking the background clears that id and opens a two-item menu.
 * Both menus send the chosen action code to handleMenuAction, which branches on whether an id is
 * selected. Before each node menu opens, the stopwatch item's title and icon are switched by
 * checking whether the TimerController's running record belongs to that node. Exports run an
 * ExportBuilder on an AsyncTask behind a progress dialog and then list the produced files.
 */
package com.solvador.time.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.export.ExportBuilder;
import com.solvador.time.fragments.timerecord.LocationTimeRecordPopup;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.notification.RunningTimerInfo;
import com.solvador.time.notification.TimerController;
import com.dravavik.commons.dialog.ItemListDialog;
import com.dravavik.commons.dialog.ListItem;
import com.dravavik.commons.dialog.ProgressDialogFragment;
import com.dravavik.commons.dialog.YesNoDialogFragment;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.treeview.TreeView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDateTime;

/**
 * Diese Fragment enthält die Treeview und einen Footer.
 */
public class TreeViewFragment extends DatabaseFragment implements TreeView.TreeViewCallback {

    /**
     * Action codes handed to createItem and matched in handleMenuAction, so they must stay
     * distinct within a menu; MENU_NEW_CATEGORY and MENU_TIME_LIST are handled only when no node
     * is selected.
     */
    private final int MENU_START_STOPWATCH = 0;
    private final int MENU_EXPORT = 1;
    private final int MENU_DELETE = 2;
    private final int MENU_CREATE_CATEGORY = 3;
    private final int MENU_EDIT = 4;
    private final int MENU_CREATE_TIME = 5;
    private final int MENU_SHOW_TIME = 6;
    private final int MENU_NEW_CATEGORY = 7;
    private final int MENU_TIME_LIST = 123;
    private final int MENU_INFO = 8;
    private final int MENU_PAUSE = 9;
    private final int MENU_RESERVED = 10;

    /**
     * Created in onCreate and used to read, start and stop the running time recording.
     */
    private TimerController timeRecordController;

    public ItemListDialog categoryMenu;
    private ListItem stopwatchMenuItem;
    /**
     * Snapshot of the running recording taken at the last node long-click; the stopwatch action
     * uses it to decide whether another recording must be stopped first.
     */
    RunningTimerInfo runningTimeRecord;
    /**
     * True only when the running recording belongs to the node that was long-clicked last.
     */
    boolean stopwatchRunning = false;
    private ItemListDialog hdtMenu = null;
    /**
     * Null means the background menu is open; handleMenuAction resets it to null after reading it,
     * so each node action uses the id of the long-click that opened its menu.
     */
    private Long selectedHdtId = null;
    private TreeView treeView;
    private Drawable playIcon;
    private Drawable stopIcon;
    /**
     * Screen density, starting at 1 and replaced in onCreate; it is passed to every TreeBuilder.
     */
    private float density = 1;
    /**
     * The last export range is kept so both export pickers reopen with it; only the footer export
     * also stores projectFilter.
     */
    private LocalDateTime rangeStart = null;
    private LocalDateTime rangeEnd = null;
    private Set<Long> projectFilter = null;
    /**
     * A single instance is shown while an export runs and dismissed in onPostExecute.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Konfiguriert die Buttons im Footer.
     *
     * @param view
     */
    private void setupButtons(View view) {

        ImageButton btnNew = (ImageButton) view.findViewById(R.id.ibtHdtCreateJob);
        ImageButton btnExport = (ImageButton) view.findViewById(R.id.ibtExport);
        ImageButton btnStats = (ImageButton) view.findViewById(R.id.ibtStats);

        btnStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "STATS_DIALOG");
            }
        });

        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is preset with the previously chosen range and project filter.
                final DateRangePickerFragment dateRangePickerFragment = DateRangePickerFragment.newInstanceWithFilter(rangeStart, rangeEnd, projectFilter, getResources().getString(R.string.time_range_and_project_title));
                dateRangePickerFragment.setOnRangeSelectedListener(new DateRangePickerFragment.OnRangeSelectedListener() {
                    @Override
                    public void onRangeSelected(LocalDateTime startDate, LocalDateTime endDate, Set<Long> projectIds) {
                        rangeStart = startDate;
                        rangeEnd = endDate;
                        projectFilter = projectIds;
                        progressDialog.show(getFragmentManager(), "my_progressbar");
                        // The end given to ExportBuilder is one day after the picked end, e.g. a
                        // range ending March 31 passes April 1; export is called with null here,
                        // while the node menu passes the node's id.
                        ExportBuilder exportBuilder = new ExportBuilder(getActivity(), getDatabase(), rangeStart, rangeEnd.plusDays(1), projectFilter, "myTimeExport", AppPreferences.isAddSubcategoryTimeRecords(getActivity()));
                        // doInBackground runs the export off the UI thread; onPostExecute runs on
                        // the UI thread, so dismissing the dialog and showing the result happen
                        // there.
                        new AsyncTask<ExportBuilder, Integer, ExportBuilder.ExportResult>() {

                            protected ExportBuilder.ExportResult runExport(ExportBuilder... params) {
                                ExportBuilder.ExportResult entity = params[0].export(null);
                                return entity;
                            }

                            protected void onExportFinished(ExportBuilder.ExportResult result) {
                                progressDialog.dismiss();
                                showExportResult(result);
                            }

                            @Override
                            protected ExportBuilder.ExportResult doInBackground(ExportBuilder... params) {
                                return runExport(params);
                            }

                            @Override
                            protected void onPostExecute(ExportBuilder.ExportResult exportResult) {
                                onExportFinished(exportResult);
                            }
                        }.execute(exportBuilder);
                    }
                });
                dateRangePickerFragment.show(getFragmentManager(), "EXPORT_DIALOG");
            }
        });

        btnNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.tv_popupCategory_title_newtop);
                // Parent id 0L creates a top-level category, the same as the background menu's
                // MENU_NEW_CATEGORY path.
                CategoryDialogFragment fragment = CategoryDialogFragment.newForParent(0L, title);
                // The hosting activity must implement OnCategorySavedListener, or this cast throws
                // ClassCastException.
                fragment.mListener = (CategoryDialogFragment.OnCategorySavedListener) getActivity();
                fragment.show(getActivity().getSupportFragmentManager(), "HDT_DIALOG");
            }
        });

    }

    /**
     * Opens a dialog that lists the files contained in the export result.
     */
    private void showExportResult(ExportBuilder.ExportResult result) {
        ExportResultDialogFragment exportResultDialogFragment = ExportResultDialogFragment.newInstance(result.getFiles());
        exportResultDialogFragment.show(getFragmentManager(), "tag");
    }

    /**
     * Wird von der Activity implementiert, um über Änderungen an der Baumstruktur informiert zu werden.
     */
    public static interface TreeViewListener {
        void onTreeUpdated();
    }

    /**
     * Menu for long-clicks on empty tree space, with only a new-category item and a list of all
     * time records.
     */
    private void setupCategoryMenu() {
        categoryMenu = new ItemListDialog();
        categoryMenu.createItem(getResources(), R.string.ctx_new_category, R.drawable.ctx_add_job, MENU_NEW_CATEGORY);
        categoryMenu.createItem(getResources(), R.string.ctx_ShowTimeCategory, R.drawable.ctx_time_list, MENU_TIME_LIST);

        categoryMenu.setListener(new ItemListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int action) {
                handleMenuAction(action);
            }
        });
    }

    /**
     * Konfguriert das Menu für die HDT Treeview nodes.
     */
    private void setupHdtMenu() {
        // The stopwatch item is kept in a field so onNodeLongClick can swap its title and icon
        // between start and stop before the menu is shown.
        this.hdtMenu = new ItemListDialog();
        playIcon = getResources().getDrawable(R.drawable.ctx_play);
        stopIcon = getResources().getDrawable(R.drawable.ctx_stop);

        stopwatchMenuItem = hdtMenu.createItem(getResources(), R.string.ctx_StartStopwatch, R.drawable.ctx_add_time, MENU_START_STOPWATCH);
        hdtMenu.createItem(getResources(), R.string.ctx_CreateCategory, R.drawable.ctx_add_job, MENU_CREATE_CATEGORY);
        hdtMenu.createItem(getResources(), R.string.ctx_EditCategory, R.drawable.ctx_edit, MENU_EDIT);
        hdtMenu.createItem(getResources(), R.string.ctx_DeleteCategory, R.drawable.ctx_delete, MENU_DELETE);
        hdtMenu.createItem(getResources(), R.string.ctx_ShowTimeCategory, R.drawable.ctx_time_list, MENU_SHOW_TIME);
        hdtMenu.createItem(getResources(), R.string.ctx_CreateTimeCategory, R.drawable.ctx_add_time, MENU_CREATE_TIME);
        hdtMenu.createItem(getResources(), R.string.ctx_ExportTimeCategory, R.drawable.ctx_export, MENU_EXPORT);
        hdtMenu.createItem(getResources(), R.string.ctx_Pause, R.drawable.ctx_arbeitspause, MENU_PAUSE);
        hdtMenu.createItem(getResources(), R.string.ctx_hdtinfo, R.drawable.ctx_info, MENU_INFO);

        hdtMenu.setListener(new ItemListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int action) {
                handleMenuAction(action);
            }
        });
    }

    /**
     * Wird aufgerufen damit das Fragment sein Parent benachrichtigen wann disr baumstruktur verändert wird
     */
    private void notifyTreeUpdated() {
        // The activity is notified only if it implements TreeViewListener; otherwise nothing
        // happens.
        Context activity = getActivity();
        if (activity instanceof TreeViewListener) {
            ((TreeViewListener) activity).onTreeUpdated();
        }
    }

    @Override
    public void onBackgroundLongClick() {
        // Clearing the selection makes handleMenuAction take its no-node branch.
        selectedHdtId = null;
        categoryMenu.showIn(getActivity().getSupportFragmentManager());
    }

    /**
     * Handles an action code from either menu; with no selected node only the two background
     * actions are handled, and otherwise the node's Hdt is looked up and the matching dialog or
     * recording action runs.
     */
    public void handleMenuAction(int action) {
        // Codes other than the two background actions are ignored in this branch.
        if (selectedHdtId == null) {
            switch (action) {
                case MENU_NEW_CATEGORY:
                    String title = getResources().getString(R.string.tv_popupCategory_title_newtop);
                    CategoryDialogFragment fragment = CategoryDialogFragment.newForParent(0L, title);
                    fragment.mListener = (CategoryDialogFragment.OnCategorySavedListener) getActivity();
                    fragment.show(getActivity().getSupportFragmentManager(), "HDT_DIALOG");
                    break;
                case MENU_TIME_LIST:
                    TimeRecordListFragment.newInstance().show(getActivity().getSupportFragmentManager(), "LIST_DIALOG");
                    break;
            }
            return;
        }
        // The id is copied into a final local because the dialog listeners below capture it, and
        // selectedHdtId is cleared so the next menu starts without a selection.
        final Long hdtId = selectedHdtId;
        final Hdt hdt = getDatabase().getHdtMap().get(hdtId);
        selectedHdtId = null;
        switch (action) {
            case MENU_START_STOPWATCH:
                // stopwatchRunning means the running recording belongs to this node, so the action
                // stops it instead of starting a new one.
                if (stopwatchRunning) {
                    timeRecordController.stopCurrentRecording();
                } else {
                    String profile = AppPreferences.getTrackingProfile(getActivity());
                    // A tracking profile of "0" is replaced by "1" before recording starts.
                    if (profile.equals("0")) {
                        profile = "1";
                    }
                    TimeRecord instance = new TimeRecord();
                    instance.setHdtId(hdt.getPrimeKey());
                    // Another node's recording is stopped first and the new one starts one second
                    // after its end, e.g. an end of 10:15:30 gives a start of 10:15:31.
                    if (runningTimeRecord != null) {
                        instance.setStart(timeRecordController.stopCurrentRecording().getEnd().plusSeconds(1));
                    } else {
                        // Milliseconds are zeroed so the start falls on a whole second.
                        instance.setStart(new LocalDateTime().withMillisOfSecond(0));
                    }
                    timeRecordController.startRecording(instance, profile);
                }
                break;
            case MENU_DELETE:
                String title = getResources().getString(R.string.dialogTitle_delete);
                String ok = getResources().getString(R.string.dialog_yes);
                String cancel = getResources().getString(R.string.dialog_cancel);
                // The confirmation message ends with the category's title.
                YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance(title, getResources().getString(R.string.dialogDelete_message) + " " + hdt.getTitle(), ok, cancel);
                yesNoDialogFragment.actionListener = new YesNoDialogFragment.ActionListener() {
                    @Override
                    public void onPositive() {
                        // After the recursive delete the activity is told to refresh its tree.
                        deleteHdt(hdtId);
                        notifyTreeUpdated();
                    }

                    @Override
                    public void onNegative() {

                    }
                };
                yesNoDialogFragment.show(getFragmentManager(), "YesNoDialogFragment");
                break;
            case MENU_EXPORT:
                // This picker has no project filter, and the stored projectFilter is left
                // unchanged.
                DateRangePickerFragment dateRangePickerFragment = DateRangePickerFragment.newInstance(rangeStart, rangeEnd, getResources().getString(R.string.time_range_title));
                dateRangePickerFragment.setOnRangeSelectedListener(new DateRangePickerFragment.OnRangeSelectedListener() {
                    @Override
                    public void onRangeSelected(LocalDateTime startDate, LocalDateTime endDate, Set<Long> projectIds) {
                        rangeStart = startDate;
                        rangeEnd = endDate;
                        progressDialog.show(getFragmentManager(), "my_progressbar");

                        // An empty project set is passed, and export(hdtId) is given this node's
                        // id.
                        ExportBuilder exportHandler = new ExportBuilder(getActivity(), getDatabase(), rangeStart, rangeEnd.plusDays(1), new HashSet<Long>(), "myTimeExport", AppPreferences.isAddSubcategoryTimeRecords(getActivity()));
                        new AsyncTask<ExportBuilder, Integer, ExportBuilder.ExportResult>() {

                            protected ExportBuilder.ExportResult runExport(ExportBuilder... params) {
                                ExportBuilder.ExportResult entity = params[0].export(hdtId);
                                return entity;
                            }

                            protected void onExportFinished(ExportBuilder.ExportResult result) {
                                progressDialog.dismiss();
                                showExportResult(result);
                            }

                            @Override
                            protected ExportBuilder.ExportResult doInBackground(ExportBuilder... params) {
                                return runExport(params);
                            }

                            @Override
                            protected void onPostExecute(ExportBuilder.ExportResult exportResult) {
                                onExportFinished(exportResult);
                            }
                        }.execute(exportHandler);
                    }
                });
                dateRangePickerFragment.show(getFragmentManager(), "EXPORT_DIALOG");
                break;
            case MENU_CREATE_CATEGORY:
                String parentTitle = getResources().getString(R.string.tv_popupCategory_title_add) + " " + hdt.getTitle();
                // The selected node becomes the parent of the new category.
                CategoryDialogFragment categoryFragment = CategoryDialogFragment.newForParent(hdtId, parentTitle);
                categoryFragment.mListener = (CategoryDialogFragment.OnCategorySavedListener) getActivity();
                categoryFragment.show(getActivity().getSupportFragmentManager(), "NEW_SUB_HDT_DIALOG");
                break;
            case MENU_CREATE_TIME:
                LocationTimeRecordPopup.newInstanceForHdt(hdtId).show(getActivity().getSupportFragmentManager(), "CREATE_TIMERECORD_FOR_HDT");
                break;
            case MENU_EDIT:
                String editTitle = getResources().getString(R.string.tv_popupCategory_title_edit);
                String hdtTitle = hdt.getTitle();
                // Opens the same edit dialog that a plain click on the node opens.
                CategoryDialogFragment categoryDialogFragment = CategoryDialogFragment.newForEdit(hdt.getPrimeKey(), editTitle + " " + hdtTitle);
                categoryDialogFragment.mListener = (CategoryDialogFragment.OnCategorySavedListener) getActivity();
                categoryDialogFragment.show(getActivity().getSupportFragmentManager(), "EDIT_TIMERECORD_FOR_HDT");
                break;
            case MENU_SHOW_TIME:
                TimeRecordListFragment.newInstanceById(hdtId).show(getActivity().getSupportFragmentManager(), "LIST_DIALOG");
                break;
            case MENU_PAUSE:
                PauseListDialog.newInstance(hdtId).show(getActivity().getSupportFragmentManager(), "PAUSE_DIALOG");
                break;
            case MENU_INFO:
                CategoryInfoDialog.newInstance(hdtId).show(getActivity().getSupportFragmentManager(), "INFO_DIALOG");
        }
    }

    @Override
    public void onNodeLongClick(Long id) {
        // The selection must be stored before the menu is shown, since handleMenuAction reads it
        // when an item is picked.
        this.selectedHdtId = id;
        runningTimeRecord = timeRecordController.getRecordingInfo();
        if (runningTimeRecord == null) {
            stopwatchRunning = false;
        } else {
            // The stopwatch counts as running only when the recording's hdtId equals the clicked
            // node's id.
            stopwatchRunning = runningTimeRecord.hdtId.equals(id);
        }
        if (stopwatchRunning) {
            stopwatchMenuItem.title = getResources().getString(R.string.ctx_StopStopwatch);
            stopwatchMenuItem.icon = stopIcon;
        } else {
            stopwatchMenuItem.title = getResources().getString(R.string.ctx_StartStopwatch);
            stopwatchMenuItem.icon = playIcon;
        }
        hdtMenu.showIn(getActivity().getSupportFragmentManager());
    }


    /**
     * Löscht eine HDT und rekursiv ihre Unterkategorien aus der Datenbank.
     *
     * @param hdtId Die Hdt Id
     */
    void deleteHdt(Long hdtId) {
        getDatabase().deleteHdt(hdtId);
        for (Hdt hdt : getDatabase().findHdtsByParentId(hdtId)) {
            deleteHdt(hdt.getPrimeKey());
        }
        AppPreferences.clearDefaultHdtIfMatches(getActivity(), hdtId);
    }

    /**
     * Baut den Baum neu aus der Datenbank auf.
     */
    public void refreshTree(HashMap<Long, Hdt> hdtMap) {
        // Builds fresh nodes from the database with TreeBuilder and replaces the tree view's nodes
        // with them.
        TreeBuilder treeBuilder = new TreeBuilder(density, getDatabase());
        treeBuilder.buildTree();
        treeView.setNodes(treeBuilder.nodes, treeBuilder.onlyRoots);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cast to MultiDayCalendarActivity, so this fragment must be hosted by
        // one.
        this.timeRecordController = new TimerController(getActivity(), getDatabase(), (MultiDayCalendarActivity) getActivity());
        setupHdtMenu();
        setupCategoryMenu();
        progressDialog = ProgressDialogFragment.newInstance();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with the activity as its context before the layout is inflated.
        final LayoutInflater customInflater = inflater.cloneInContext(getActivity());
        LinearLayout view = (LinearLayout) customInflater.inflate(R.layout.treeview_fragment, null);

        treeView = (TreeView) view.findViewById(R.id.tvMain);
        // The initial tree is built the same way refreshTree rebuilds it.
        TreeBuilder builder = new TreeBuilder(density, getDatabase());
        builder.buildTree();
        treeView.setNodes(builder.nodes, builder.onlyRoots);
        // Registering this fragment routes node and background clicks to the callbacks here.
        treeView.setTreeViewCallback(this);
        treeView.setEmptyText(getResources().getString(R.string.category_tree_view_manual));

        TextView viewTitle = (TextView) view.findViewById(R.id.tv_treeview_title);
        // Title colours come from the current app theme.
        viewTitle.setBackgroundColor(getResources().getColor(AppTheme.getCurrent(getActivity()).getPrimaryColor()));
        viewTitle.setTextColor(getResources().getColor(AppTheme.getCurrent(getActivity()).getTextColor()));
        setupButtons(view);


        //noinspection deprecation
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tree_white));

        return view;
    }

    /**
     * Header clicks are not acted on.
     */
    @Override
    public void onHeaderClick() {

    }

    @Override
    public void onNodeClick(Long id) {
        // A plain click opens the edit dialog for the node directly, without a menu.
        final Hdt hdt = getDatabase().getHdtMap().get(id);
        String editTitle = getResources().getString(R.string.tv_popupCategory_title_edit);
        String hdtTitle = hdt.getTitle();
        CategoryDialogFragment categoryDialogFragment = CategoryDialogFragment.newForEdit(hdt.getPrimeKey(), editTitle + " " + hdtTitle);
        categoryDialogFragment.mListener = (CategoryDialogFragment.OnCategorySavedListener) getActivity();
        categoryDialogFragment.show(getActivity().getSupportFragmentManager(), "EDIT_TIMERECORD_FOR_HDT");
    }

    @Override
    public void onHeaderLongClick() {

    }
}
