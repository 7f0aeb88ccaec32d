/*
 * Base dialog for time record popups: setupTabs builds the time form tab, the photo tab and a
 * third tab filled by the subclass, and it wires the commit and cancel buttons. Subclasses must
 * call setupTabs from onCreateView before fillControls, setTitle or anything else that uses the
 * controls. On commit, save() requires a category, checks that start is before end, copies the
 * form into the record and stores it. It then warns when the category's total time exceeds its
 * maximum hours, runs afterRecordSaved, notifies the activity and dismisses. onImageTapped sets
 * imageUrl and hasImage, and fillRecord uses them to replace or remove the stored image file.
 */
package com.solvador.time.fragments.timerecord;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solvador.time.R;
import com.solvador.time.controls.TimeControl;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.fragments.BaseDialogFragment;
import com.solvador.time.fragments.CategoryDialogFragment;
import com.solvador.time.fragments.ChooseHdtDialogFragment;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.util.DurationUtils;
import com.dravavik.commons.controls.CamControl;
import com.dravavik.commons.dialog.YesNoDialogFragment;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.DateFormats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;

/**
 * The three listener roles work as follows: TimeControl's assign request opens the category
 * picker, a saved category is selected in the form, and a tapped image goes through onImageTapped.
 */
public abstract class TimeRecordPopup extends BaseDialogFragment implements
		TimeControl.OnAssignListener, CategoryDialogFragment.OnCategorySavedListener,
		CamControl.ImageClickListener {

	/**
	 * The hosting activity must implement this interface, because save() casts getActivity() to
	 * it.
	 */
	public interface RecordSavedListener {
		public void onRecordSaved(TimeRecord record);
	}

	/**
	 * Set in setupTabs to a 12-hour formatter when the device is not in 24-hour mode, and passed
	 * to timeControl.
	 */
	private DateTimeFormatter timeFormatter = null;

	protected TabHost tabHost;
	public TimeControl timeControl;
	protected CamControl camControl;
	protected TextView titleView;
	public Button commitButton;
	protected Button cancelButton;
	protected TimeRecord timeRecord;
	/**
	 * Becomes true only in onImageTapped; until then fillRecord leaves the record's image URL
	 * alone, except when the photo was deleted.
	 */
	protected boolean hasImage = false;
	/**
	 * Holds the last path given to onImageTapped; the subclasses save it under "REMEMBER_PATH".
	 */
	protected String imageUrl = null;

	private void showHdtPicker() {
		// The chosen id and name go only into the form; the record picks them up later in
		// fillRecord.
		ChooseHdtDialogFragment picker = ChooseHdtDialogFragment.newInstance();
		picker.listener = new ChooseHdtDialogFragment.OnHdtChosenListener() {
			@Override
			public void onHdtChosen(Long id, String name) {
				timeControl.setHdtTitle(name);
				timeControl.setHdtId(id);
			}
		};

		picker.setStyle(STYLE_NO_TITLE, 0);
		picker.show(getFragmentManager(), "1234");
	}

	/**
	 * Builds the content of the tab which will host the main-form of the
	 * time-record and optional data belonging to it e.g. location or map
	 * 
	 * @param tab
	 * @param popupLayout
	 */
	protected abstract void setupTabContent(TabHost.TabSpec tab,
			LinearLayout popupLayout);

	protected void setupTabs(LinearLayout popupLayout) {
		timeFormatter = DateFormats
				.getTimeFormatter(!android.text.format.DateFormat.is24HourFormat(getActivity()));
		tabHost = (TabHost) popupLayout.findViewById(R.id.tabHost1);
		// A TabHost found by id must have setup() called before tabs are added.
		tabHost.setup();
		TabHost.TabSpec timeSpec = tabHost.newTabSpec(getResources().getString(
				R.string.timerecord_popup_tab1Header));
		timeSpec.setIndicator(getResources().getString(
				R.string.timerecord_popup_tab1Header));
		timeSpec.setContent(R.id.tab1);

		TabHost.TabSpec photoSpec = tabHost.newTabSpec(getResources().getString(
				R.string.timerecord_popup_tab2Header));
		photoSpec.setIndicator(getResources().getString(
				R.string.timerecord_popup_tab2Header));
		photoSpec.setContent(R.id.tab2);

		TabHost.TabSpec extraSpec = tabHost.newTabSpec(getResources().getString(
				R.string.timerecord_popup_tab3Header));
		extraSpec.setIndicator(getResources().getString(
				R.string.timerecord_popup_tab3Header));

		// Tab content must be set before addTab, so the subclass fills the third spec at this
		// point.
		setupTabContent(extraSpec, popupLayout);

		tabHost.addTab(timeSpec);
		tabHost.addTab(photoSpec);
		tabHost.addTab(extraSpec);

		int tabColor = AppTheme.getCurrent(getActivity()).getTabIndicator();
		// A value of -1 from the theme leaves the default tab backgrounds in place.
		if (tabColor != -1) {
			TabWidget widget = tabHost.getTabWidget();
			for (int i = 0; i < widget.getChildCount(); i++) {
				View v = widget.getChildAt(i);
				v.setBackgroundDrawable(getResources().getDrawable(tabColor));
			}
		}
		camControl = (CamControl) popupLayout.findViewById(R.id.tab2);
		// The ids tab1 and tab2 must be a TimeControl and a CamControl in every layout that uses
		// this class.
		timeControl = (TimeControl) popupLayout.findViewById(R.id.tab1);

		timeControl.setTimeFormatter(timeFormatter);
		// With this listener set, the control's assign request reaches onAssign and opens the
		// category picker.
		timeControl.assignListener = this;

		timeControl.setLastDescriptions(getDatabase().listRecentDescriptions());

		titleView = (TextView) popupLayout
				.findViewById(R.id.m_tvTimeRecordPopup_Title);
		commitButton = (Button) popupLayout
				.findViewById(R.id.m_btCommit);
		cancelButton = (Button) popupLayout
				.findViewById(R.id.m_btCancel);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCommit();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancel();
			}
		});

	}

	@Override
	public void onHdtSaved(Hdt hdt) {
		// Puts the newly saved category into the form; the record is updated only on the next
		// save.
		timeControl.setHdtId(hdt.getPrimeKey());
		timeControl.setHdtTitle(hdt.getTitle());
	}

	/**
	 * Deletes the current image of the timerecord if the given image path
	 * differs from it
	 */
	public void deleteOldImage(TimeRecord timeRecord, String imageUrl) {
		// The old file is removed only when both paths are set and differ; for example, a stored
		// a.jpg replaced by b.jpg deletes a.jpg, while the same path keeps its file.
		if (timeRecord.getImageUrl() != null && imageUrl != null
				&& !timeRecord.getImageUrl().equals(imageUrl)) {
			File oldImage = new File(timeRecord.getImageUrl());
			if (oldImage.exists()) {
				oldImage.delete();
			}
		}
	}

	/**
	 * Deletes the given file from the filesystem
	 * 
	 * @param fileName
	 *            the file to delete
	 */
	public void deleteFile(String fileName) {
		// A null name or a missing file is ignored, and the result of delete is not checked.
		if (fileName != null) {
			File oldImage = new File(fileName);
			if (oldImage.exists()) {
				oldImage.delete();
			}
		}
	}

	protected boolean isValidRange(LocalDateTime start, LocalDateTime end) {
		// The comparison is strict, so a record that starts and ends at the same moment, such as
		// 10:00 to 10:00, is rejected.
		if (start.compareTo(end) < 0) {
			return true;

		} else {
			return false;
		}

	}

	protected void save() {

		// Without a category nothing is saved and the popup stays open; after choosing or creating
		// a category, the user must commit again.
		if (timeControl.hdtId == null) {
			if (!getDatabase().isDatabaseEmpty()) {
				// there are categories but no one is selected

				showHdtPicker();

			} else {
				// there are no categories

				String title = getResources().getString(
						R.string.tv_popupCategory_title_newtop);
				CategoryDialogFragment d = CategoryDialogFragment
						.newForParent(0L, title);
				// The new category is reported to the activity, not to this popup, so the activity
				// must implement this listener.
				d.mListener = (CategoryDialogFragment.OnCategorySavedListener) getActivity();
				d.show(getFragmentManager(), "7890");

			}

		} else if (isValidRange(
				timeControl.startDate.getDate().toLocalDateTime(
						timeControl.startTime.getTime()),
				timeControl.endDate.getDate().toLocalDateTime(
						timeControl.endTime.getTime()))) {
			// Start and end are built by combining each date picker with its time picker, the same
			// way as in the range check above.
			timeRecord = fillRecord(timeRecord);

			// save time record in DB
			timeRecord = getDatabase().saveTimeRecord(timeRecord);

			// (Get the HDT of the timerecord; if enabled in the settings, its
			// parent HDTs are counted as well)
			Hdt targetHdt = getDatabase().findHdtById(timeRecord.getHdtId());
			List<Long> hdtsToCount = new ArrayList<Long>();
			// The list always begins with the record's own category, and its ancestors are
			// appended only when the preference is on.
			hdtsToCount.add(targetHdt.getPrimeKey());
			// With this preference on, the category's ancestors are added to hdtsToCount.
			// targetHdt then becomes the first entry findHdtsByIds returns for that list, and that
			// entry's limit is the one checked.
			if (AppPreferences.isAddSubcategoryTimeRecords(getActivity())) {
				java.util.Map<Long, Hdt> allHdts = getDatabase().getHdtMap();
				DurationUtils.collectAncestorIds(allHdts,
						targetHdt.getParent(), hdtsToCount);
				List<Hdt> sumHdts = getDatabase().findHdtsByIds(hdtsToCount);
				// When no categories come back, targetHdt stays the record's own category.
				if (!sumHdts.isEmpty()) {
					targetHdt = sumHdts.get(0);
				}
			}

			// (Warn if the recorded time exceeds the maximum hours of the HDT)
			if (targetHdt.getMaxHours() != null
					&& !targetHdt.getMaxHours().equals(0F)
					&& !targetHdt.getMaxHours().equals(-1F)) {
				// A maximum of 0 or -1 skips the warning; for example, 7.5 hours gives 450
				// minutes.
				float sollMinutes = targetHdt.getMaxHours() * 60F;

				// This adds up the durations of the records findRecordsByHdtIds returns for every
				// id in hdtsToCount.
				Duration monthsDuration = DurationUtils
						.sumDurations(getDatabase().findRecordsByHdtIds(hdtsToCount));

				// The warning appears only when the total is strictly greater than the limit.
				if (sollMinutes < monthsDuration.getStandardMinutes()) {

					// The cast applies to the minute count before the integer division; for
					// example, 500 minutes gives 8 hours and 20 minutes.
					int istHoursRest = (int) monthsDuration.getStandardMinutes() / 60;
					int istMinutesRest = (int) monthsDuration.getStandardMinutes() % 60;

					String title = getResources().getString(
							R.string.dialog_tomuchhours_title);
					String message = getResources().getString(
							R.string.dialog_tomuchhours_message);
					String monthHeader = "";

					// For example, 450 minutes splits into 7 hours and 30 minutes.
					int sollHoursRest = (int) (sollMinutes / 60F);
					int sollMinutesRest = (int) (sollMinutes % 60F);

					// The placeholders in the localized message are filled in; if the category has
					// no title, the "**hdt**" marker is left in the text.
					monthHeader = message.replace("**Sollstunden**",
							DateFormats.formatDuration(sollHoursRest, sollMinutesRest).toString());

					if(targetHdt.getTitle() != null){
					monthHeader = monthHeader.replace("**hdt**",
							targetHdt.getTitle());
					}
					
					monthHeader = monthHeader.replace("**IstStunden**",
							DateFormats.formatDuration(istHoursRest, istMinutesRest).toString());
					
					YesNoDialogFragment d = YesNoDialogFragment.newInstance(
							title, monthHeader,
							getResources().getString(R.string.dialog_tomuchhours_ok));
					// The warning does not stop the save: the record is already stored, and the
					// popup is dismissed right after.
					d.show(getFragmentManager(), "YesNoDialogFragment");
				}
			}

			// The hook runs after the record has its stored state and before the activity is
			// notified.
			afterRecordSaved(timeRecord);

			((RecordSavedListener) getActivity()).onRecordSaved(timeRecord);
			dismiss();

		} else {
			// An invalid range stores nothing and keeps the popup open for correction.
			YesNoDialogFragment d = YesNoDialogFragment.newInstance(
					R.string.dialog_invalidTimeConfiguraiton_title,
					R.string.dialog_invalidTimeConfiguraiton_message,
					R.string.bt_Ok);
			d.show(getFragmentManager(), "YesNoDialogFragment");

		}
	}

	/**
	 * Changes the given record in place and returns that same record.
	 */
	TimeRecord fillRecord(TimeRecord record) {
		record.setStart(timeControl.startDate.getDate().toLocalDateTime(timeControl.startTime.getTime()));
		record.setEnd(timeControl.endDate.getDate().toLocalDateTime(timeControl.endTime.getTime()));
		record.setDescription(timeControl.getDescription());
		record.setHdtId(timeControl.hdtId);
		// A deleted photo removes the control's image file and clears the URL, whatever hasImage
		// says.
		if (camControl.isPhotoDeleted()) {
			if (camControl.imagePath != null) {
				deleteFile(camControl.imagePath);
			}
			record.setImageUrl(null);

		} else {
			// A newly picked image replaces the stored path; the previous file is deleted only
			// when its path differs.
			if (hasImage) {
				deleteOldImage(record, camControl.imagePath);
				record.setImageUrl(camControl.imagePath);
			}
		}
		return record;
	}

	protected void fillControls(TimeRecord timeRecord) {
		timeControl.setStart(timeRecord.getStart());
		timeControl.setEnd(timeRecord.getEnd());
		timeControl.setDescription(timeRecord.getDescription());

		// A null id and -1 both mean the record has no category.
		if (timeRecord.getHdtId() == null
				|| timeRecord.getHdtId().longValue() == -1) {
			// the timerecord was created without a HDT
			// - try to assign default hdt if user has choosen one
			Long hdtId = AppPreferences.getDefaultHdt(getActivity());
			// The default category is applied only when the preference is not -1 and the category
			// still exists.
			if (!hdtId.equals(-1L) && getDatabase().hdtExists(hdtId)) {
				timeControl.setHdtId(hdtId);
				timeControl.setHdtTitle(getDatabase().findHdtById(hdtId).getTitle());
			}

		} else {
			// get the title of the HDT assigned to the TimeRecord

			Hdt hdt = getDatabase().findHdtById(timeRecord.getHdtId());
			timeControl.setHdtId(hdt.getPrimeKey());
			timeControl.setHdtTitle(hdt.getTitle());
		}

	}

	@Override
	public void onImageTapped(String picturePath) {
		// Index 1 is the photo tab, the second tab added in setupTabs.
		imageUrl = picturePath;
		hasImage = true;
		camControl.setImageViewMode(picturePath);

		tabHost.setCurrentTab(1);

	}

	/**
	 * The default does nothing; subclasses override it to store extra data keyed to the saved
	 * record.
	 */
	protected void afterRecordSaved(TimeRecord record) {

	}

	/**
	 * Sets the title shown by the popup
	 */
	public void setTitle(String string) {
		titleView.setText(string);

	}

	/**
	 * Called when the save button is pressed
	 */
	protected void onCommit() {
		save();
	}

	/**
	 * Called when the cancel button is pressed
	 */
	protected void onCancel() {
		dismiss();

	}

	@Override
	public void onAssign() {
		showHdtPicker();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

	}

}
