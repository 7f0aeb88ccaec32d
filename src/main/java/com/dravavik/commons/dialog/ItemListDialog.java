/*
 * Shows a plain vertical list of text items with optional icons, built in code with no layout
 * file. Callers add items with createItem or addItem before showing. onCreateView turns each item
 * into a touch-handled TextView, in insertion order. A tap reports the item's value to the
 * listener and dismisses the dialog.
 */
package com.dravavik.commons.dialog;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dravavik.commons.theme.AppTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DialogFragment directly, so it applies the no-title and hidden-keyboard settings itself
 * and sets no themed background.
 */
public class ItemListDialog extends DialogFragment {
	public interface OnItemSelectedListener {

		public void onItemSelected(int value);
	}

	public static ItemListDialog newInstance() {

		ItemListDialog p = new ItemListDialog();
		return p;
	}

	private OnItemSelectedListener listener;
	/**
	 * Kept only in this field, not in the arguments, and read when the view is built.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	LinearLayout container;

	/**
	 * Resolves the resources immediately and appends the item, so call order sets the display
	 * order.
	 */
	public ListItem createItem(Resources resources, int title, int icon, int value) {

		ListItem item = new ListItem(resources, title, icon, value);
		addItem(item);
		return item;
	}

	public void showIn(FragmentManager fragmentManager) {

		// Uses the fixed tag "a" for the fragment transaction.
		show(fragmentManager, "a");
	}

	public void setListener(OnItemSelectedListener listener) {

		this.listener = listener;
	}

	public void addItem(ListItem item) {

		items.add(item);
	}

	public List<ListItem> getItems() {

		return items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.container = new LinearLayout(getActivity());
		this.container.setOrientation(LinearLayout.VERTICAL);

		for (final ListItem item : items) {
			final TextView itemLayout = new TextView(getActivity());
			itemLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Padding and drawable padding are raw pixels, not dp.
			itemLayout.setPadding(5, 5, 45, 5);
			itemLayout.setGravity(Gravity.CENTER_VERTICAL);
			itemLayout.setCompoundDrawablePadding(5);
			itemLayout.setTag(item);
			itemLayout.setText(item.title);
			itemLayout.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
			itemLayout.setOnTouchListener(new OnTouchListener() {
				private float downX;
				private float downY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Handles touches by hand instead of click listeners, so a drag starting on an
					// item does not select it. Returning true for handled events keeps later
					// events of the gesture coming to this view.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						downX = event.getX();
						downY = event.getY();
						// Highlights the item with the theme's tertiary color while pressed.
						v.setBackgroundColor(getResources().getColor(
								AppTheme.getCurrent(getContext()).getTertiaryColor()));
						break;
					}

					case MotionEvent.ACTION_CANCEL: {
						// Returning false here leaves the cancel unconsumed after clearing the
						// highlight.
						v.setBackgroundDrawable(null);
						return false;
					}

					case MotionEvent.ACTION_UP: {
						float upX = event.getX();
						float upY = event.getY();

						// only a release close to the press point counts as a selection
						if (Math.abs(downX - upX) > 100 || Math.abs(downY - upY) > 50) {
							itemLayout.setBackgroundColor(Color.TRANSPARENT);
						}

						else {

							ListItem item = (ListItem) v.getTag();

							if (listener != null) {
								listener.onItemSelected(item.value);
							}

							dismiss();
						}

						break;
					}

					}
					return true;
				}
			});
			this.container.addView(itemLayout);
		}

		// Safe to request here because the dialog receives this view as content only after
		// onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return this.container;
	}

}
