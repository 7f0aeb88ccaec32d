/*
 * Gives the commons code one place to name its Android resources. Each constant copies an id from
 * the generated R class into a static final int, and the ids are grouped by resource type into
 * five nested holder classes. Callers write AppResources.Ids.tvTitle and similar names instead of
 * using R directly, so renaming a resource means editing only the matching line here. The values
 * are copied when the class is initialized. Nothing here creates resources or checks that a layout
 * really contains a given view id.
 */
package com.dravavik.commons;

/**
 * Resource ids the commons code names, as aliases of the generated {@link R}.
 */
public final class AppResources {

    /** View ids of the commons layouts. */
    public static final class Ids {
        /**
         * There are ten digit keys, followed below by backspace and clear. Nothing here makes the
         * digit ids consecutive, so code must map each key through its own constant instead of
         * adding a digit to anti_theft_t9_key_0.
         */
        public static final int anti_theft_t9_key_0 = R.id.anti_theft_t9_key_0;
        public static final int anti_theft_t9_key_1 = R.id.anti_theft_t9_key_1;
        public static final int anti_theft_t9_key_2 = R.id.anti_theft_t9_key_2;
        public static final int anti_theft_t9_key_3 = R.id.anti_theft_t9_key_3;
        public static final int anti_theft_t9_key_4 = R.id.anti_theft_t9_key_4;
        public static final int anti_theft_t9_key_5 = R.id.anti_theft_t9_key_5;
        public static final int anti_theft_t9_key_6 = R.id.anti_theft_t9_key_6;
        public static final int anti_theft_t9_key_7 = R.id.anti_theft_t9_key_7;
        public static final int anti_theft_t9_key_8 = R.id.anti_theft_t9_key_8;
        public static final int anti_theft_t9_key_9 = R.id.anti_theft_t9_key_9;
        public static final int anti_theft_t9_key_backspace = R.id.anti_theft_t9_key_backspace;
        public static final int anti_theft_t9_key_clear = R.id.anti_theft_t9_key_clear;
        /**
         * A view id only finds a view through findViewById inside an inflated layout. If the
         * layout does not have that id, the lookup returns null instead of failing.
         */
        public static final int btCancel = R.id.btCancel;
        public static final int btClose = R.id.btClose;
        public static final int btGrabIt = R.id.btGrabIt;
        public static final int btGrabLater = R.id.btGrabLater;
        public static final int btOk = R.id.btOk;
        public static final int calendar = R.id.calendar;
        public static final int dateEditText = R.id.dateEditText;
        public static final int dayHeader = R.id.dayHeader;
        public static final int dbDontShowAgain = R.id.dbDontShowAgain;
        public static final int dpDatePicker = R.id.dpDatePicker;
        public static final int etInput = R.id.etInput;
        public static final int glow1 = R.id.glow1;
        public static final int ibDeleteImage = R.id.ibDeleteImage;
        public static final int ivAdds = R.id.ivAdds;
        public static final int ll_sync_bottom_controls = R.id.ll_sync_bottom_controls;
        public static final int ll_sync_completed = R.id.ll_sync_completed;
        public static final int ll_sync_controls = R.id.ll_sync_controls;
        public static final int llTake = R.id.llTake;
        public static final int llYesNo = R.id.llYesNo;
        /**
         * btCancel, m_btCancel and m_bt_Cancel are three different ids, so code must use the one
         * its layout declares.
         */
        public static final int m_bt_Cancel = R.id.m_bt_Cancel;
        public static final int m_bt_Sync = R.id.m_bt_Sync;
        public static final int m_bt_SyncComplete = R.id.m_bt_SyncComplete;
        public static final int m_btCancel = R.id.m_btCancel;
        public static final int m_btCancelImport = R.id.m_btCancelImport;
        public static final int m_btCommit = R.id.m_btCommit;
        public static final int m_btImport = R.id.m_btImport;
        public static final int m_btSend = R.id.m_btSend;
        public static final int m_etDatabaseFilename = R.id.m_etDatabaseFilename;
        public static final int m_etEndDate = R.id.m_etEndDate;
        public static final int m_etFileName = R.id.m_etFileName;
        public static final int m_etStartDate = R.id.m_etStartDate;
        public static final int m_flViewImage = R.id.m_flViewImage;
        public static final int m_ibtCamera = R.id.m_ibtCamera;
        public static final int m_ibtDatabase = R.id.m_ibtDatabase;
        public static final int m_ibtFile = R.id.m_ibtFile;
        public static final int m_ivViewImage = R.id.m_ivViewImage;
        public static final int m_svMultiRoot1 = R.id.m_svMultiRoot1;
        public static final int m_tpTimePicker = R.id.m_tpTimePicker;
        public static final int m_tvSyncPopup_Title = R.id.m_tvSyncPopup_Title;
        public static final int mMap = R.id.mMap;
        public static final int monthCalendar = R.id.monthCalendar;
        public static final int monthHeader = R.id.monthHeader;
        public static final int pbSyncRunning = R.id.pbSyncRunning;
        public static final int rlStatusline = R.id.rlStatusline;
        public static final int svMonthView = R.id.svMonthView;
        public static final int sync_complete_notification = R.id.sync_complete_notification;
        /**
         * tv_title and tvTitle are also different ids. Using one where the layout defines the
         * other makes findViewById return null.
         */
        public static final int tv_title = R.id.tv_title;
        public static final int tvAdText = R.id.tvAdText;
        public static final int tvBackupMessage = R.id.tvBackupMessage;
        public static final int tvEmail = R.id.tvEmail;
        public static final int tvInfo = R.id.tvInfo;
        public static final int tvLink = R.id.tvLink;
        public static final int tvMessage = R.id.tvMessage;
        public static final int tvStatusline1 = R.id.tvStatusline1;
        public static final int tvStatusline2 = R.id.tvStatusline2;
        public static final int tvStopping = R.id.tvStopping;
        public static final int tvTitle = R.id.tvTitle;
        public static final int tvWebsite = R.id.tvWebsite;
        public static final int weekSumHeader = R.id.weekSumHeader;
    }

