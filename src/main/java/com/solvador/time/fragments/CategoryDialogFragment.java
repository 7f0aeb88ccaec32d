/*
 * Dialog for creating a category under a parent or editing an existing one; which mode runs
 * depends on whether the arguments hold a "parent" key or an "id" key. onCreateView first wires
 * the tabbed layout through setupViews. It then either builds a new Hdt with a random color, or
 * loads the stored Hdt and its linked devices. The commit handler copies the inputs into that Hdt
 * and may block the save with a max-hours warning. Otherwise it saves the Hdt, updates the
 * default-category preference, notifies mListener, and rewrites the category's device links,
 * asking first when a listed device already belongs to another category. After onCreateView the
 * device list keeps at least one row, using an empty placeholder when no real device is linked.
 */
package com.solvador.time.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solvador.time.R;
import com.solvador.time.entities.DeviceInfo;
import com.solvador.time.entities.Hdt;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.util.DurationUtils;
import com.dravavik.commons.controls.FloatEditText;
import com.dravavik.commons.dialog.YesNoDialogFragment;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import yuku.ambilwarna.AmbilWarnaView;

/**
 * A fragment representing the fragment that is shown when user wants to set
 * information for a category and/or edit information of an existing category.
 *
 */
public class CategoryDialogFragment extends BaseDialogFragment {

	/**
	 * Receives the saved Hdt after a successful commit; when left null, nothing is notified.
	 */
	public OnCategorySavedListener mListener;

	/**
	 * Builds arguments for create mode; the "parent" key selects that branch in onCreateView.
	 * putLong takes a primitive, so parent must not be null.
	 */
	public static CategoryDialogFragment newForParent(Long parent, String title) {
		CategoryDialogFragment cdf = new CategoryDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("parent", parent);
		bundle.putString("title", title);
		cdf.setArguments(bundle);
		return cdf;
	}

	/**
	 * Builds arguments for edit mode; without a "parent" key, onCreateView loads the category with
	 * this id. For the same unboxing reason, id must not be null.
	 */
	public static CategoryDialogFragment newForEdit(Long id, String title) {
		CategoryDialogFragment cdf = new CategoryDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putString("title", title);
		cdf.setArguments(bundle);
		return cdf;
	}

	public interface OnCategorySavedListener {
		public void onHdtSaved(Hdt hdt);
	}

	/**
	 * Backs the linked-device list. Its list object is changed in place by setSingleDevice,
	 * setDevices and removeSelectedDevice, and the commit handler reads it.
	 */
	private DeviceListAdapter deviceAdapter;
	private TabHost mTabHost;

	/**
	 * Set in onCreateView, either as a new Hdt or as the stored one, and filled from the inputs on
	 * commit.
	 */
	private Hdt hdt;
	private AmbilWarnaView colorPicker;
	public EditText titleInput;
	private EditText descriptionInput;
	private FloatEditText hourlyRateInput;
	private FloatEditText maxHoursInput;
	private ImageButton combinedButton;

	private CheckBox defaultCheckBox;

	private TextView titleView;

	public Button commitButton;
	private Button cancelButton;
	/**
	 * Row picked by a remove click or a long press; removeSelectedDevice removes this exact object
	 * from the list.
	 */
	private DeviceInfo selectedDevice;

	/**
	 * Only usable after setupViews has found titleView.
	 */
	public void setTitleText(String title) {
		titleView.setText(title);
	}

	public CategoryDialogFragment() {
	}

	/************************************************************************************
	 * Lifecycle methods.
	 ************************************************************************************/
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Keeps the picker and the Hdt in step: sets both to the color, then derives the darker shade
	 * and the contrasting text color from it.
	 */
	private void applyColor(int color) {
		colorPicker.setColor(color);
		hdt.setColor(color);
		hdt.setDarkerColor(ColorUtils.shade(hdt.getColor()));
		hdt.setHighContrastColor(ColorUtils.contrastingTextColor(hdt.getColor()));
	}

