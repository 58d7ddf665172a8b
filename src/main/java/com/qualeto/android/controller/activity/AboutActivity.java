/*
 * Sets the top bar title to the about label. It fills the version text by formatting the installed
 * package's versionName into the version string.
 */
package com.qualeto.android.controller.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.view.TopBar;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The app's name and version.
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends TrackedRoboActivity {
	@Inject
	private TopBar topBar;

	@InjectView(R.id.about_version)
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topBar.setTitle(getString(R.string.label_about));
		try {
			// Flags 0 are enough because only versionName is read. If the lookup ever failed, the
			// text would keep whatever the layout gives it.
			version.setText(getString(R.string.version,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// The own package is always found.
		}
	}
}
