/*
 * Reads and saves the comment and like sync switches of one bound Weibo account through the
 * setting/sync/weibo endpoint. Once shouldBlock lets it through, onCreate takes the account name
 * and app from saved state or launch extras. onSaveInstanceState writes them back under the same
 * keys for recreation. initViews reads the current switches from the server. Every tap on either
 * box then posts both boxes' states, and each answer resets the boxes to what the server returned.
 */
package com.qualeto.android.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.model.domain.mobile.MobileSocialConnectApp;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

import roboguice.inject.InjectView;

/**
 * The sync switches (comments, likes) of one bound Weibo account, kept by the server.
 */
public abstract class BaseWeiboSettingActivity extends LoginAccessActivity {
	private static final String EXTRA_WEIBO_NAME = "weiboName";
	private static final String EXTRA_APP = "app";

	@Inject
	private HttpHelper httpHelper;

	@InjectView(R.id.sync_comment)
	private CheckBox syncComment;
	@InjectView(R.id.sync_like)
	private CheckBox syncLike;

	protected String weiboName;
	private MobileSocialConnectApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (shouldBlock()) {
			return;
		}
		// After recreation the saved state wins over the launch intent, which is why
		// onSaveInstanceState stores both values.
		Bundle extras = getExtras(savedInstanceState);
		weiboName = extras.getString(EXTRA_WEIBO_NAME);
		app = (MobileSocialConnectApp) extras.getSerializable(EXTRA_APP);
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(EXTRA_WEIBO_NAME, weiboName);
		outState.putSerializable(EXTRA_APP, app);
		super.onSaveInstanceState(outState);
	}

	protected void initViews() {
		View.OnClickListener update = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SyncSettingTask(true).execute();
			}
		};
		syncComment.setOnClickListener(update);
		syncLike.setOnClickListener(update);
		// The boxes keep their layout state until this first read returns.
		new SyncSettingTask(false).execute();
	}

	/**
	 * Saves the switches (or only reads them) and shows what the server then holds; a failed save
	 * reads them back.
	 */
	private class SyncSettingTask extends QualetoAsyncTask<JsonNode> {
		private final boolean save;
		/**
		 * Both states are captured when the task is constructed, at the tap, so the post carries
		 * the boxes as they were then.
		 */
		private final boolean commentChecked = syncComment.isChecked();
		private final boolean likeChecked = syncLike.isChecked();

		SyncSettingTask(boolean save) {
			super(BaseWeiboSettingActivity.this);
			this.save = save;
		}

		@Override
		public JsonNode call() throws Exception {
			Map<String, Object> httpParams = new HashMap<String, Object>();
			httpParams.put("app", app.name());
			if (save) {
				httpParams.put("syncComment", commentChecked);
				httpParams.put("syncLike", likeChecked);
				return httpHelper.post("setting/sync/weibo", httpParams);
			}
			return httpHelper.get("setting/sync/weibo", httpParams);
		}

		@Override
		protected void onSuccess(JsonNode setting) throws Exception {
			// A missing field reads as false through path, so an answer without it unchecks that
			// box.
			syncComment.setChecked(setting.path("syncComment").getBooleanValue());
			syncLike.setChecked(setting.path("syncLike").getBooleanValue());
		}

		@Override
		protected void processOwnException(Exception e) throws RuntimeException {
			ToastUtil.show(context, R.string.toast_sync_comment_setting_error, Toast.LENGTH_SHORT);
			// After a failed save the boxes still show the user's unsaved choice, so the server's
			// values are read back. A failed read is not retried.
			if (save) {
				new SyncSettingTask(false).execute();
			}
		}
	}
}