	/**
	 * Finds every view and installs the listeners. It must run before onCreateView fills the
	 * inputs and the device list.
	 */
	private void setupViews(LinearLayout root) {
		mTabHost = (TabHost) root.findViewById(R.id.tabHost1);
		mTabHost.setup();

		TabHost.TabSpec categorySpec = mTabHost.newTabSpec(getResources().getString(R.string.category_popup_tab1Header));
		categorySpec.setIndicator(getResources().getString(R.string.category_popup_tab1Header));
		categorySpec.setContent(R.id.tab1);

		TabHost.TabSpec colorSpec = mTabHost.newTabSpec(getResources().getString(R.string.color));
		colorSpec.setIndicator(getResources().getString(R.string.color));
		colorSpec.setContent(R.id.tab2);

		TabHost.TabSpec triggerSpec = mTabHost.newTabSpec(getResources().getString(R.string.category_popup_tab2Header));
		triggerSpec.setIndicator(getResources().getString(R.string.category_popup_tab2Header));
		triggerSpec.setContent(R.id.tab3);

		// Tab order is category details, then color, then the R.id.tab3 page.
		mTabHost.addTab(categorySpec);
		mTabHost.addTab(colorSpec);
		mTabHost.addTab(triggerSpec);

		// A theme value of -1 means no custom indicator; otherwise every tab header gets the
		// themed background.
		int tabIndicator = AppTheme.getCurrent(getActivity()).getTabIndicator();
		if (tabIndicator != -1) {
			TabWidget tabWidget = mTabHost.getTabWidget();

			for (int j = 0; j < tabWidget.getChildCount(); j++) {
				tabWidget.getChildAt(j).setBackgroundDrawable(getResources().getDrawable(tabIndicator));
			}
		}

		titleInput = (EditText) root.findViewById(R.id.m_etHierarchicalDataTitle);
		descriptionInput = (EditText) root.findViewById(R.id.m_etHierarchicalDataDescription);
		hourlyRateInput = (FloatEditText) root.findViewById(R.id.m_etHierarchicalDataHourlyRate);
		maxHoursInput = (FloatEditText) root.findViewById(R.id.m_etCategoryMaxHours);

		combinedButton = (ImageButton) root.findViewById(R.id.m_ibtCombined);
		defaultCheckBox = (CheckBox) root.findViewById(R.id.m_cbDefaultHdt);

		titleView = (TextView) root.findViewById(R.id.m_tvHdtPopup_Title);

		// Starts empty; onCreateView then fills it with stored devices or a placeholder.
		deviceAdapter = new DeviceListAdapter(getActivity(), new ArrayList<DeviceInfo>());
		((ListView) root.findViewById(R.id.lvCombined)).setAdapter(deviceAdapter);

		combinedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking a device replaces the whole list with that device and gives it a fresh
				// negative temporary key, so getItemId stays distinct.
				NetworkListDialogFragment dialogFrag = NetworkListDialogFragment.newInstance(null, null);
				dialogFrag.selectionListener = new NetworkListDialogFragment.OnDeviceSelectedListener() {
					@Override
					public void onDeviceSelected(DeviceInfo device) {
						device.setPrimeKey(generateTempKey());
						setSingleDevice(device);
					}
				};
				dialogFrag.show(getFragmentManager(), "DeviceListDialogFragment");
			}
		});

		colorPicker = (AmbilWarnaView) root.findViewById(R.id.cpColorPicker);
		commitButton = (Button) root.findViewById(R.id.m_btCommit_hdt);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Derives the colors again from what the picker shows now, since the user may have
				// changed it after applyColor.
				int color = colorPicker.getColor();
				hdt.setColor(color);
				hdt.setDarkerColor(ColorUtils.shade(hdt.getColor()));
				hdt.setHighContrastColor(ColorUtils.contrastingTextColor(hdt.getColor()));
				// An empty title falls back to a localized default name instead of being saved
				// blank.
				if (titleInput.getText().length() == 0) {
					hdt.setTitle(getResources().getString(R.string.Category_empty_description));
				} else {
					hdt.setTitle(titleInput.getText().toString());
				}
				hdt.setDescription(descriptionInput.getText().toString());
				hdt.setHourlyRate(hourlyRateInput.getFloat());
				hdt.setMaxHours(maxHoursInput.getFloat());

				// The max-hours check runs only for a category with a parent and a limit, and only
				// when the subcategory-records preference is on. DurationUtils fills ancestorIds
				// starting from the parent. The first category the database returns for those ids
				// and this limit is named in a warning, and the save is abandoned with the dialog
				// still open.
				if ((hdt.getParent() != null) && (hdt.getMaxHours() != null)
						&& (AppPreferences.isAddSubcategoryTimeRecords(getActivity()))) {
					ArrayList<Long> ancestorIds = new ArrayList<Long>();
					DurationUtils.collectAncestorIds(getDatabase().getHdtMap(), hdt.getParent(), ancestorIds);

					List<Hdt> topRoots = getDatabase().findHdtsByIdsAndFactor(ancestorIds,
							hdt.getMaxHours());
					if (!topRoots.isEmpty()) {
						Hdt maxHoursHdt = topRoots.get(0);
						String title = getString(R.string.wrong_max_hours_title);
						// Replaces the template's **category** and **value** markers with the
						// conflicting category's title and limit.
						String message = getString(R.string.wrong_max_hours_message).replace("**category**",
								maxHoursHdt.getTitle()).replace("**value**", maxHoursHdt.getMaxHours().toString());

						YesNoDialogFragment dialog = YesNoDialogFragment.newInstance(title, message, "Ok");
						dialog.show(getFragmentManager(), "YesNoDialogFragment");
						return; // failed validation
					}
				}

				// Everything that follows uses the prime key of the returned Hdt rather than the
				// edited object.
				final Hdt savedHdt = getDatabase().saveHdt(hdt);
				if (defaultCheckBox.isChecked()) {
					AppPreferences.setDefaultHdt(getActivity(), savedHdt.getPrimeKey());
				} else {
					AppPreferences.clearDefaultHdtIfMatches(getActivity(), savedHdt.getPrimeKey());
				}
				if (mListener != null) {
					mListener.onHdtSaved(savedHdt);
				}

				// Looks up each listed device by guid and keeps the stored ones that belong to
				// another category. A non-empty result means saving would move those devices here.
				List<DeviceInfo> newDevices = new ArrayList<DeviceInfo>();
				for (DeviceInfo dev : deviceAdapter.getDevices()) {
					DeviceInfo devInfo = getDatabase().findDeviceInfoByGuid(dev.getGuid());
					if ((devInfo != null) && (!devInfo.getCategoryId().equals(savedHdt.getPrimeKey()))) {
						newDevices.add(devInfo);
					}
				}

				// On conflict the user decides. Ok removes this category's links, then for each
				// real device deletes its records by guid and saves it under this category. Cancel
				// leaves all device links as they were. Either way the dialog closes only from
				// these callbacks.
				if (!newDevices.isEmpty()) {
					YesNoDialogFragment fragment = YesNoDialogFragment.newInstance(R.string.reassign_title,
							R.string.reassign_message, R.string.bt_Ok,
							R.string.bt_Cancel);
					fragment.actionListener = new YesNoDialogFragment.ActionListener() {
						@Override
						public void onPositive() {
							getDatabase().deleteDeviceInfosByHdtId(savedHdt.getPrimeKey());

							for (DeviceInfo device : deviceAdapter.getDevices()) {
								if (!device.getGuid().equals("")) {
									getDatabase().deleteDeviceInfosByGuid(device.getGuid());
									device.setCategoryId(savedHdt.getPrimeKey());
									// Clears the prime key, which holds either a temporary
									// negative value or the row's old key, before the device is
									// saved.
									device.setPrimeKey(null);
									getDatabase().saveDeviceInfo(device);
								}
							}
							dismiss();
						}

						@Override
						public void onNegative() {
							dismiss();
						}
					};
					fragment.show(getFragmentManager(), "YesNoDialogFragment");
				} else {
					// With no conflicts, replaces this category's device links with the listed
					// devices, skipping the placeholder whose guid is empty, then closes.
					getDatabase().deleteDeviceInfosByHdtId(savedHdt.getPrimeKey());

					for (DeviceInfo device : deviceAdapter.getDevices()) {
						if (!device.getGuid().equals("")) {
							device.setCategoryId(savedHdt.getPrimeKey());
							device.setPrimeKey(null);
							getDatabase().saveDeviceInfo(device);
						}
					}
					dismiss();
				}
			}
		});

		cancelButton = (Button) root.findViewById(R.id.m_btCancel_hdt);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

	}

	/**
	 * Changes the contents of the list rather than swapping it, because the adapter keeps this
	 * same list object.
	 */
	private void setSingleDevice(DeviceInfo device) {
		deviceAdapter.getDevices().clear();
		deviceAdapter.getDevices().add(device);
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * An empty input gets one placeholder so the list still shows a row; in that case the caller's
	 * list itself is modified.
	 */
	private void setDevices(List<DeviceInfo> devices) {
		if (devices.isEmpty()) {
			DeviceInfo device = new DeviceInfo("", "");
			device.setPrimeKey(generateTempKey());
			devices.add(device);
		}

		deviceAdapter.getDevices().clear();
		deviceAdapter.getDevices().addAll(devices);
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts down from -1, so each temporary key is negative and unique within this fragment
	 * instance: -1, -2, -3 and so on.
	 */
	private long tempKeyCounter = -1;

	private long generateTempKey() {
		return tempKeyCounter--;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LayoutInflater localInflater = inflater.cloneInContext(getActivity());
		LinearLayout root = (LinearLayout) localInflater.inflate(R.layout.category_dialogfragment, null);
		setupViews(root);

		// create category mode
		if (this.getArguments().containsKey("parent")) {
			// Create mode: a fresh Hdt under the given parent, one placeholder device row, and a
			// random opaque color with each channel from 0 to 255.
			Long parent = this.getArguments().getLong("parent");
			addPlaceholderDevice();

			// set UI defaults.
			this.hdt = new Hdt();
			this.hdt.setParent(parent);
			Random r = new Random();
			applyColor(Color.argb(255, r.nextInt(256), r.nextInt(256), r.nextInt(256)));
		}
		// edit category mode
		else {
			// Edit mode loads the stored devices and the category, then fills every input. A
			// stored null color shows the platform's darker gray; the picker then holds that gray,
			// so commit saves it.
			Long categoryId = this.getArguments().getLong("id");

			// setting device values
			List<DeviceInfo> devices = getDatabase().findDeviceInfosByHdtId(categoryId);
			setDevices(devices);

			// set UI values.
			this.hdt = getDatabase().findHdtById(categoryId);
			titleInput.setText(this.hdt.getTitle());
			descriptionInput.setText(this.hdt.getDescription());
			titleInput.clearFocus();
			descriptionInput.clearFocus();
			if (this.hdt.getColor() != null) {
				applyColor(this.hdt.getColor());
			} else {
				applyColor(getResources().getColor(android.R.color.darker_gray));
			}
			hourlyRateInput.setFloat(this.hdt.getHourlyRate());
			maxHoursInput.setFloat(this.hdt.getMaxHours());

			// set default
			defaultCheckBox.setChecked(AppPreferences.getDefaultHdt(getActivity()).equals(this.hdt.getPrimeKey()));

		}

		// An empty title argument keeps the heading from the layout.
		String title = this.getArguments().getString("title");
		if (!"".equals(title)) {
			setTitleText(title);
		}

		applyDialogStyle();

		return root;
	}

	/************************************************************************************
	 * End lifecycle methods.
	 ************************************************************************************/

	private void removeSelectedDevice() {
		// If the last device is removed, the placeholder comes back; its setSingleDevice call
		// already refreshes the list.
		deviceAdapter.getDevices().remove(selectedDevice);
		if (deviceAdapter.getDevices().isEmpty()) {
			addPlaceholderDevice();
		} else {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	private void addPlaceholderDevice() {
		DeviceInfo device = new DeviceInfo("", "");
		device.setPrimeKey(generateTempKey());
		setSingleDevice(device);
	}

	@Override
	public String getScreenName() {
		return "Category";
	}

	/**
	 * Shows the linked devices and draws the placeholder as a blank row without a remove button.
	 */
	public class DeviceListAdapter extends BaseAdapter {

		private List<DeviceInfo> devices;
		private Context context;

		public DeviceListAdapter(Context context, List<DeviceInfo> devices) {
			this.devices = devices;
			this.context = context;
		}

		public List<DeviceInfo> getDevices() {
			return devices;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			Log.w("getItem", "getItem" + Integer.valueOf(position).toString());
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			DeviceInfo i = devices.get(position);
			// Returns the device's prime key, which is a temporary negative value for rows added
			// in this dialog.
			return i != null ? i.getPrimeKey() : -1;

		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			View v = convertView;
			// Reuses a recycled row when one is given; the tag and text are set again below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.removeable_device, null);
			}

			final DeviceInfo i = (DeviceInfo) getItem(position);

			if (i != null) {
				TextView nameView = (TextView) v.findViewById(R.id.tvName);
				TextView addressView = (TextView) v.findViewById(R.id.tvAdress);
				ImageButton removeButton = (ImageButton) v.findViewById(R.id.ibtRemove);

				// Placeholder row: blanks both texts and clears the tag, so a recycled row cannot
				// keep a previous device.
				if (i.getName().equals("") && i.getGuid().equals("")) {
					v.setTag(null);

					nameView.setText("");
					addressView.setText("");

					removeButton.setVisibility(View.GONE);
				} else {

					v.setTag(i);
					removeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						@SuppressWarnings("synthetic-access")
						public void onClick(View v) {
							// Reads the device from the tag of the button's parent, which holds
							// the row's tag only when the button is a direct child of the row.
							View view = (View) v.getParent();
							selectedDevice = (DeviceInfo) view.getTag();
							removeSelectedDevice();
						}
					});

					nameView.setText(i.getName());
					addressView.setText(i.getGuid());

					removeButton.setVisibility(View.VISIBLE);

					// Highlights the row while it is pressed and clears it on release or cancel.
					// Returning false lets clicks and long presses still be handled.
					v.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN: {
									AppTheme theme = AppTheme.getCurrent(getActivity());
									v.setBackgroundColor(getResources().getColor(theme.getTertiaryColor()));
									break;
								}
								case MotionEvent.ACTION_MOVE:
									break;
								case MotionEvent.ACTION_CANCEL:
									v.setBackgroundColor(getResources().getColor(R.color.transparentColor));
									break;
								case MotionEvent.ACTION_UP:
									v.setBackgroundColor(getResources().getColor(R.color.transparentColor));
									break;
							}
							return false;
						}
					});

					v.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						@SuppressWarnings("synthetic-access")
						public boolean onLongClick(View v) {
							// A long press only records the selection; returning true consumes the
							// event.
							selectedDevice = (DeviceInfo) v.getTag();
							return true;
						}
					});
				}
			}
			return v;
		}
	}
}
