/*
 * A comment screen that titles itself as a comment, a reply or a repost, publishes from the top
 * bar, and offers a checkbox to sync comments to linked social accounts. After the edit layout is
 * set up, it loads the login user's details. If any connected app exists, it fetches the server's
 * sync setting into the checkbox; otherwise it unchecks it. Clicking the checkbox loads the
 * details again and either reverts the click when neither SINA nor QQ is linked, or records the
 * new state and posts it. weiboSyncStat carries that state between the click handler and both
 * setting tasks.
 */
package com.qualeto.android.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.domain.UserDetailInfo;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.view.TopBar;
import com.qualeto.model.domain.mobile.MobileSocialConnectApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseCommentActivity {

	@InjectView(R.id.layout_edit_container)
	private LinearLayout layoutEditContainer;
	@InjectView(R.id.sync_check_box)
	private CheckBox syncCheck;

	@Inject
	private TopBar topBar;

	/**
	 * The sync choice last read from or sent to the server, and UpdateCommentSyncSettingTask posts
	 * it.
	 */
	private boolean weiboSyncStat;

	@Override
	protected void initTopBar(String replyToWeiboScreenName, String repliedUserScreenName) {
		// A repost target takes precedence; without one, a replied user's name gives a reply
		// title, and otherwise the plain comment title is used.
		if (replyToWeiboScreenName == null)
			if (repliedUserScreenName == null)
				topBar.setTitle(getString(R.string.comment));
			else
				topBar.setTitle(getString(R.string.reply_to, repliedUserScreenName));
		else
			topBar.setTitle(getString(R.string.menu_item_name_repost));
		topBar.setRightBtn(getString(R.string.publish), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickOnPublish();
			}
		});
	}

	@Override
	protected void updateBtnState(boolean enabled) {
		// Enabling or disabling the publish button in the top bar.
		topBar.getRightTextButton().setEnabled(enabled);
	}

	@Override
	protected void initEditLayout() {
		super.initEditLayout();

		loadUserDetailInfoTask.execute(this, true, new LoadUserDetailInfoTask.LoadCallback() {
			@Override
			protected void onSuccess(Context context, UserDetailInfo userDetailInfo) {
				// Any connected app at all triggers the server lookup; with none, the box is
				// simply unchecked.
				if(userDetailInfo.getUserDetail().getAppUserNames().size() != 0) {
					new LoadCommentSyncSettingTask(getApplicationContext()).execute();
				} else {
					syncCheck.setChecked(false);
				}				
			}
		});
		syncCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadUserDetailInfoTask.execute(CommentActivity.this, false, new LoadUserDetailInfoTask.LoadCallback() {
					@Override
					protected void onSuccess(Context context, UserDetailInfo userDetailInfo) {
						Map<MobileSocialConnectApp, String> connectApps = userDetailInfo.getUserDetail().getAppUserNames();
						if(!connectApps.containsKey(MobileSocialConnectApp.SINA) && !connectApps.containsKey(MobileSocialConnectApp.QQ)) {
							// A CheckBox has already flipped itself when onClick runs, so toggle()
							// undoes the user's click.
							syncCheck.toggle();
							ToastUtil.show(getApplicationContext(), R.string.toast_weibo_not_bind, Toast.LENGTH_SHORT);
						} else {
							// The state after the click is stored before the task starts, because
							// the task posts this field.
							weiboSyncStat = syncCheck.isChecked();
							new UpdateCommentSyncSettingTask(getApplicationContext()).execute();
						}
					}
				});
			}
		});
	}

	/**
	 * Request code 20 is used, and fromContext must be an Activity because of the cast.
	 */
	public static void startFrom(Context fromContext, String itemId) {
		Intent intent = new Intent(fromContext, CommentActivity.class);
		intent.putExtra("itemId", itemId);
		((Activity) fromContext).startActivityForResult(intent, 20);
	}

	public static void startFrom(Context fromContext, String itemId, String replyTo, String repostComment, String replyToWeiboScreenName) {
		Intent intent = new Intent(fromContext, CommentActivity.class);
		intent.putExtra("itemId", itemId);
		// replyTo is added only when non-null, but the repost extras are always put, even when
		// null.
		if (replyTo != null)
			intent.putExtra("replyTo", replyTo);
		intent.putExtra("repostComment", repostComment);
		intent.putExtra("replyToWeiboScreenName", replyToWeiboScreenName);
		((Activity) fromContext).startActivityForResult(intent, 20);
	}

	private class LoadCommentSyncSettingTask extends QualetoAsyncTask<Boolean>{

		protected LoadCommentSyncSettingTask(Context context) {
			super(context);
		}

		@Override
		public Boolean call() throws Exception {		
			// Reads the boolean at key "syncComment" from the "setting/sync/comment" response.
			return httpHelper.get("setting/sync/comment", Collections.<String, Object> emptyMap(),
					Boolean.class, "syncComment");
		}
		
		@Override
		protected void onSuccess(Boolean sync) throws Exception {
			syncCheck.setChecked(sync);
			weiboSyncStat = sync;
		}
		
	}
	
	private class UpdateCommentSyncSettingTask extends QualetoAsyncTask<Void>{

		protected UpdateCommentSyncSettingTask(Context context) {
			super(context);
		}

		@Override
		public Void call() throws Exception {		
			Map<String, Object> httpParams = new HashMap<String, Object>();
			// Sends the value stored by the checkbox click handler.
			httpParams.put("sync", weiboSyncStat);
			httpHelper.postNoResponse("setting/sync/comment", httpParams);
			return null;
		}
		
		@Override
		protected void onSuccess(Void t) throws Exception {
			// Re-applies the posted state so the box matches what was sent.
			syncCheck.setChecked(weiboSyncStat);
		}
		
		@Override
		protected void processOwnException(Exception exception)
				throws RuntimeException {
			ToastUtil.show(context, R.string.toast_sync_comment_setting_error, Toast.LENGTH_SHORT);
		}
	}
}
