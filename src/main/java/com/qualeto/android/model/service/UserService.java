package com.qualeto.android.model.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.model.domain.mobile.MobileUserInfo;

/**
 * The session: the token the server gave (anonymous or logged in) and the login user, both kept
 * across restarts. A token the server rejected is marked invalid; the logout it calls for happens
 * later (MainActivity.onDestroy).
 */
@Singleton
public class UserService {
	private static final String TOKEN_KEY = "session_token";
	private static final String LOGIN_USER_INFO_KEY = "login_user_info";

	private PreferencesHelper prefHelper;
	private FileHelper fileHelper;

	private volatile String token;
	private volatile MobileUserInfo loginUserInfo;
	private volatile boolean userInfoInvalid;

	@Inject
	public UserService(PreferencesHelper prefHelper, FileHelper fileHelper) {
		this.prefHelper = prefHelper;
		this.fileHelper = fileHelper;

		// Restores the session saved by saveToken and saveLoginUserInfo, so it survives a restart;
		// each field is null when nothing was saved.
		token = prefHelper.get(String.class, TOKEN_KEY, null);
		loginUserInfo = prefHelper.get(MobileUserInfo.class, LOGIN_USER_INFO_KEY, null);
	}

	public String getToken() {
		return token;
	}

	public void saveToken(String token) {
		prefHelper.save(token, TOKEN_KEY);
		this.token = token;
		// A freshly issued token clears the invalid mark, so a stale mark cannot block the new
		// session.
		userInfoInvalid = false;
	}

	public void saveLoginUserInfo(MobileUserInfo userInfo) {
		prefHelper.save(userInfo, LOGIN_USER_INFO_KEY);
		loginUserInfo = userInfo;
	}

	/**
	 * A usable session, anonymous or not.
	 */
	public boolean checkAuthentication() {
		// A token marked invalid counts as no session until saveToken or logoutAndClean clears the
		// mark.
		return token != null && !userInfoInvalid;
	}

	public boolean isLoggedIn() {
		// Depends only on the saved login user, not on whether the token is still valid.
		return loginUserInfo != null;
	}

	public MobileUserInfo getLoginUserInfo() {
		return loginUserInfo;
	}

	public boolean isUserInfoInvalid() {
		return userInfoInvalid;
	}

	public void markUserInfoInvalid() {
		userInfoInvalid = true;
	}

	/**
	 * Drops the token, the login user and the user's own files.
	 */
	public void logoutAndClean() {
		prefHelper.remove(TOKEN_KEY);
		prefHelper.remove(LOGIN_USER_INFO_KEY);
		token = null;
		loginUserInfo = null;
		userInfoInvalid = false;
		fileHelper.deleteUserFiles();
	}
}
