/*
 * Opens a URL in an embedded WebView under a top-bar title. Both values travel as intent extras
 * that startFrom writes and onCreate reads back. The extra keys are private, so startFrom is the
 * way to launch the screen with them.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.view.TopBar;

import roboguice.inject.InjectView;

/**
 * Shows a web page under a title; links open in the same view.
 */
public class BaseWebViewActivity extends TrackedRoboActivity {
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_TITLE = "title";

	@Inject
	private TopBar topBar;

	@InjectView(R.id.web_view)
	private WebView webView;

	/**
	 * Other classes launch this screen through here, and url and title go into the intent under
	 * the keys onCreate reads.
	 */
	public static void startFrom(Context context, String url, String title) {
		Intent intent = new Intent(context, BaseWebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_TITLE, title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		topBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		// A plain WebViewClient makes the view follow links itself instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}
