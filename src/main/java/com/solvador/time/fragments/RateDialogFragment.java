/*
 * Shows a themed, title-less dialog asking the user to rate the app, with four controls that each
 * close it. The image and the rate-now button both go through openMarketPage, which stores the
 * current time as the rate-later mark and then opens a market details page. The later button
 * stores that same mark without opening anything, and the never button sets the never-rate flag.
 * Both values are kept in AppPreferences, where other code can read them to decide whether to
 * offer the dialog again.
 */
package com.solvador.time.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solvador.time.R;
import com.solvador.time.util.AppPreferences;
import com.dravavik.commons.activity.BackupHost;
import com.dravavik.commons.theme.AppTheme;

import org.joda.time.DateTime;

public class RateDialogFragment extends DialogFragment {


	public static RateDialogFragment newInstance() {
		return new RateDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// The inflater is cloned for the activity so the layout resolves against the activity's
		// theme; no parent is passed, so the dialog container supplies no layout params.
		LinearLayout contentView = (LinearLayout) inflater.cloneInContext(getActivity()).inflate(R.layout.rate_fragment, null);
		ImageButton img= (ImageButton)contentView.findViewById(R.id.ibt_rate);
		Button buttonRateNow = (Button)contentView.findViewById(R.id.btRateNow);
		Button buttonRateLater = (Button)contentView.findViewById(R.id.m_btLater);
		Button buttonNeverRate = (Button)contentView.findViewById(R.id.m_btNever);
		
		
		img.setOnClickListener(new OnClickListener() {
	
		
			@Override
			public void onClick(View v) {
				openMarketPage();
			
				
			}
		});
		
		buttonRateNow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openMarketPage();
			}
		});
		
		buttonRateLater.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores now as the rate-later mark, the same value openMarketPage writes before
				// opening the store.
				AppPreferences.setRateLater(getActivity(), new DateTime());
				RateDialogFragment.this.dismiss();
			}
		});
		
		buttonNeverRate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppPreferences.setNeverRate(getActivity(), true);
				RateDialogFragment.this.dismiss();
			}
		});
		
		// Window setup has to happen before the dialog gets its content, since
		// requestWindowFeature fails after that; the transparent window background leaves the
		// themed popup drawable on the content view as the visible frame.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		contentView.setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));
		return contentView;
	}
	
	private void openMarketPage() {
		// The mark is stored before launching, so a rate-now tap counts as a postponement even if
		// no store app opens.
		AppPreferences.setRateLater(getActivity(), new DateTime());
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		BackupHost host = (BackupHost)getActivity().getApplication();
		// The application object must implement BackupHost or this cast throws; its backup flag
		// picks which of the two package ids the details page is opened for.
		if(host.isBackupEnabled()){
			marketIntent.setData(Uri.parse("market://details?id=com.dravavik.mytimepro"));
		}else{
			marketIntent.setData(Uri.parse("market://details?id=com.solvador.time"));
		}
		// If no app handles market URIs the dialog only closes.
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
		}
		dismiss();
	};
}
