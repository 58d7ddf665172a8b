package com.qualeto.android.controller.task;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.UserDetailInfo;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.model.service.JacksonMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a user's details by screen name, from memory unless forced. Each execute runs on its own,
 * so overlapping calls keep their own context and callback. The login user's details are also
 * kept in a file, which answers when the network is down.
 */
public class LoadUserDetailInfoTask {
	private static final String LOGIN_USER_DETAIL_FILENAME = "user/detail_info";

	/**
	 * Shared by all instances, so the one MainActivity clears is the one every screen reads.
	 */
	private static final Map<String, UserDetailInfo> cache = Collections
			.synchronizedMap(new HashMap<String, UserDetailInfo>());

	private HttpHelper httpHelper;
	private FileHelper fileHelper;
	private JacksonMapper jacksonMapper;
	private UserService userService;

	@Inject
	public LoadUserDetailInfoTask(HttpHelper httpHelper, FileHelper fileHelper, JacksonMapper jacksonMapper,
			UserService userService) {
		this.httpHelper = httpHelper;
		this.fileHelper = fileHelper;
		this.jacksonMapper = jacksonMapper;
		this.userService = userService;
	}

	/**
	 * Loads the login user's details; a login user must exist.
	 */
	public void execute(Context context, boolean forceUpdate, LoadCallback callback) {
		execute(context, userService.getLoginUserInfo().getUser().getScreenName(), forceUpdate, callback, false);
	}

	/**
	 * @param unused
	 *            always false at the only caller; it has no effect
	 */
	public void execute(final Context context, final String screenName, boolean forceUpdate,
			final LoadCallback callback, boolean unused) {
		// forceUpdate skips the memory read, but the fresh answer still goes into the cache.
		UserDetailInfo cached = forceUpdate ? null : cache.get(screenName);
		if (cached != null) {
			// Answered synchronously before execute returns. Network answers arrive later, after
			// the task runs.
			callback.onSuccess(context, cached);
			return;
		}
		new QualetoAsyncTask<UserDetailInfo>(context) {
			@Override
			public UserDetailInfo call() throws Exception {
				// Checked on the worker at run time, so a logout before the run keeps the answer
				// out of the file.
				boolean loginUser = userService.isLoggedIn()
						&& userService.getLoginUserInfo().getUser().getScreenName().equals(screenName);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("s", screenName);
				UserDetailInfo info;
				try {
					info = jacksonMapper.fromJson(httpHelper.get("user/detail", params), UserDetailInfo.class,
							"userDetailInfo");
					if (loginUser) {
						// Only the login user's details are written to the file; other users stay
						// in memory only.
						fileHelper.write(info, LOGIN_USER_DETAIL_FILENAME);
					}
				} catch (HttpHelper.NetworkErrorException e) {
					info = loginUser ? fileHelper.read(LOGIN_USER_DETAIL_FILENAME, UserDetailInfo.class) : null;
					// A missing file reads as an empty instance, which is no answer.
					if (info == null || info.getUser() == null) {
						// Rethrown so the load-error toast shows.
						throw e;
					}
				}
				// A file fallback is cached too, so later reads get it from memory until
				// clearCache.
				cache.put(screenName, info);
				return info;
			}

			@Override
			protected void onSuccess(UserDetailInfo info) throws Exception {
				callback.onSuccess(context, info);
			}

			@Override
			protected void processOwnException(Exception e) throws RuntimeException {
				logger.e(e);
				ToastUtil.show(context, R.string.toast_load_error, Toast.LENGTH_SHORT);
			}
		}.execute();
	}

	/**
	 * Clears every screen name, not just the login user's. The login user's file stays.
	 */
	public void clearCache() {
		cache.clear();
	}

	public static abstract class LoadCallback {
		protected abstract void onSuccess(Context context, UserDetailInfo userDetailInfo);
	}
}
