/*
 * Edits the screen name after the login check. The edit box is filled from the stored login user
 * only on a fresh start. A top-bar save button posts the trimmed name in a background task. On
 * success the returned user info replaces the stored one, and the screen closes. On failure a
 * toast appears and the screen stays open for another try.
 */
package com.qualeto.android.controller.activity;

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

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Edits the login user's screen name; answers RESULT_OK once the server took it.
 */
@ContentView(R.layout.activity_account_setting)
public class AccountSettingActivity extends LoginAccessActivity {
	@Inject
	private TopBar topBar;
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private JacksonMapper jacksonMapper;

	@InjectView(R.id.screen_name_edit)
	private EditText screenNameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When shouldBlock holds, setup stops here, and the top bar and edit box are left
		// untouched.
		if (shouldBlock()) {
			return;
		}
		topBar.setTitle(getString(R.string.label_account_settings));
		// This is done only on a fresh start; after recreation the EditText keeps the text the
		// user had typed.
		if (savedInstanceState == null) {
			screenNameEdit.setText(userService.getLoginUserInfo().getUser().getScreenName());
		}
		topBar.setRightBtn(getString(R.string.save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		final Map<String, Object> httpParams = new HashMap<String, Object>();
		// The name is trimmed, so "  abc " is sent as "abc". An empty name is still sent.
		httpParams.put("screenName", screenNameEdit.getText().toString().trim());
		new QualetoAsyncTask<MobileUserInfo>(this) {
			@Override
			public MobileUserInfo call() throws Exception {
				// The reply is parsed into MobileUserInfo through JacksonMapper, using the name
				// "userInfo".
				return jacksonMapper.fromJson(httpHelper.post("user/update", httpParams), MobileUserInfo.class, "userInfo");
			}

			@Override
			protected void onSuccess(MobileUserInfo userInfo) throws Exception {
				// The stored login info is updated before finishing, so the caller sees the new
				// name as soon as it gets RESULT_OK.
				userService.saveLoginUserInfo(userInfo);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected void processOwnException(Exception e) throws RuntimeException {
				// On failure there is no result and no finish.
				ToastUtil.show(context, R.string.toast_operation_error, Toast.LENGTH_SHORT);
			}
		}.execute();
	}
}
