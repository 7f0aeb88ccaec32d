/*
 * Shows a local HTML file, whose path arrives in the ARG_HTML_STRING extra, in a WebView under a
 * title bar coloured with the theme's primary and text colours.
 */
package com.solvador.time;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravavik.commons.theme.AppTheme;

import java.io.File;

public class WebViewActivity extends Activity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppTheme.applyTheme(this);

		setContentView(R.layout.activity_webview);

		webView = (WebView) findViewById(R.id.activity_webview_webview);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setBackgroundColor(getResources().getColor(AppTheme.getCurrent(this).getPrimaryColor()));
		tvTitle.setTextColor(getResources().getColor(AppTheme.getCurrent(this).getTextColor()));

        // The extra must be present, because the File constructor needs a non-null path.
        String htmlPath = getIntent().getStringExtra("ARG_HTML_STRING");

        File htmlFile = new File(htmlPath);

		webView.loadUrl("file:///" + htmlFile.getAbsolutePath());
	}

}
