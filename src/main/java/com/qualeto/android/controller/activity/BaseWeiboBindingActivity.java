/*
 * Shows one row per Weibo app with the login user's bound account name and a bind or unbind
 * button, for logged-in users only. onCreate lets shouldBlock close the screen first, then loads
 * the user's detail info, and showBindings rebuilds the rows from its app-to-name map. A button
 * posts the change through changeBinding, whose success reloads the detail info and so redraws
 * every row. A tap on a bound row opens WeiboSettingActivity with that account's name and app.
 * Subclasses supply only the top bar.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.domain.UserDetailInfo;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.model.domain.mobile.MobileSocialConnectApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists Sina and QQ Weibo with the login user's bound account of each; binds and unbinds them
 * through the server, and a bound one opens its sync settings.
 */
public abstract class BaseWeiboBindingActivity extends LoginAccessActivity {
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private LoadUserDetailInfoTask loadUserDetailInfoTask;

	private LinearLayout bindingList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login user the screen is already finishing and has no layout, so nothing below
		// may run.
		if (shouldBlock()) {
			return;
		}
		setContentView(R.layout.activity_weibo_binding);
		bindingList = (LinearLayout) findViewById(R.id.binding_list);
		initTopBar();
		loadBindings();
	}

	protected abstract void initTopBar();

	private void loadBindings() {
		loadUserDetailInfoTask.execute(this, true, new LoadUserDetailInfoTask.LoadCallback() {
			@Override
			protected void onSuccess(Context context, UserDetailInfo userDetailInfo) {
				showBindings(userDetailInfo.getUserDetail().getAppUserNames());
			}
		});
	}

	private void showBindings(Map<MobileSocialConnectApp, String> appUserNames) {
		// Rows are rebuilt from scratch on each load, so a reload after a bind or unbind leaves no
		// stale rows behind.
		bindingList.removeAllViews();
		// There is one row per enum constant, in declaration order, and an app missing from the
		// map counts as not bound. The label is Sina for SINA and QQ for every other constant.
		for (final MobileSocialConnectApp app : MobileSocialConnectApp.values()) {
			final String appUserName = appUserNames.get(app);
			View row = getLayoutInflater().inflate(R.layout.weibo_binding_item, bindingList, false);
			((TextView) row.findViewById(R.id.weibo_app_name)).setText(
					app == MobileSocialConnectApp.SINA ? R.string.sina_weibo : R.string.qq_weibo);
			((TextView) row.findViewById(R.id.weibo_user_name)).setText(
					appUserName == null ? getString(R.string.weibo_not_bound) : appUserName);
			Button button = (Button) row.findViewById(R.id.weibo_binding_button);
			button.setText(appUserName == null ? R.string.weibo_bind : R.string.weibo_unbind);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null name means not bound, so the button binds; otherwise it unbinds. Both
					// values are captured per row when the row is built.
					changeBinding(app, appUserName == null);
				}
			});
			// Only bound rows open the settings screen; unbound rows get no row click.
			if (appUserName != null) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BaseWeiboBindingActivity.this, WeiboSettingActivity.class);
						// These keys equal the extra keys BaseWeiboSettingActivity reads, and the
						// app enum travels as a Serializable.
						intent.putExtra("weiboName", appUserName);
						intent.putExtra("app", app);
						startActivity(intent);
					}
				});
			}
			bindingList.addView(row);
		}
	}

	private void changeBinding(final MobileSocialConnectApp app, final boolean bind) {
		new QualetoAsyncTask<Void>(this) {
			@Override
			public Void call() throws Exception {
				Map<String, Object> httpParams = new HashMap<String, Object>();
				// The server takes the app as the enum constant's name, e.g. SINA.
				httpParams.put("app", app.name());
				httpHelper.post(bind ? "user/weibo/bind" : "user/weibo/unbind", httpParams);
				return null;
			}

			@Override
			protected void onSuccess(Void t) throws Exception {
				// The list is reloaded rather than patched, so the rows show what the server now
				// holds.
				loadBindings();
			}

			@Override
			protected void processOwnException(Exception e) throws RuntimeException {
				// On failure the rows stay as they were and nothing is retried.
				ToastUtil.show(context, R.string.toast_operation_error, Toast.LENGTH_SHORT);
			}
		}.execute();
	}
}
