/*
 * Shows a dialog where the user types a file path, or browses for one, and then imports it. The
 * browse button starts FileBrowserActivity for a result on the host activity, which can push the
 * chosen path back through setFilename. The import button checks that the path exists on disk and
 * hands the file to listener.openFolder; otherwise it shows an error dialog and reports onCancel.
 * Both buttons then close the dialog, and listener must be assigned before they are used because
 * the handlers call it directly.
 */
package com.dravavik.commons.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.activity.FileBrowserActivity;

import java.io.File;

/**
 * Class to present an option for selection and import of file. User can also navigate to file location.
 * 
 */
public class ImportFileDialogFragment extends BaseDialogFragment {

	private EditText filenameEdit;
	private ImageButton browseButton;
	private Button importButton;
	private Button cancelButton;
	private File selectedFile;

	public ImportFileListener listener;

	public interface ImportFileListener {
		public void openFolder(File selected);

		public void onCancel();
	}

	public static ImportFileDialogFragment newInstance() {
		return new ImportFileDialogFragment();
	}

	private void openFileBrowser() {
		final Intent i = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", null,
				getActivity(), FileBrowserActivity.class);
		// Started through the activity rather than the fragment, so the result with request code 2
		// arrives in the activity's onActivityResult, not in this fragment.
		getActivity().startActivityForResult(i, 2);
	}

	/**
	 * Only usable after onCreateView has bound filenameEdit; before that the field is null.
	 */
	public void setFilename(String path) {
		filenameEdit.setText(path);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LayoutInflater theme_aware_inflater = inflater.cloneInContext(getActivity());
		final LinearLayout v = (LinearLayout) theme_aware_inflater.inflate(AppResources.Layouts.import_popup, null);
		filenameEdit = (EditText) v.findViewById(AppResources.Ids.m_etDatabaseFilename);
		browseButton = (ImageButton) v.findViewById(AppResources.Ids.m_ibtDatabase);
		importButton = (Button) v.findViewById(AppResources.Ids.m_btImport);
		cancelButton = (Button) v.findViewById(AppResources.Ids.m_btCancelImport);

		browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFileBrowser();
			}
		});
		importButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedFile = new File(filenameEdit.getText().toString());
				// A path that does not exist shows an error and reports cancellation instead of
				// passing the file on.
				if (selectedFile.exists()) {
					listener.openFolder(selectedFile);
				} else {
					YesNoDialogFragment d = YesNoDialogFragment.newInstance("Error", "File not valid", "ok");
					d.show(getFragmentManager(), "YesNoDialogFragment");
					listener.onCancel();
				}
				// Dismissal runs on both branches, so the error dialog is shown through the
				// fragment manager while this dialog closes.
				dismiss();

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onCancel();
				dismiss();
			}
		});
		applyWindowStyle();
		return v;
	}
}
