/*
 * Lists the pauses stored for the id argument, sorted by start when the view is first built.
 * Tapping a row opens PauseEditDialog for that pause, a long press opens an action menu with edit
 * and delete, and the New button opens PauseEditDialog in create mode. Each edit dialog gets this
 * dialog as its listener, and every callback reloads the pauses from the database and refills the
 * adapter and the empty message. The row handlers store the chosen pause in selectedPause, which
 * the action menu and the delete confirmation read later.
 */
package com.solvador.time.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvador.time.R;
import com.solvador.time.entities.Pause;
import com.dravavik.commons.dialog.ItemListDialog;
import com.dravavik.commons.theme.AppTheme;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A dialog to display and edit pauses of a recording
 */
public class PauseListDialog extends BaseDialogFragment implements PauseEditDialog.OnPauseChangeListener {
	/**
	 * Taken from the "id" argument; used both to load pauses and to open create-mode edit dialogs.
	 */
	Long hdtId;
	/**
	 * Set by the row click and long-click handlers; onActionSelected and the delete confirmation
	 * act on it.
	 */
	Pause selectedPause;

	/**
	 * Creates a new dialog for the given id
	 * 
	 * @param recId
	 * 			the id of the entry whose pauses are listed
	 * @return
	 * 			A dialog to edit the pause list
	 */
	public static PauseListDialog newInstance(Long recId) {
		// Stored under "id", the key onCreateView reads back.
		PauseListDialog itemList = new PauseListDialog();
		Bundle b = new Bundle();
		b.putLong("id", recId);
		itemList.setArguments(b);
		return itemList;
	}

	/**
	 * Private inner class providing a custom implementation of an array adapter for Pauses.
	 */
	private class PauseAdapter extends ArrayAdapter<Pause> {

		/**
		 * Creates a new pause adapter
		 * 
		 * @param context
		 * 				the app context, used to load views
		 * @param textViewResourceId
		 * 				resource id of the item layout
		 * @param objects
		 * 				the Pause entries to be shown in this list
		 */
		public PauseAdapter(Context context, int textViewResourceId, List<Pause> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Pads each part to two digits: hour 9, minute 5 gives "09:05", while 14, 30 gives
		 * "14:30".
		 */
		public StringBuilder formatTime(int hour, int min){
			StringBuilder b = new StringBuilder();
			if(hour < 10) b.append("0");
			b.append(hour);
			b.append(":");
			if(min < 10) b.append("0");
			b.append(min);
			return b;
		}

		/**
		 * The passed list must not be the adapter's own backing list, or clear() would empty it
		 * before the loop copies anything.
		 */
		public void setPauses(List<Pause> pauses){
			this.clear();
			for(Pause p: pauses){
				this.add(p);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, so the texts, tag and all listeners are set again on
			// every call.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) PauseListDialog.this.getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.pause_list_item, null);
			}
			Pause pause = getItem(position);
			if (pause != null) {
				// The tag holds the row's current Pause, so the handlers read the pause shown now
				// rather than one the view held earlier.
				v.setTag(pause);

				TextView start = (TextView) v.findViewById(R.id.tvPauseStart);
				TextView end = (TextView) v.findViewById(R.id.tvPauseEnd);

				StringBuilder startTime = formatTime(pause.getStartHour(), pause.getStartMinute());
				StringBuilder endTime = formatTime(pause.getEndHour(), pause.getEndMinute());

				start.setText(startTime.toString());
				end.setText(endTime.toString());


				// ///////////////////////////////////////
				//
				// Event handlers are defined here
				//
				// ///////////////////////////////////////

				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent e) {
						// Highlights the row while pressed with the theme's tertiary color;
						// returning false lets the click and long-click handlers still run.
						switch (e.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v
							.setBackgroundColor(getResources().getColor(
									(AppTheme.getCurrent(getActivity()).getTertiaryColor())));
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(getResources().getColor(R.color.transparentColor));
							break;
						}
						return false;
					}
				});

