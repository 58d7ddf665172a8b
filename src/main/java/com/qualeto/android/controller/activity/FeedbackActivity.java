/*
 * Collects feedback text and posts it to feedback/add when the top bar's send button is tapped. On
 * success it confirms with a toast and closes. On failure it shows a toast and keeps the text for
 * another try.
 */
package com.qualeto.android.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Sends the user's feedback text to the server.
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends TrackedRoboActivity {
	@Inject
	private TopBar topBar;
	@Inject
	private HttpHelper httpHelper;

	@InjectView(R.id.feedback_edit)
	private EditText feedbackEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topBar.setTitle(getString(R.string.label_feedback));
		topBar.setRightBtn(getString(R.string.send), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// The text is trimmed, so whitespace-only input counts as empty and nothing is sent or
		// shown.
		final String content = feedbackEdit.getText().toString().trim();
		if (content.length() == 0) {
			return;
		}
		new QualetoAsyncTask<Void>(this) {
			@Override
			public Void call() throws Exception {
				Map<String, Object> httpParams = new HashMap<String, Object>();
				httpParams.put("content", content);
				httpHelper.post("feedback/add", httpParams);
				return null;
			}

			@Override
			protected void onSuccess(Void t) throws Exception {
				ToastUtil.show(context, R.string.toast_feedback_sent, Toast.LENGTH_SHORT);
				// The screen closes only after the server has accepted the text, so a failed send
				// leaves it on screen.
				finish();
			}

			@Override
			protected void processOwnException(Exception e) throws RuntimeException {
				ToastUtil.show(context, R.string.toast_operation_error, Toast.LENGTH_SHORT);
			}
		}.execute();
	}
}
