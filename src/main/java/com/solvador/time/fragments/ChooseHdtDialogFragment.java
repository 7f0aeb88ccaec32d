/*
 * Dialog that shows all categories as a tree and, when one is tapped, reports it through listener
 * and closes. A TreeBuilder, sized by the screen density read in onCreate, produces the nodes when
 * the view is created and again after a save. The New button and the background long-press menu
 * both open CategoryDialogFragment for a new top-level category with parent 0, using the hosting
 * activity as its save listener. onHdtSaved either forwards the new category to listener or, when
 * none is set, rebuilds the tree and the empty hint; both paths close the dialog.
 */
package com.solvador.time.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvador.time.R;
import com.solvador.time.entities.Hdt;
import com.dravavik.commons.dialog.ItemListDialog;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.treeview.TreeView;

public class ChooseHdtDialogFragment extends BaseDialogFragment implements
		CategoryDialogFragment.OnCategorySavedListener {

	TreeView treeView;
	TextView noCategoriesView;
	private ItemListDialog contextMenu;

	// constants
	private final int defaultMode = 1;
	/**
	 * Receives the chosen category's key and title; when null, a tap only closes the dialog.
	 */
	public OnHdtChosenListener listener;
	
	public static ChooseHdtDialogFragment newInstance() {
		return new ChooseHdtDialogFragment();
	}

	/**
	 * Builds a menu with a single entry, so any selection opens the dialog for a new top-level
	 * category.
	 */
	private void setupContextMenu() {
		contextMenu = new ItemListDialog();
		contextMenu.createItem(getResources(), R.string.ctx_new_category,
				R.drawable.ctx_add_job, defaultMode);
		contextMenu.setListener(new ItemListDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				String createNewTop = ChooseHdtDialogFragment.this
						.getResources().getString(
								R.string.tv_popupCategory_title_newtop);
				CategoryDialogFragment fragment = CategoryDialogFragment
						.newForParent(0L, createNewTop);

				// The activity becomes the listener, so it must implement OnCategorySavedListener
				// or this cast fails.
				fragment.mListener = (CategoryDialogFragment.OnCategorySavedListener) ChooseHdtDialogFragment.this
						.getActivity();
				fragment.show(ChooseHdtDialogFragment.this.getFragmentManager(),
						"7890");
			}
		});
	}

	@Override
	public String getScreenName() {
		return "ChooseHdt";
	}

	/************************************************************************************
	 * Lifecycle methods.
	 ************************************************************************************/
	/**
	 * empty constructor for creating the fragments
	 */
	public ChooseHdtDialogFragment() {
	}

	@Override
	public void onHdtSaved(Hdt hdt) {

		if (listener != null) {
			listener.onHdtChosen(hdt.getPrimeKey(), hdt.getTitle());
		} else {
			
			// Sets the empty hint in both directions, whereas onCreateView only ever shows it.
			if (getDatabase().findAllHdts().isEmpty()) {
				noCategoriesView.setVisibility(View.VISIBLE);
			} else {
				noCategoriesView.setVisibility(View.GONE);
			}

			TreeBuilder treeBuilder = new TreeBuilder(density, getDatabase());
			treeBuilder.buildTree();

			treeView.setNodes(treeBuilder.nodes, treeBuilder.onlyRoots);
		}
		dismiss();
	}

	/**
	 * Display density passed to TreeBuilder; it stays 1 until onCreate reads the real value.
	 */
	public float density = 1;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The context menu is built before super.onCreate, using resources from the already
		// attached fragment.
		setupContextMenu();
		this.density = getResources().getDisplayMetrics().density;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		LayoutInflater localInflater = inflater.cloneInContext(getActivity());
		LinearLayout root = (LinearLayout) localInflater.inflate(
				R.layout.choose_hdt_dialog, null);

		this.treeView = (TreeView) root.findViewById(R.id.tvMain);
		Button cancelBtn = (Button) root.findViewById(R.id.m_btCancel);
		Button newBtn = (Button) root.findViewById(R.id.m_btNew);
		this.noCategoriesView = (TextView) root.findViewById(R.id.tv_no_categories);
		
		if (getDatabase().findAllHdts().isEmpty()) {
			noCategoriesView.setVisibility(View.VISIBLE);
		}

		TreeBuilder treeBuilder = new TreeBuilder(density, getDatabase());
		treeBuilder.buildTree();

		treeView.setNodes(treeBuilder.nodes, treeBuilder.onlyRoots);
		treeView.setTreeViewCallback(new TreeView.TreeViewCallback() {

			@Override
			public void onNodeClick(Long id) {
				// Looks the node id up again so the listener gets the stored title.
				Hdt hdt =  getDatabase().findHdtById(id);
				if (listener != null) {
					listener.onHdtChosen(hdt.getPrimeKey(), hdt.getTitle());
				} 
				dismiss();
			}

			@Override
			public void onNodeLongClick(Long primeKey) {
			}

			@Override
			public void onHeaderClick() {

			}

			@Override
			public void onHeaderLongClick() {

			}
			
			@Override
			public void onBackgroundLongClick() {
				contextMenu.showIn(ChooseHdtDialogFragment.this.getActivity().getSupportFragmentManager());				
			}
		});

		newBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String createNewTop = ChooseHdtDialogFragment.this
						.getResources().getString(
								R.string.tv_popupCategory_title_newtop);
				CategoryDialogFragment fragment = CategoryDialogFragment
						.newForParent(0L, createNewTop);

				fragment.mListener = (CategoryDialogFragment.OnCategorySavedListener) ChooseHdtDialogFragment.this
						.getActivity();
				fragment.show(ChooseHdtDialogFragment.this.getFragmentManager(),
						"7890");
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Removes the dialog title, keeps the keyboard hidden and makes the window transparent, so
		// the themed popup background set on the root is what shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		root.setBackgroundDrawable(getResources().getDrawable(
				AppTheme.getCurrent(getActivity()).getPopupBackground()));
		return root;
	}

	/************************************************************************************
	 * End lifecycle methods.
	 ************************************************************************************/

	public interface OnHdtChosenListener {
		public void onHdtChosen(Long hdtId, String title);
	}
}
