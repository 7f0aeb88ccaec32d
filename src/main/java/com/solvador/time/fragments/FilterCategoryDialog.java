/*
 * Lets the user choose which categories are hidden. onCreate loads the stored set of cancelled
 * ids; onCreateView hands that set to a TreeView filled with nodes from TreeBuilder. Ok stores the
 * tree's set back in the preferences, tells the optional listener and closes; Cancel closes
 * without writing the preferences.
 */
package com.solvador.time.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solvador.time.R;
import com.solvador.time.util.AppPreferences;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.treeview.TreeView;

import java.util.Set;

public class FilterCategoryDialog extends BaseDialogFragment {

	/**
	 * The listener to handle apply events
	 */
	public OnApplyListener listener;

	/**
	 * Stays 1 until onCreate reads the display density; it is then passed to TreeBuilder.
	 */
	private float density = 1f;

	/**
	 * Creates a new dialog for filtering categories
	 * 
	 * @return A new dialog instance
	 */
	public static FilterCategoryDialog newInstance() {
		// No arguments are needed, because all state comes from the preferences and the database.
		FilterCategoryDialog dialog = new FilterCategoryDialog();
		return dialog;
	}

	/**
	 * The ids of the collapsed nodes (cancelled ids)
	 */
	private Set<Long> cancelledIds;

	@Override
	public String getScreenName() {
		return "FilterCategory";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both values are read before onCreateView runs, which uses them to set up the tree.
		cancelledIds = AppPreferences.getFilterConfig(getActivity());
		density = this.getResources().getDisplayMetrics().density;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater li = inflater.cloneInContext(this.getActivity());
		final LinearLayout layout = (LinearLayout) li.inflate(R.layout.filter_hdt_dialog, null);

		final TreeView treeView = (TreeView) layout.findViewById(R.id.tvMain);
		Button submitButton = (Button) layout.findViewById(R.id.m_btOk);
		Button cancelButton = (Button) layout.findViewById(R.id.m_btCancel);

		// The tree view starts from the stored set and edits it in place; Ok reads it back with
		// getCancelledIds.
		treeView.setCancelledIds(cancelledIds);

		// buildTree fills the builder's nodes and onlyRoots fields, which are handed straight to
		// the tree view.
		TreeBuilder builder = new TreeBuilder(density, this.getDatabase());
		builder.buildTree();

		treeView.setNodes(builder.nodes, builder.onlyRoots);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tree's current set of cancelled ids is what gets stored, including any nodes
				// toggled in this dialog.
				Set<Long> hiddenCategoryIds = treeView.getCancelledIds();
				AppPreferences.setFilterConfig(hiddenCategoryIds, FilterCategoryDialog.this.getActivity());
				// The listener is a public field set by the caller and may be null; it is told
				// only after the new filter is stored.
				if (listener != null) {
					listener.apply();
				}
				FilterCategoryDialog.this.dismiss();
				FilterCategoryDialog.this.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterCategoryDialog.this.dismiss();
			}
		});

		// The window is made transparent and the themed popup background is drawn on the layout
		// instead.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		layout.setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));

		return layout;
	}

	/**
	 * The listener handling apply events.
	 */
	public interface OnApplyListener {

		/**
		 * Called when the configuration was applied.
		 */
		public void apply();

	}

}
