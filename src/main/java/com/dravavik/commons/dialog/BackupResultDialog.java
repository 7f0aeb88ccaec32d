/*
 * Tells the user that a backup file was written and offers to send it. The file name field opens a
 * system content chooser on that file's location. The path comes from the "filename" argument, and
 * an optional "message" argument replaces the default text. Pressing send gives the listener a
 * File for the path, and both buttons dismiss.
 */
package com.dravavik.commons.dialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.commons.AppResources;

import java.io.File;

public class BackupResultDialog extends BaseDialogFragment {

	public static BackupResultDialog newInstance(String filename) {

		BackupResultDialog p = new BackupResultDialog();
		Bundle args = new Bundle();
		args.putString("filename", filename);
		p.setArguments(args);
		return p;
	}

	/**
	 * Any failure to start the chooser propagates to the caller; the touch handler catches and
	 * prints it.
	 */
	public void openFolder(File selectedFile) {

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setDataAndType(Uri.fromFile(selectedFile), "*/*");
		startActivity(Intent.createChooser(intent, "Open folder"));
	}

	public interface OnFileOpenListener {

		public void onFileSelected(File file);
	}

	public OnFileOpenListener listener;
	String filePath;
	private TextView fileNameView;
	private String message = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		filePath = getArguments().getString("filename");
		// The message key is optional and not set by newInstance; without it the layout's own text
		// stays.
		if (getArguments().containsKey("message"))
			message = getArguments().getString("message");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		inflater = inflater.cloneInContext(getActivity());
		LinearLayout view = (LinearLayout) inflater.inflate(
				AppResources.Layouts.backup_result_properties, null);

		if (message != null) {
			TextView tvMessage = (TextView) view.findViewById(AppResources.Ids.tvBackupMessage);
			tvMessage.setText(message);
		}
		Button buttonSend = (Button) view.findViewById(AppResources.Ids.m_btSend);
		Button buttonCancel = (Button) view.findViewById(AppResources.Ids.m_btCancel);

		// Captured for the touch handler and the label, while the send button builds its own File
		// from filePath.
		final File file = new File(filePath);

		buttonSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null)
					listener.onFileSelected(new File(filePath));

				dismiss();
			}
		});
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

		fileNameView = (TextView) view.findViewById(AppResources.Ids.m_etFileName);
		// Gives press feedback by font style: bold italic on press, normal on move, cancel or
		// release. Returning true consumes every event, so the view gets the whole gesture.
		fileNameView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// change the font to bold italic when pressed
					fileNameView.setTypeface(null, Typeface.BOLD_ITALIC);
					break;

				case MotionEvent.ACTION_MOVE:

					// reset the font to normal
					fileNameView.setTypeface(null, Typeface.NORMAL);
					break;

				case MotionEvent.ACTION_CANCEL:

					// reset the font to normal
					fileNameView.setTypeface(null, Typeface.NORMAL);
					break;

				case MotionEvent.ACTION_UP:

					// Called explicitly because the touch listener consumes the release, so click
					// handling and accessibility still see a click.
					v.performClick();
					try {
						openFolder(file);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// reset the font to normal
					fileNameView.setTypeface(null, Typeface.NORMAL);
					break;
				}

				return true;
			}
		});
		// Strips the external storage root from the displayed path. For example,
		// "/storage/emulated/0/Backups/a.db" shows as "/Backups/a.db" when the root is
		// "/storage/emulated/0".
		fileNameView.setText(file.getAbsolutePath().replace(
				Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
		applyWindowStyle();

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
	}
}
