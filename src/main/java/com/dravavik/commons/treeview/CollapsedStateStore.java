/*
 * Saves and restores the ids of collapsed tree nodes in the app's default shared preferences as
 * one slash-separated string: ids 4 and 17 are stored as "4/17" and read back as [4, 17].
 */
package com.dravavik.commons.treeview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CollapsedStateStore {

    public static List<Long> loadCollapsedIds(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String ids = preferences.getString("TREE_VIEW_PREFERENCES","");
        String[] values = ids.split("/");
        List<Long> collapsedIds = new ArrayList<>();
        for(String idText : values) {
            // Skips empty pieces, so an absent preference gives an empty list; a piece that is not
            // a whole number makes parseLong throw.
            if(idText.length()!=0) {
                collapsedIds.add(Long.parseLong(idText));
            }
        }
        return  collapsedIds;
    }

    /** Stores the ids in the form loadCollapsedIds reads. */
    public static void saveCollapsedIds(Context context, List<Long> ids) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("TREE_VIEW_PREFERENCES", TextUtils.join("/", ids)).apply();
    }
}
