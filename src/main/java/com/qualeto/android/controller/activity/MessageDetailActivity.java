/*
 * Loads the conversation with one user from message/list as text lines in a simple list, and posts
 * new messages to message/send. After shouldBlock, onCreate takes the friend's name from saved
 * state or launch extras and starts the first load. onSaveInstanceState keeps that name for
 * recreation. A sent message clears the box and triggers a full reload rather than an append, so
 * the list mirrors the server's order.
 */
package com.qualeto.android.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The private messages between the login user and one other user (extra "friendName", a screen
 * name), oldest first, and a box to send one.
 */
@ContentView(R.layout.activity_message_detail)
public class MessageDetailActivity extends LoginAccessActivity {
	private static final String EXTRA_FRIEND_NAME = "friendName";

	@Inject
	private TopBar topBar;
	@Inject
	private HttpHelper httpHelper;

	@InjectView(R.id.message_list)
	private ListView messageList;
	@InjectView(R.id.message_edit)
	private EditText messageEdit;

	private String friendName;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (shouldBlock()) {
			return;
		}
		// Saved state is preferred after recreation, and onSaveInstanceState writes the same key.
		friendName = getExtras(savedInstanceState).getString(EXTRA_FRIEND_NAME);
		topBar.setTitle(friendName);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		messageList.setAdapter(adapter);
		new LoadMessagesTask().execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(EXTRA_FRIEND_NAME, friendName);
		super.onSaveInstanceState(outState);
	}

	public void sendMessage(View view) {
		final String content = messageEdit.getText().toString().trim();
		// Whitespace-only input sends nothing.
		if (content.length() == 0) {
			return;
		}
		new QualetoAsyncTask<Void>(this) {
			@Override
			public Void call() throws Exception {
				Map<String, Object> httpParams = new HashMap<String, Object>();
				httpParams.put("friendName", friendName);
				httpParams.put("content", content);
				httpHelper.post("message/send", httpParams);
				return null;
			}

			@Override
			protected void onSuccess(Void t) throws Exception {
				// The box is cleared only after success, so a failed send keeps the text.
				messageEdit.setText("");
				new LoadMessagesTask().execute();
			}

			@Override
			protected void processOwnException(Exception e) throws RuntimeException {
				ToastUtil.show(context, R.string.toast_operation_error, Toast.LENGTH_SHORT);
			}
		}.execute();
	}

	/**
	 * Each message shows as "sender: content".
	 */
	private class LoadMessagesTask extends QualetoAsyncTask<List<String>> {
		LoadMessagesTask() {
			super(MessageDetailActivity.this);
		}

		@Override
		public List<String> call() throws Exception {
			Map<String, Object> httpParams = new HashMap<String, Object>();
			httpParams.put("friendName", friendName);
			List<String> lines = new ArrayList<String>();
			// path yields an empty node when messages is missing, so the loop then adds nothing
			// instead of failing.
			for (JsonNode message : httpHelper.get("message/list", httpParams).path("messages")) {
				// A missing field reads as null and is joined as text, e.g. a message without a
				// sender shows as "null: hi".
				lines.add(message.path("senderScreenName").getTextValue() + ": "
						+ message.path("content").getTextValue());
			}
			return lines;
		}

		@Override
		protected void onSuccess(List<String> lines) throws Exception {
			// The whole list is replaced on each load.
			adapter.clear();
			adapter.addAll(lines);
			// Scrolls to the last line, the newest message.
			messageList.setSelection(adapter.getCount() - 1);
		}

		@Override
		protected void processOwnException(Exception e) throws RuntimeException {
			ToastUtil.show(context, R.string.toast_load_error, Toast.LENGTH_SHORT);
		}
	}
}
