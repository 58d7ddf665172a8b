/*
 * Shares an article through the server. startFrom launches ShareActivity with the chosen app and
 * the item id. After the login check, onCreate reads both from the extras or the restored state
 * and builds the top bar with a share button. share posts the item id, the app's name and the
 * trimmed text in a background task. It toasts on success or failure, closes on success, and keeps
 * the button off while the request runs.
 */
package com.qualeto.android.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.model.domain.mobile.MobileSocialConnectApp;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Shares an article, with the user's words, to the login user's bound Sina or QQ Weibo account
 * through the server.
 */
public abstract class BaseShareActivity extends LoginAccessActivity {
	private static final String EXTRA_APP = "app";
	private static final String EXTRA_ITEM_ID = "itemId";

	@Inject
	private HttpHelper httpHelper;

	@InjectView(R.id.share_edit)
	private EditText shareEdit;

	protected MobileSocialConnectApp appToShare;
	private String itemId;

	public static void startFrom(Activity activity, MobileSocialConnectApp app, String itemId) {
		// Always targets ShareActivity, whatever subclass calls it.
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra(EXTRA_APP, app);
		intent.putExtra(EXTRA_ITEM_ID, itemId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (shouldBlock()) {
			return;
		}
		Bundle extras = getExtras(savedInstanceState);
		// The app travels as a Serializable, the same way it is put into the intent and into the
		// saved state.
		appToShare = (MobileSocialConnectApp) extras.getSerializable(EXTRA_APP);
		itemId = extras.getString(EXTRA_ITEM_ID);
		initTopBar();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The same keys as the launching extras, so getExtras reads either bundle the same way.
		outState.putSerializable(EXTRA_APP, appToShare);
		outState.putString(EXTRA_ITEM_ID, itemId);
		super.onSaveInstanceState(outState);
	}

	protected void initTopBar() {
		updateTopBarButton(R.string.share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	protected abstract void updateTopBarButton(int stringResId, View.OnClickListener onClickListener);

	protected abstract void updateBtnState(boolean enabled);

	private void share() {
		// Empty text is still sent; nothing here blocks it.
		final String content = shareEdit.getText().toString().trim();
		updateBtnState(false);
		new QualetoAsyncTask<Void>(this) {
			@Override
			public Void call() throws Exception {
				Map<String, Object> httpParams = new HashMap<String, Object>();
				httpParams.put("itemId", itemId);
				// The app goes to the server by its enum constant name.
				httpParams.put("app", appToShare.name());
				httpParams.put("content", content);
				httpHelper.post("share/weibo", httpParams);
				// The reply body is not used; only an exception counts as failure.
				return null;
			}

			@Override
			protected void onSuccess(Void t) throws Exception {
				ToastUtil.show(context, R.string.toast_share_success, Toast.LENGTH_SHORT);
				finish();
			}

			@Override
			protected void processOwnException(Exception e) throws RuntimeException {
				ToastUtil.show(context, R.string.toast_share_error, Toast.LENGTH_SHORT);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				// After success the screen is finishing and the button stays off. After a failure
				// it comes back on for another try.
				if (!isFinishing()) {
					updateBtnState(true);
				}
			}
		}.execute();
	}
}
