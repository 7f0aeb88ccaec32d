/*
 * Dialog that lists exported files and lets the user open one by tapping it, or share all of them.
 * newInstance stores the files as absolute path strings in the arguments, and onCreate rebuilds
 * the File list from them, so the list is available again when the fragment is recreated.
 * onCreateView binds that list to FileListAdapter, labels the folder of the first file, and wires
 * the share and cancel buttons. Each row keeps its File in the view tag, and the row's click hands
 * that File to openFile, which picks a viewer from the file name.
 */
package com.solvador.time.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvador.time.R;
import com.solvador.time.WebViewActivity;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.FileOpener;
import com.dravavik.commons.util.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing the dialog that lists exported files and lets the
 * user open or share them.
 *
 */
public class ExportResultDialogFragment extends BaseDialogFragment {

	/**
	 * Rebuilt from the arguments in onCreate; used by the adapter, the folder label and the share
	 * action.
	 */
	List<File> files;

	// UI elements
	private FileListAdapter fileAdapter;

	// constants
	private final int displayMode = 1;

	/**
	 * files must not be null; an empty list gives an empty array, and the dialog then shows no
	 * folder label.
	 */
	public static ExportResultDialogFragment newInstance(List<File> files) {
		ExportResultDialogFragment adf = new ExportResultDialogFragment();
		String[] stringList = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			stringList[i] = files.get(i).getAbsolutePath();
		}
		Bundle fragArgs = new Bundle();
		fragArgs.putStringArray("files", stringList);

		adf.setArguments(fragArgs);
		return adf;
	}

	private void openFile(File file) {
		// Matches a substring of the lowercased name, checked in the order .pdf, .xls, .html. For
		// example, report.xlsx contains .xls and goes to the spreadsheet opener. A name matching
		// none of them does nothing.
		if (file.getName().toLowerCase().contains(".pdf")) {
			FileOpener.openPdf(file, getActivity());
		}
		else if (file.getName().toLowerCase().contains(".xls")) {
			FileOpener.openExcel(file, getActivity());
		}
		else if (file.getName().toLowerCase().contains(".html")) {
			// HTML files open in WebViewActivity, which receives the file path, not the page text,
			// under ARG_HTML_STRING.
			Intent i = new Intent(getActivity(), WebViewActivity.class);
			i.putExtra("ARG_HTML_STRING", file.getAbsolutePath());

			startActivity(i);
		}
	}

	/************************************************************************************
	 * Lifecycle methods.
	 ************************************************************************************/
	/**
	 * empty constructor for creating the fragments
	 */
	public ExportResultDialogFragment() {
	}

	@Override
	public String getScreenName() {
		return "ExportResultDialogFragment";
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fill files array back

		files = new ArrayList<File>();
		// The arguments must contain "files", as set by newInstance; otherwise the loop fails on a
		// null array.
		String[] fileArrayString = getArguments().getStringArray("files");
		for (String file : fileArrayString) {
			files.add(new File(file));
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		LayoutInflater localInflater = inflater.cloneInContext(getActivity());
		LinearLayout root = (LinearLayout) localInflater.inflate(
				R.layout.export_result_popup, null);

		ListView fileListView = (ListView) root.findViewById(R.id.m_lvTrips);

		fileAdapter = new FileListAdapter(getActivity(),
				R.layout.pause_list_item, files);
		fileListView.setAdapter(fileAdapter);

		// Builds a short folder label from the first file. The loop runs at most once (i < 1), so
		// /sdcard/exports/a.pdf gives .../exports, and a file with no parent folder shows just the
		// three dots.
		if (files.size() > 0) {
			File dir = files.get(0).getParentFile();
			String txt = "";
			int i = 0;
			while ((dir != null) && (i < 1)) {
				txt = "/" + dir.getName() + txt;
				dir = dir.getParentFile();
				i++;
			}

			txt = "..." + txt;
			TextView folder = (TextView) root.findViewById(R.id.tv_folder);
			folder.setText(txt);
		}

		// share button
		Button shareButton = (Button) root
				.findViewById(R.id.m_ibTrips_createNew);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Shares every listed file at once, not a selected one.
				ShareHelper.shareFiles(getContext(), files, getFragmentManager());
			}
		});

		Button cancelButton = (Button) root.findViewById(R.id.m_btCancel);
		// set button click listeners
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ExportResultDialogFragment.this.dismiss();
			}
		});

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Touches outside the dialog do not cancel it.
		getDialog().setCanceledOnTouchOutside(false);
		root.setBackgroundDrawable(getResources().getDrawable(
				AppTheme.getCurrent(getActivity()).getPopupBackground()));
		return root;
	}

	/************************************************************************************
	 * End lifecycle methods.
	 ************************************************************************************/

	// file list adapter

	private class FileListAdapter extends ArrayAdapter<File> {

		public FileListAdapter(final Context context, final int textViewResourceId,
				final List<File> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.file_list_item, null);
			}

			// Returns the element of the files list at this position.
			final File i = getItem(position);
			// set name
			if (i != null) {
				// The tag carries the File to the click listener, which reads it back from the
				// view instead of capturing the position.
				v.setTag(i);

				TextView nameView = (TextView) v.findViewById(R.id.tvDocument);
				nameView.setText(i.getName());

				// Highlights the row while it is pressed; returning false lets the click listener
				// below still run.
				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, final MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							AppTheme theme = AppTheme
									.getCurrent(getActivity());
							v.setBackgroundColor(getResources().getColor(
									theme.getTertiaryColor()));
							break;
						}
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_CANCEL:
							v.setBackgroundColor(getResources().getColor(
									R.color.transparentColor));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(getResources().getColor(
									R.color.transparentColor));
							break;
						}
						return false;
					}
				});

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					@SuppressWarnings("synthetic-access")
					public void onClick(final View v) {
						File file = (File) v.getTag();
						openFile(file);
					}
				});
			}
			return v;
		}
	}
}
