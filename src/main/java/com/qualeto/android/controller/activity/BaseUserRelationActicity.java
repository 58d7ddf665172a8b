/*
 * Shows a paged list of a user's followings or fans, and keeps a file copy of the first page to
 * fall back on. onCreate reads the relation type and user name, fills a type-to-label map, and
 * builds the list and adapter. It then executes one LoadUserRelationsTask, and each load-more
 * re-executes that same instance. The task's pageNumber starts at 0 and advances in onFinally,
 * which also settles the list's loading state and turns pull-to-load off on the last page. Follow
 * buttons start a ChangeRelationTask whose completion updates that user's row.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.UserListAdapter;
import com.qualeto.android.controller.task.ChangeRelationTask;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.view.XListView;
import com.qualeto.model.domain.mobile.MobileUser;
import com.qualeto.model.domain.mobile.MobileUserInfo;
import com.qualeto.model.service.JacksonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

public abstract class BaseUserRelationActicity extends TrackedRoboActivity {

	private static final String EXTRA_USER_NAME = "userName";
	private static final String EXTRA_USER_PAGE_RELATION_TYPE = "type";

	@Inject
	private HttpHelper httpHelper;

	@Inject
	private UserService userService;

	@Inject
	private JacksonMapper jacksonMapper;

	@Inject
	private FileHelper fileHelper;

	protected UserPageRelationType userPageRelationType;

	private String userName;

	private XListView listView;
	private UserListAdapter adapter;

	/**
	 * Filled in onCreate before initTopBar is called, so subclasses can read the label for
	 * userPageRelationType there.
	 */
	protected Map<UserPageRelationType, String> userPageRelationTypeNameMap;

	private LoadUserRelationsTask loadUserRelationTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		listView = (XListView) findViewById(R.id.list_view);

		Bundle extras = getExtras(savedInstanceState);
		userPageRelationType = (UserPageRelationType) extras.getSerializable(EXTRA_USER_PAGE_RELATION_TYPE);
		userName = extras.getString(EXTRA_USER_NAME);

		// An anonymous HashMap subclass filled by an instance initializer, and it declares a
		// serialVersionUID because HashMap is Serializable.
		userPageRelationTypeNameMap = new HashMap<UserPageRelationType, String>() {
			private static final long serialVersionUID = -8376610633243120785L;
			{
				put(UserPageRelationType.FOLLOWINGS, getString(R.string.user_followings));
				put(UserPageRelationType.FANS, getString(R.string.user_fans));
			}
		};

		// The top bar is built after the label map exists and before the first load starts.
		initTopBar();
		initListView();

		listView.enablePullRefresh(false);
		// Pull-to-load starts enabled, and LoadUserRelationsTask.onFinally switches it off once
		// the last page is reached.
		listView.enablePullLoad(true);

		// This is a factory hook, so subclasses can supply their own task, which load-more then
		// reuses.
		loadUserRelationTask = createLoadUserRelationTask();
		loadUserRelationTask.execute();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(EXTRA_USER_PAGE_RELATION_TYPE, userPageRelationType);
		outState.putString(EXTRA_USER_NAME, userName);
		super.onSaveInstanceState(outState);
	}

	protected LoadUserRelationsTask createLoadUserRelationTask() {
		return new LoadUserRelationsTask(this);
	}

	public void initListView() {
		listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadUserRelationTask.execute();
			}
		});
		adapter = new UserListAdapter(this, UserListAdapter.UserListType.RELATION, userService.getLoginUserInfo().getUser(), imageLoader);
		listView.setAdapter(adapter);
	}

	@Override
	public void updateSkins(SkinMode skinMode) {
		super.updateSkins(skinMode);
		listView.updateSkins(skinMode);
		findViewById(R.id.container).setBackgroundResource(
				skinMode == SkinMode.DAY ? R.color.list_bg_color : R.color.color_6);
	}

	/**
	 * The view carries the MobileUser as its main tag and a Boolean under R.id.user_info_tag, and
	 * both go to ChangeRelationTask with the user's name. When it finishes, the adapter updates
	 * that user's follow state.
	 */
	public void clickOnFollow(View v) {
		final MobileUser user = (MobileUser) v.getTag();
		new ChangeRelationTask(this) {

			@Override
			protected void updateAdapter() {
				adapter.updateFollowed(user);
			}
		}.execute(user.getName(), (Boolean) v.getTag(R.id.user_info_tag));
	}

	public void clickOnUser(View v) {
		BaseUserActivity.startFrom(this, (String) v.getTag());
	}

	public enum UserPageRelationType {
		FOLLOWINGS, FANS
	}

	protected abstract void initTopBar();

	protected class LoadUserRelationsTask extends QualetoAsyncTask<List<MobileUserInfo>> {

		private static final String USER_FOLLOWING_FILENAME = "user_following_info";
		private static final String USER_FANS_FILENAME = "user_fans_info";
		/**
		 * Set from each successful response and left unchanged when the cached file is used
		 * instead.
		 */
		private int pageCount;
		/**
		 * Starts at 0 and is sent as "p", so the first request is page 0.
		 */
		private int pageNumber;

		protected LoadUserRelationsTask(Context context) {
			super(context);
		}

		@Override
		public List<MobileUserInfo> call() throws Exception {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("u", userName);
			params.put("p", pageNumber);
			return userPageRelationType == UserPageRelationType.FOLLOWINGS ? getUserRelations("user/list/followings", params, USER_FOLLOWING_FILENAME)
					: getUserRelations("user/list/fans/v2", params, USER_FANS_FILENAME);
		}

		/**
		 * Fetches the page and reads pageCount and the userRelations list from the response. If
		 * anything in that fails on page 0, it returns the list stored in the given cache file
		 * instead.
		 */
		private List<MobileUserInfo> getUserRelations(String requestUrl, Map<String, Object> params, String filename)
				throws JacksonMapper.JacksonException, IOException {
			List<MobileUserInfo> userInfos;
			try {
				JsonNode node = httpHelper.get(requestUrl, params);
				pageCount = jacksonMapper.fromJson(node, Integer.class, "pageCount");
				userInfos = jacksonMapper.fromJson(node, new TypeReference<ArrayList<MobileUserInfo>>() {
				}, "userRelations");
			} catch (Exception e) {
				// Only the first page has a cached copy; a later page's failure is reported.
				if (pageNumber > 0)
					throw e;
				// The error is logged rather than shown, and the cached list goes to onSuccess as
				// if it came from the server.
				logger.e(e);
				userInfos = fileHelper.read(filename, new TypeReference<ArrayList<MobileUserInfo>>() {
				});
			}
			return userInfos;
		}

		@Override
		protected void onSuccess(List<MobileUserInfo> userInfos) throws Exception {
			// Only a non-empty page 0 is written to the file for the current relation type, so an
			// empty result never replaces an earlier cache.
			if (!userInfos.isEmpty() && pageNumber == 0) {
				if (userPageRelationType == UserPageRelationType.FOLLOWINGS)
					fileHelper.write(userInfos, USER_FOLLOWING_FILENAME);
				else
					fileHelper.write(userInfos, USER_FANS_FILENAME);
			}
			// Always appends; on page 0 the adapter starts empty, so this fills it.
			adapter.addUsers(userInfos);
		}

		@Override
		protected void processOwnException(Exception e) throws RuntimeException {
			ToastUtil.show(context, R.string.toast_load_error, Toast.LENGTH_SHORT);
		}

		@Override
		protected void onFinally() throws RuntimeException {
			// Page 0 was started by onCreate, so it ends the refresh state and scrolls to the top.
			// Later pages end the load-more state.
			if (pageNumber > 0)
				listView.onLoadMoreComplete();
			else {
				listView.onRefreshComplete();
				listView.setSelection(0);
			}
			// Example: with pageCount 3, the run for pageNumber 2 gives 2 + 1 == 3 and disables
			// pull-to-load.
			if (pageNumber + 1 == pageCount)
				listView.enablePullLoad(false);
			// Advances to the page that the next load-more will request.
			++pageNumber;
		}
	}

}
