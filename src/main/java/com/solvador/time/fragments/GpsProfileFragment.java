/*
 * Shows five fixed tracking profiles in an untitled, themed dialog and reports the tapped one to
 * the host activity. onCreateView inflates the layout and passes it to setupProfiles, which builds
 * the items, binds them through ProfileAdapter and wires the row click. A click sends the item's
 * profile code and the make-default check box state to selectionListener, then closes the dialog.
 * The selection reaches the activity only if it implements OnProfileSelectedListener.
 */
package com.solvador.time.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvador.time.R;
import com.dravavik.commons.theme.AppTheme;

public class GpsProfileFragment extends DialogFragment {

    /**
     * The host is checked at call time. If the activity does not implement
     * OnProfileSelectedListener, or getActivity() is null after detach, the instanceof test fails
     * and the selection is dropped without error.
     */
    OnProfileSelectedListener selectionListener = new OnProfileSelectedListener() {
        @Override
        public void onProfileSelected(String profileCode, boolean makeDefault) {
            FragmentActivity activity = getActivity();
            if (activity instanceof OnProfileSelectedListener) {
                ((OnProfileSelectedListener) activity).onProfileSelected(profileCode, makeDefault);
            }

        }
    };

    /**
     * The row click reads this check box. setupProfiles assigns it before it installs the click
     * listener, so it is set before any row can be tapped.
     */
    CheckBox makeDefaultBox;

    public static GpsProfileFragment newInstance() {
        return new GpsProfileFragment();
    }

    /**
     * Needs the fragment attached, because it reads string resources and passes getActivity() to
     * the adapter.
     */
    private void setupProfiles(LinearLayout ll) {
        this.makeDefaultBox = (CheckBox) ll.findViewById(R.id.cb_makeDefault);

        ListView lv = (ListView) ll.findViewById(R.id.lv_in_app_items);
        // Array order sets the row order, and the codes do not follow it: row 3 carries code "5"
        // and row 4 carries "4". Always read the code from the item, never derive it from a
        // position.
        ProfileItem[] profileItems = new ProfileItem[5];

        final ProfileItem carProfile = new ProfileItem();
        carProfile.title = this.getResources().getString(R.string.gps_profile_car_title);
        carProfile.description = this.getResources().getString(R.string.gps_profile_car_desc);
        carProfile.iconRes = R.drawable.car;
        carProfile.profileCode = "1";
        profileItems[0] = carProfile;

        final ProfileItem bikeProfile = new ProfileItem();
        bikeProfile.title = this.getResources().getString(R.string.gps_profile_bike_title);
        bikeProfile.description = this.getResources().getString(R.string.gps_profile_bike_desc);
        bikeProfile.iconRes = R.drawable.bike;
        bikeProfile.profileCode = "2";
        profileItems[1] = bikeProfile;

        final ProfileItem walkProfile = new ProfileItem();
        walkProfile.title = this.getResources().getString(R.string.gps_profile_walk_title);
        walkProfile.description = this.getResources().getString(R.string.gps_profile_walk_desc);
        walkProfile.iconRes = R.drawable.walk;
        walkProfile.profileCode = "3";
        profileItems[2] = walkProfile;

        final ProfileItem batteryProfile = new ProfileItem();
        batteryProfile.title = this.getResources().getString(R.string.gps_profile_battery_title);
        batteryProfile.description = this.getResources().getString(R.string.gps_profile_battery_desc);
        batteryProfile.iconRes = R.drawable.battery;
        batteryProfile.profileCode = "5";
        profileItems[3] = batteryProfile;

        final ProfileItem accurateProfile = new ProfileItem();
        accurateProfile.title = this.getResources().getString(R.string.gps_profile_accurate_title);
        accurateProfile.description = this.getResources().getString(R.string.gps_profile_accurate_desc);
        accurateProfile.iconRes = R.drawable.genau;
        accurateProfile.profileCode = "4";
        profileItems[4] = accurateProfile;

        ProfileAdapter list = new ProfileAdapter(getActivity(), profileItems);
        lv.setAdapter(list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg) {
                // getItemAtPosition returns the ProfileItem shown in that row. For example,
                // tapping the fourth row yields code "5".
                ProfileItem item = (ProfileItem) adapter.getItemAtPosition(pos);
                selectionListener.onProfileSelected(item.profileCode, GpsProfileFragment.this.makeDefaultBox.isChecked());
                GpsProfileFragment.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with the activity as its context makes the inflated views use the
        // activity's theme.
        LayoutInflater contextInflater = inflater.cloneInContext(getActivity());
        LinearLayout ll = (LinearLayout) contextInflater.inflate(R.layout.tracking_profile, null);
        setupProfiles(ll);

        // Window features must be requested before the dialog's content is set. onCreateView runs
        // before DialogFragment installs the returned view, so the title bar can still be dropped
        // here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Do not open keyboard on startup
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Make Background fully transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Make the Layout "pretty"
        ll.setBackgroundDrawable(getResources().getDrawable(
                AppTheme.getCurrent(getActivity()).getPopupBackground().intValue()));

        return ll;
    }

    /**
     * A host activity implements this to receive the chosen profile code and whether the user
     * asked for it to become the default.
     */
    public interface OnProfileSelectedListener {
        public void onProfileSelected(String profileCode, boolean makeDefault);
    }

    /**
     * Holds one row: two display texts read from string resources, a drawable resource id, and the
     * code passed back when the row is selected.
     */
    private class ProfileItem {
        public String title;
        public String description;
        public Integer iconRes;
        public String profileCode;
    }

    private class ProfileAdapter extends ArrayAdapter<ProfileItem> {
        private final ProfileItem[] profiles;

        public ProfileAdapter(Context context, ProfileItem[] items) {
            super(context, R.layout.in_app_item, items);
            this.profiles = items;
        }

        /**
         * Inflates a new row on every call rather than reusing convertView. It then fills the
         * title, description and optional icon from the array entry at the same position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.in_app_item, parent, false);
            TextView line1 = (TextView) rowView.findViewById(R.id.tv_inapp_line1);
            TextView line2 = (TextView) rowView.findViewById(R.id.tv_inapp_line2);
            line1.setText(profiles[position].title);
            line2.setText(profiles[position].description);
            if (profiles[position].iconRes != null) {
                ImageView icon = (ImageView) rowView.findViewById(R.id.iv_inapp_icon);
                icon.setImageResource(profiles[position].iconRes);
            }

            return rowView;
        }
    }

}