				//Remembers the pressed pause and shows the action menu
				v.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// actionMenu is built in onCreateView, which runs before any row can be
						// pressed.
						selectedPause = (Pause) v.getTag();
						actionMenu.showIn(PauseListDialog.this.getActivity().getSupportFragmentManager());
						return true;
					}
				});

				//Remembers the pressed pause and opens it for editing
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedPause = (Pause) v.getTag();
						// The listener is assigned after show; the edit dialog reads it only when
						// its commit button is pressed.
						PauseEditDialog dlg = PauseEditDialog.newInstanceForPause(selectedPause.getPrimeKey());
						dlg.show(PauseListDialog.this.getFragmentManager(), "NEW_PAUSE");
						dlg.listener = PauseListDialog.this;
					}
				});

			}
			return v;
		}
	}

	/**
	 * Class implementing a comparator for pause entries ordering by start time.
	 */
	public class PauseStartComparator implements Comparator<Pause> {
		/**
		 * Orders by start minute in ascending order, e.g. a pause at 600 comes before one at 720.
		 */
		public int compareByStart(Pause first, Pause second) {
			return first.getStart().compareTo(second.getStart());
		}

		@Override
		public int compare(Pause first, Pause second) {
			return this.compareByStart(first, second);
		}
	}

	private PauseAdapter adapter;

	private List<Pause> pauses;

	private TextView emptyView;

	/**
	 * These ids are given to the menu items and matched again in onActionSelected.
	 */
	private final int MENU_EDIT = 1;
	private final int MENU_DELETE = 2;

	private ItemListDialog actionMenu = null;

	/**
	 * The menu's listener sends the id of the chosen item to onActionSelected.
	 */
	private void setupActionMenu(){
		actionMenu = new ItemListDialog();
		actionMenu.createItem(getResources(), R.string.timereocrd_list_contextmenu_edit, R.drawable.ctx_edit, MENU_EDIT);
		actionMenu.createItem(getResources(), R.string.timereocrd_list_contextmenu_delete, R.drawable.ctx_delete, MENU_DELETE);

		actionMenu.setListener(new ItemListDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int id) {
				PauseListDialog.this.onActionSelected(id);
			}
		});
	}

	@Override
	public String getScreenName() {
		return "PauseList";
	}

	/**
	 * Works on selectedPause, which the long press set before the menu was shown.
	 */
	public void onActionSelected(int id) {
		switch(id){
		case MENU_EDIT: {
			PauseEditDialog dlg = PauseEditDialog.newInstanceForPause(selectedPause.getPrimeKey());
			dlg.show(PauseListDialog.this.getFragmentManager(), "NEW_PAUSE");
			dlg.listener = PauseListDialog.this;
			break;
		}
		case MENU_DELETE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			builder.setTitle(R.string.dialogTitle_delete);
			builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Delete Item here
					pauses.remove(selectedPause);
					getDatabase().deletePause(selectedPause);
					onPauseUpdated(selectedPause);
					
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		}
		}
	}

	@Override
	public void onPauseAdded(Pause pause) {
		// Reloads from the database instead of patching the list, then shows the empty message
		// when no pauses remain.
		pauses = getDatabase().findPausesByHdtId(hdtId);
		if(pauses.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		adapter.setPauses(pauses);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPauseUpdated(Pause pause) {
		// Same refresh as onPauseAdded; the delete action also uses it after a pause is removed.
		pauses = getDatabase().findPausesByHdtId(hdtId);
		if(pauses.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		adapter.setPauses(pauses);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hdtId = getArguments().getLong("id");
		// The list is loaded and sorted in place before the adapter is built, since the adapter
		// wraps this list.
		pauses = this.getDatabase().findPausesByHdtId(hdtId);
		Collections.sort(pauses, new PauseStartComparator());

		LayoutInflater li = inflater.cloneInContext(this.getActivity());
		final LinearLayout v = (LinearLayout) li.inflate(R.layout.pause_list, null);

		ListView lv = (ListView) v.findViewById(R.id.m_lvPauses);
		adapter = new PauseAdapter(this.getActivity(), R.layout.pause_list_item, pauses);

		lv.setAdapter(adapter);
		Button btnNew = (Button) v.findViewById(R.id.m_ibTimerecord_list_createNew);

		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PauseEditDialog dlg = PauseEditDialog.newInstanceForHdt(hdtId);
				dlg.show(getFragmentManager(), "NEW_PAUSE");
				dlg.listener = PauseListDialog.this;
			}
		});

		((Button) v.findViewById(R.id.m_btCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PauseListDialog.this.dismiss();
			}
		});

		emptyView = (TextView) v.findViewById(R.id.tv_pause_manual);
		// The empty message is shown when there are no pauses to list.
		if (pauses.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

		// The menu has to exist before the first long press on a row.
		setupActionMenu();

		// The window is made transparent and the themed popup background is drawn on the layout
		// instead.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		v.setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));

		return v;
	}

}
