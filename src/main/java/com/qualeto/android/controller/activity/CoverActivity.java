package com.qualeto.android.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.task.AuthenticateTask;
import com.qualeto.android.util.ToastUtil;

/**
 * The cover shown at launch. Started with "authenticated" false (MainActivity has closed then), it
 * authenticates and opens the main screen anew; otherwise it just closes after a moment.
 */
public class CoverActivity extends TrackedRoboActivity {
	/**
	 * How long the cover stays when no authentication is needed: 1500 ms, that is 1.5 s.
	 */
	private static final long COVER_MILLIS = 1500;

	@Inject
	private AuthenticateTask authenticateTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover);
		if (getIntent().getBooleanExtra("authenticated", false)) {
			// A Handler made here posts to the main thread. finish then runs there once the delay
			// is over.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, COVER_MILLIS);
		} else {
			authenticateTask.execute(this, new AuthenticateTask.LoadCallback() {
				@Override
				protected void onSuccess() {
					MainActivity.startFrom(CoverActivity.this);
					finish();
				}

				@Override
				protected void onException() {
					// The application context is used because this activity finishes at once and
					// the toast outlives it.
					ToastUtil.show(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT);
					finish();
				}
			});
		}
	}
}