    /** Layouts the commons dialogs and controls inflate. */
    public static final class Layouts {
        /**
         * A layout id is passed to a LayoutInflater or to setContentView, and the view ids above
         * are then looked up in the tree that results. A layout and the ids used with it must
         * therefore change together.
         */
        public static final int activity_time_map = R.layout.activity_time_map;
        public static final int backup_result_properties = R.layout.backup_result_properties;
        public static final int calendar_month_swipe_item = R.layout.calendar_month_swipe_item;
        public static final int calendar_swipe_item = R.layout.calendar_swipe_item;
        public static final int calendar_swipe_item_statuslinebottom = R.layout.calendar_swipe_item_statuslinebottom;
        public static final int camcontrol = R.layout.camcontrol;
        public static final int cleandata_popup = R.layout.cleandata_popup;
        public static final int datetimepicker = R.layout.datetimepicker;
        public static final int html_ad_fragment = R.layout.html_ad_fragment;
        public static final int import_popup = R.layout.import_popup;
        public static final int mydatepicker = R.layout.mydatepicker;
        public static final int numeric_input = R.layout.numeric_input;
        public static final int progressbar_popup = R.layout.progressbar_popup;
        public static final int sync_popup = R.layout.sync_popup;
        public static final int yes_no_dialogfragment = R.layout.yes_no_dialogfragment;
        public static final int yes_no_nocheck_dialogfragment = R.layout.yes_no_nocheck_dialogfragment;
    }

    /** Strings the commons code shows. */
    public static final class StringResources {
        /**
         * These constants are ids, not text. getString or TextView.setText(int) resolve them
         * against the current locale and configuration, so the same constant shows translated text
         * without any code change.
         */
        public static final int adobe_reader_required_message = R.string.adobe_reader_required_message;
        public static final int adobe_reader_required_title = R.string.adobe_reader_required_title;
        public static final int bt_Ok = R.string.bt_Ok;
        public static final int calendar_view_total_effort = R.string.calendar_view_total_effort;
        public static final int clean_manual = R.string.clean_manual;
        public static final int db_clean = R.string.db_clean;
        public static final int dialog_cancel = R.string.dialog_cancel;
        /**
         * Every right-hand side must match a generated field name exactly. An id renamed in XML
         * therefore fails to compile here first, before it reaches the callers.
         */
        public static final int dialog_invalidTimeConfiguraiton_message = R.string.dialog_invalidTimeConfiguraiton_message;
        public static final int dialog_invalidTimeConfiguraiton_title = R.string.dialog_invalidTimeConfiguraiton_title;
        public static final int dialog_yes = R.string.dialog_yes;
        public static final int fileProvider = R.string.fileProvider;
        public static final int km = R.string.km;
        public static final int map_destination = R.string.map_destination;
        public static final int map_start = R.string.map_start;
        public static final int miles = R.string.miles;
        public static final int no_internet_connection_message = R.string.no_internet_connection_message;
        public static final int no_internet_connection_title = R.string.no_internet_connection_title;
        public static final int sync_email_info = R.string.sync_email_info;
    }

    /** Colours the commons code paints with. */
    public static final class ColorResources {
        /**
         * These are colour resource ids, not ARGB values. A Paint or a view needs the colour
         * resolved first, as Month does with getResources().getColor. Calling setColor with the
         * raw id would paint whatever ARGB value the id's bits happen to form.
         */
        public static final int black = R.color.black;
        public static final int transparentColor = R.color.transparentColor;
        public static final int white = R.color.white;
    }

    /** Theme attributes (not drawables): TreeView resolves them in the current theme to its tree icons. */
    public static final class IconIds {
        /**
         * R.attr values name theme attributes. To get a drawable, resolve the attribute in the
         * current theme, for example with Theme.resolveAttribute, and use the resource id it
         * yields. A theme change then swaps the icons while these ids stay the same.
         */
        public static final int collapse = R.attr.collapse;
        public static final int expand = R.attr.expand;
    }
}
