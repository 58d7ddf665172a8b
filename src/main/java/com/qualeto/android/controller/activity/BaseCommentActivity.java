/*
 * Writes a comment or a reply once the login check passes. onCreate reads the item id, replied
 * comment id, replied user, repost text and Weibo screen name from the bundle. It then lets the
 * subclass build the top bar, sets up the edit box and sets the publish button's initial state.
 * clickOnPublish posts the text in a background task. The button is off while the request runs and
 * comes back on afterwards unless the screen is closing.
 */
package com.qualeto.android.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.model.service.JacksonMapper;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Writes a comment on an article, or a reply to one of its comments (extra "rcid"); on success
 * the caller gets RESULT_OK with "commentId" and "comment".
 */
public abstract class BaseCommentActivity extends LoginAccessActivity {
	private static final String EXTRA_ITEM_ID = "itemId";
	private static final String EXTRA_REPLIED_COMMENT_ID = "rcid";
	private static final String EXTRA_REPLY_TO = "replyTo";
	private static final String EXTRA_REPOST_COMMENT = "repostComment";
	private static final String EXTRA_REPLY_TO_WEIBO_SCREEN_NAME = "replyToWeiboScreenName";

	@Inject
	protected HttpHelper httpHelper;
	@Inject
	protected LoadUserDetailInfoTask loadUserDetailInfoTask;
	@Inject
	private JacksonMapper jacksonMapper;

	@InjectView(R.id.comment_edit)
	private EditText commentEdit;

	private String itemId;
	private String repliedCommentId;
	private String replyTo;
	private String repostComment;
	private String replyToWeiboScreenName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (shouldBlock()) {
			return;
		}
		// onSaveInstanceState writes the same keys, so a restored bundle reads like the launching
		// extras.
		Bundle extras = getExtras(savedInstanceState);
		itemId = extras.getString(EXTRA_ITEM_ID);
		repliedCommentId = extras.getString(EXTRA_REPLIED_COMMENT_ID);
		replyTo = extras.getString(EXTRA_REPLY_TO);
		repostComment = extras.getString(EXTRA_REPOST_COMMENT);
		replyToWeiboScreenName = extras.getString(EXTRA_REPLY_TO_WEIBO_SCREEN_NAME);

		initTopBar(replyToWeiboScreenName, replyTo);
		initEditLayout();
		// The button's first state follows the current text, so a non-blank repost text enables it
		// right away.
		updateBtnState(commentEdit.getText().toString().trim().length() > 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// repostComment is not saved. After a restore it reads null, so initEditLayout leaves the
		// edit box's restored text alone.
		outState.putString(EXTRA_ITEM_ID, itemId);
		outState.putString(EXTRA_REPLIED_COMMENT_ID, repliedCommentId);
		outState.putString(EXTRA_REPLY_TO, replyTo);
		outState.putString(EXTRA_REPLY_TO_WEIBO_SCREEN_NAME, replyToWeiboScreenName);
		super.onSaveInstanceState(outState);
	}

	protected abstract void initTopBar(String replyToWeiboScreenName, String repliedUserScreenName);

	protected abstract void updateBtnState(boolean enabled);

	/**
	 * A repost starts from the reposted text; publishing is possible once there is some text.
	 */
	protected void initEditLayout() {
		if (repostComment != null) {
			commentEdit.setText(repostComment);
		}
		commentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank text keeps the button off; "   " trims to length 0.
				updateBtnState(s.toString().trim().length() > 0);
			}
		});
	}

	protected void clickOnPublish() {
		final String text = commentEdit.getText().toString().trim();
		// A reply begins with the replied user's name, as the comment lists expect.
		final String content = replyTo != null ? "@" + replyTo + ":" + text : text;
		// The button is turned off before sending, so a second tap cannot post twice while the
		// request runs.
		updateBtnState(false);
		new QualetoAsyncTask<String>(this) {
			@Override
			public String call() throws Exception {
				Map<String, Object> httpParams = new HashMap<String, Object>();
				httpParams.put("itemId", itemId);
				httpParams.put("content", content);
				// The optional parameters are added only when they were given.
				if (repliedCommentId != null) {
					httpParams.put("rcid", repliedCommentId);
				}
				if (replyToWeiboScreenName != null) {
					httpParams.put("replyToWeiboScreenName", replyToWeiboScreenName);
				}
				// The reply's "commentId" is read as a String and passed to onSuccess.
				return jacksonMapper.fromJson(httpHelper.post("comment/add", httpParams), String.class, "commentId");
			}

			@Override
			protected void onSuccess(String commentId) throws Exception {
				// The content returned includes any "@name:" prefix, exactly as it was posted.
				setResult(RESULT_OK, new Intent().putExtra("commentId", commentId).putExtra("comment", content));
				finish();
			}

			@Override
			protected void processOwnException(Exception e) throws RuntimeException {
				ToastUtil.show(context, R.string.toast_publish_comment_error, Toast.LENGTH_SHORT);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				// After success the screen is finishing, so the button stays off. After a failure
				// it comes back on so the user can retry.
				if (!isFinishing()) {
					updateBtnState(true);
				}
			}
		}.execute();
	}
}
