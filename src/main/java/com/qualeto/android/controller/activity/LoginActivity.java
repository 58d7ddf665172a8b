/*
 * Posts the trimmed name and the untrimmed password to user/login, stores the returned token and
 * user info through userService, then closes. The next flag, set through start by startFrom or
 * startWithNext, decides where the user lands. With it, closing reveals whatever screen lies
 * below, which is how LoginAccessActivity.shouldBlock uses it. Without it, MainActivity is opened
 * first.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;
import android.content.Intent;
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
import com.qualeto.model.domain.mobile.MobileUserInfo;
import com.qualeto.model.service.JacksonMapper;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Logs in with name and password. Started with startWithNext it goes back to the caller after
 * login, otherwise on to the main screen.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends TrackedRoboActivity {
	private static final String EXTRA_NEXT = "next";

	@Inject
	private TopBar topBar;
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private JacksonMapper jacksonMapper;

	@InjectView(R.id.login_name)
	private EditText loginName;
	@InjectView(R.id.login_password)
	private EditText loginPassword;

	public static void startFrom(Context context) {
		start(context, false);
	}

	public static void startWithNext(Context context) {
		start(context, true);
	}

	private static void start(Context context, boolean next) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(EXTRA_NEXT, next);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topBar.setTitle(getString(R.string.login));
	}

	/**
	 * Bound as a click handler. The name is trimmed but the password is sent as typed, so spaces
	 * in it count.
	 */
	public void login(View view) {
		final Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("name", loginName.getText().toString().trim());
		httpParams.put("password", loginPassword.getText().toString());
		new QualetoAsyncTask<JsonNode>(this) {
			@Override
			public JsonNode call() throws Exception {
				return httpHelper.post("user/login", httpParams);
			}

			@Override
			protected void onSuccess(JsonNode answer) throws Exception {
				// Token and user info come from the answer's token and userInfo fields. They are
				// saved before any screen opens, so the next screen already sees a logged-in user.
				userService.saveToken(jacksonMapper.fromJson(answer, String.class, "token"));
				userService.saveLoginUserInfo(jacksonMapper.fromJson(answer, MobileUserInfo.class, "userInfo"));
				// The flag defaults to false, so a launch without the extra goes on to
				// MainActivity.
				if (!getIntent().getBooleanExtra(EXTRA_NEXT, false)) {
					MainActivity.startFrom(LoginActivity.this);
				}
				finish();
			}

			@Override
			protected void processOwnException(Exception e) throws RuntimeException {
				// Both fields keep their content after a failed login.
				ToastUtil.show(context, R.string.toast_login_error, Toast.LENGTH_SHORT);
			}
		}.execute();
	}
}
