/*
 * Holds one entry of ItemListDialog: its text, optional icon and reported value. The string and
 * drawable resources are resolved once, at construction.
 */
package com.dravavik.commons.dialog;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ListItem {
	public CharSequence title;

	public Drawable icon;

	public int value;

	public ListItem(Resources resources, int title, int icon, int value) {

		this.title = resources.getString(title);
		// -1 means no icon; the null drawable then leaves the TextView without a left image.
		if (icon != -1)
			this.icon = resources.getDrawable(icon);
		else
			this.icon = null;
		this.value = value;
	}
}
