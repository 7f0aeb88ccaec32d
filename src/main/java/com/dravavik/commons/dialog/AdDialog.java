/*
 * Shows a promotional dialog with a title, body text, an optional title icon, link and image, and
 * either a yes/no button pair or a single close button. newInstance packs the values into the
 * fragment arguments, onCreate copies them into fields, and onCreateView builds the layout from
 * those fields. Every button reports to the public listener when it is set and then dismisses the
 * dialog.
 */
package com.dravavik.commons.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.commons.AppResources;

public class AdDialog extends BaseDialogFragment {

	public interface AdActionListener {

		public void onAccept();

		public void onDecline();
	}

	/**
	 * Always stores all five values; the link, URL and image keys that onCreate also checks are
	 * not set here.
	 */
	public static AdDialog newInstance(String title, String text, int titleIcon, String yes, String no) {

		AdDialog p = new AdDialog();
		Bundle args = new Bundle();
		args.putString("AD_TITLE", title);
		args.putInt("TITLE_ICON", titleIcon);
		args.putString("AD_TEXT", text);
		args.putString("YES", yes);
		args.putString("NO", no);
		p.setArguments(args);
		return p;
	}

	public AdActionListener listener;
	private String title;
	String text;
	String linkText;
	String url;
	/**
	 * -1 marks "no resource", which onCreateView checks before applying the icon or image.
	 */
	int iconId = -1;
	int imageId = -1;
	String yesText;
	String noText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		title = getArguments().getString("AD_TITLE");
		text = getArguments().getString("AD_TEXT");
		if (getArguments().containsKey("TITLE_ICON"))
			iconId = getArguments().getInt("TITLE_ICON");
		if (getArguments().containsKey("URL_TEXT"))
			linkText = getArguments().getString("URL_TEXT");
		if (getArguments().containsKey("URL"))
			url = getArguments().getString("URL");
		if (getArguments().containsKey("IMAGE_ID"))
			imageId = getArguments().getInt("IMAGE_ID");
		// The yes/no texts are taken only as a pair. Even when both keys exist, their values can
		// still be null, which onCreateView treats as "no choice buttons".
		if (getArguments().containsKey("YES") && getArguments().containsKey("NO")) {
			yesText = getArguments().getString("YES");
			noText = getArguments().getString("NO");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflater is re-bound to the host activity's context, so the layout resolves its
		// theme attributes from that activity.
		inflater = inflater.cloneInContext(getActivity());
		LinearLayout view = (LinearLayout) inflater.inflate(AppResources.Layouts.html_ad_fragment, null);
		TextView tvTitle = (TextView) view.findViewById(AppResources.Ids.tvTitle);
		if (iconId != -1) {
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		}
		TextView tvText = (TextView) view.findViewById(AppResources.Ids.tvAdText);
		TextView tvUrl = (TextView) view.findViewById(AppResources.Ids.tvLink);
		ImageView ivAd = (ImageView) view.findViewById(AppResources.Ids.ivAdds);
		Button btAccept = (Button) view.findViewById(AppResources.Ids.btGrabIt);
		Button btDecline = (Button) view.findViewById(AppResources.Ids.btGrabLater);
		Button btClose = (Button) view.findViewById(AppResources.Ids.btClose);
		LinearLayout ll_yes_no = (LinearLayout) view.findViewById(AppResources.Ids.llYesNo);
		// Both labels present shows the two-button row and hides close; otherwise only the close
		// button is shown.
		if (yesText != null && noText != null) {
			ll_yes_no.setVisibility(View.VISIBLE);
			btClose.setVisibility(View.GONE);
			btAccept.setText(yesText);
			btDecline.setText(noText);
		} else {
			ll_yes_no.setVisibility(View.GONE);
			btClose.setVisibility(View.VISIBLE);
		}
		tvTitle.setText(title);
		tvText.setText(text);

		if (linkText != null && url != null) {

			// The link is shown only when both the text and the URL exist. LinkMovementMethod
			// makes the anchor respond to taps.
			tvUrl.setText(Html.fromHtml("<a href=\"" + url + "\" > " + linkText + " </a > "));
			tvUrl.setMovementMethod(LinkMovementMethod.getInstance());
		} else
			tvUrl.setVisibility(View.GONE);

		if (imageId != -1) {
			ivAd.setImageResource(imageId);
		}
		btAccept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null)
					listener.onAccept();
				dismiss();
			}
		});
		// Close and decline both report onDecline, so the listener cannot tell them apart.
		btClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null)
					listener.onDecline();
				dismiss();
			}
		});

		btDecline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null)
					listener.onDecline();
				dismiss();
			}
		});
		// Applied before the view is returned, so the title feature is requested before the dialog
		// receives its content.
		applyWindowStyle();

		return view;
	}
}
