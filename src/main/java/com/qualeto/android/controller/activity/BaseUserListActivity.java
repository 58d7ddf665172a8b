/*
 * Shows a paged list of users fetched for one id, using the item-like or comment-like endpoint
 * depending on userListIdType, and leaves the top bar to subclasses. onCreate reads the id and
 * type, builds the list view and adapter, then runs a single LoadUsersTask as a forced first load.
 * Each load-more reruns that same task instance unforced. Because the instance is reused, its page
 * number and page count carry over between runs. Pull-to-load is turned off once the next page
 * equals the page count.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.UserListAdapter;
import com.qualeto.android.controller.task.ProgressWithLoginAccessTask;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.domain.UserListIdType;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.XListView;
import com.qualeto.model.domain.mobile.MobileUserInfo;
import com.qualeto.model.service.JacksonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

public abstract class BaseUserListActivity extends LoginAccessActivity {

	private static final String EXTRA_ID = "id";
	private static final String EXTRA_USER_LIST_ID_TYPE = "userListIdType";

	@Inject
	private UserService userService;

	private String id;
	protected UserListIdType userListIdType;

	private LoadUsersTask loadUsersTask;
	private XListView listView;
	private UserListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All setup, including the first load, is skipped when shouldBlock() returns true.
		if (!shouldBlock()) {
			Bundle extras = getExtras(savedInstanceState);
			id = extras.getString(EXTRA_ID);
			// These keys match the ones written by startFrom and onSaveInstanceState, so a
			// recreated activity restores the same list.
			userListIdType = (UserListIdType) extras.getSerializable(EXTRA_USER_LIST_ID_TYPE);

			setContentView(R.layout.activity_list);

			listView = (XListView) findViewById(R.id.list_view);

			initTopBar();
			initListView();

			// One task object is kept and re-executed for every page, so nextPageNumber and
			// pageCount survive between requests.
			loadUsersTask = new LoadUsersTask(this);
			// true makes the first load replace the adapter contents and send no page number.
			loadUsersTask.execute(true);
			// Pull-to-refresh is off, so further data only comes through load-more at the bottom
			// of the list.
			listView.enablePullRefresh(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(EXTRA_ID, id);
		outState.putSerializable(EXTRA_USER_LIST_ID_TYPE, userListIdType);
		super.onSaveInstanceState(outState);
	}

	private void initListView() {
		listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadUsersTask.execute(false);
			}
		});
		// The adapter is built with the logged-in user's user object, so userService must already
		// hold login info here.
		adapter = new UserListAdapter(this, UserListAdapter.UserListType.LIKER,
				userService.getLoginUserInfo().getUser(), imageLoader);
		listView.setAdapter(adapter);
	}

	@Override
	public void updateSkins(SkinMode skinMode) {
		Utils.updateViewBackgroundResource(findViewById(R.id.container), R.color.list_bg_color, R.color.color_6, skinMode);
		listView.updateSkins(skinMode);
	}

	public static void startFrom(Context fromContext, String id, UserListIdType userListIdType) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA_ID, id);
		extras.putSerializable(EXTRA_USER_LIST_ID_TYPE, userListIdType);
		Utils.startActivity(fromContext, R.string.uri_user_list_component, extras);
	}

	/**
	 * The clicked view's tag must be the user id String, because it is cast and passed to
	 * BaseUserActivity.startFrom.
	 */
	public void clickOnUser(View v) {
		BaseUserActivity.startFrom(this, (String) v.getTag());
	}

	private class LoadUsersTask extends ProgressWithLoginAccessTask<List<MobileUserInfo>> {

		@Inject
		private HttpHelper httpHelper;
		@Inject
		private JacksonMapper jacksonMapper;

		/**
		 * Holds the server's pageNumber plus one, so it names the page the next unforced load asks
		 * for.
		 */
		private int nextPageNumber;
		private int pageCount;
		private boolean forceUpdate;

		protected LoadUsersTask(Context context) {
			super(context);
		}

		@Override
		public List<MobileUserInfo> call() throws Exception {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// A forced load sends only the id, and any later load sends the page number stored
			// from the previous response.
			if (!forceUpdate)
				params.put("p", nextPageNumber);
			JsonNode node = httpHelper.get(userListIdType == UserListIdType.ITEM_ID ? "item/like/users"
					: "comment/like/users", params);
			// Example: a response with pageNumber 2 and pageCount 3 sets nextPageNumber to 3 and
			// pageCount to 3.
			nextPageNumber = jacksonMapper.fromJson(node, Integer.class, "pageNumber") + 1;
			pageCount = jacksonMapper.fromJson(node, Integer.class, "pageCount");
			return jacksonMapper.fromJson(node, new TypeReference<ArrayList<MobileUserInfo>>() { }, "userInfos");
		}

		@Override
		protected void onSuccess(List<MobileUserInfo> userInfos) throws Exception {
			// A forced load replaces the list, and any other load appends the new page to the
			// users already shown.
			if (forceUpdate)
				adapter.setUsers(userInfos);
			else
				adapter.addUsers(userInfos);
		}

		@Override
		protected void onFinally() throws RuntimeException {
			super.onFinally();
			// Continuing the example, 3 equals 3, so pull-to-load is disabled; with pageNumber 0
			// instead, 1 differs from 3 and it stays enabled.
			listView.enablePullLoad(nextPageNumber != pageCount);
		}

		public void execute(boolean forceUpdate) {
			// The flag is set before execute() so that call() and onSuccess() see the mode of this
			// run.
			this.forceUpdate = forceUpdate;
			execute();
		}

		@Override
		protected void processOwnException(Exception exception) throws RuntimeException {
			ToastUtil.show(context, R.string.toast_load_error, Toast.LENGTH_SHORT);
		}
	}

	protected abstract void initTopBar();
}
